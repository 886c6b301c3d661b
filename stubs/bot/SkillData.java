// Stand-in for the game client's skill definition.
package bot;

public final class SkillData {
    public int id;
    public int maxLevel;
    public String name = "";
    public SkillLevel[] levels = new SkillLevel[0];
}
