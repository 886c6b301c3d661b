// Stand-in for the game client's per-point skill data (the element type of SkillTemplate.skills).
package game.auto;

public final class SkillLevel {
   public int levelRequired;
}
