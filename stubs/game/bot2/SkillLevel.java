// Stand-in for the game client's per-level skill data.
package game.bot2;

public final class SkillLevel {
    public int requiredLevel;
}
