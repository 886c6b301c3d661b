// Stand-in for the game client's learned skill.
package app.bot;

public final class Skill {
    public int level, templateId;
    public SkillDef template;
}
