// Stand-in for the game client's per-level skill data.
package bot;

public final class SkillLevel {
    public int requiredLevel;
}
