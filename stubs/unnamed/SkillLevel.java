// Stand-in for the game client's per-level skill data
package unnamed;

public final class SkillLevel
{
    public int requiredLevel;
}
