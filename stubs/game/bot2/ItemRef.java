// Stand-in for the game client's learned skill (also the type of BotTask.currentSkill).
package game.bot2;

public final class ItemRef {
    public int level;
    public int templateId;
    public SkillTemplate template;
}
