// Stand-in for the game client's per-level skill data (the element type of SkillData.levels).
package game.bot;

public final class SkillLevel {

    public int requiredLevel;
}
