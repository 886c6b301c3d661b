// Stand-in for the game client's skill definition
package unnamed;

public final class SkillTable
{
    public int id, maxLevel;
    public String name = "";
    public SkillLevel[] levels = new SkillLevel[0];   // indexed by skill level
}
