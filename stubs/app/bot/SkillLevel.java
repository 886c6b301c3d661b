// Stand-in for the game client's per-level skill data.
package app.bot;

public final class SkillLevel {
    public int requiredLevel;
}
