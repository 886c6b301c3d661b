// Stand-in for the game client's skill definition.
package app.game;

public final class SkillInfo
{
    public int id, maxLevel;
    public String name = "";
    /**
     * Indexed by skill level.
     */
    public SkillLevel[] levels = new SkillLevel[0];
}
