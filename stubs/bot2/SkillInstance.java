// Stand-in for the game client's learned skill.
package bot2;

public final class SkillInstance {
    public int level, skillId;
    public SkillDef template;
}
