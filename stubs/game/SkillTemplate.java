// Stand-in for the game client's skill definition.
package game;

public final class SkillTemplate {

    public int id;
    public int maxLevel;
    public String name;
    // Indexed by skill level, maxLevel + 1 entries
    public SkillLevel[] levels;
}
