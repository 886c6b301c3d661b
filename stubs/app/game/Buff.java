// Stand-in for the game client's learned skill (the type of Task.activeSkill and of PlayerData.getBuff).
package app.game;

public final class Buff
{
    public int skillId, level;
    public SkillInfo info;
}
