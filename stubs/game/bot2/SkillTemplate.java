// Stand-in for the game client's skill definition.
package game.bot2;

public final class SkillTemplate {
    public int id;
    public int maxLevel;
    public String name = "";
    /** Indexed by skill level. */
    public SkillLevel[] levels = new SkillLevel[0];
}
