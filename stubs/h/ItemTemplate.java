// Stand-in for the game client's learned skill.
package h;

public final class ItemTemplate {
    public int id;
    public int level;
    public SkillData template;
}
