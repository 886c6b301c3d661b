// Stand-in for the game client's learned skill.
package bot;

public final class SkillEntry {
    public int level;
    public int mapId;
    public SkillData template;
}
