// Stand-in for the game client's learned skill (also the type of BotTask.current).
package game.bot;

public final class Skill {

    public int id;
    public int step;
    public SkillData skillData;
}
