// Stand-in for the game client's per-level skill data.
package bot2;

public final class SkillLevel {
    public int requiredLevel;
}
