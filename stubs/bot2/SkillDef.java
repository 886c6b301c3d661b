// Stand-in for the game client's skill definition.
package bot2;

public final class SkillDef {
    public int id, maxLevel;
    public String name = "";
    public SkillLevel[] levels = new SkillLevel[0];
}
