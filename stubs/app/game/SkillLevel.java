// Stand-in for the game client's per-level skill data (the element type of SkillInfo.levels).
package app.game;

public final class SkillLevel
{
    public int requiredLevel;
}
