// Stand-in for the game client's skill definition.
package h;

public final class SkillData {
    public int id;
    public int maxLevel;
    public String name = "";
    /**
     * Indexed by skill level.
     */
    public SkillLevel[] levels = new SkillLevel[0];
}
