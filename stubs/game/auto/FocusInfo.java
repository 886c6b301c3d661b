// Stand-in for the game client's learned skill (Player.getFocus, Player.activeSkill, BotTask.currentSkill).
package game.auto;

public final class FocusInfo {
   public int id;
   public int point;
   public SkillTemplate template;
}
