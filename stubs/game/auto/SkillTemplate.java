// Stand-in for the game client's skill definition.
package game.auto;

public final class SkillTemplate {
   public int id;
   public int maxPoint;
   public String name = "";
   public SkillLevel[] skills = new SkillLevel[0];   // indexed by skill point
}
