// Stand-in for the game client's per-level skill data.
package game;

public final class SkillLevel {

    public int requiredLevel;
}
