package game.auto;

/**
 * Works where the player stands now; holds while the group waits.
 */
public class GroupAttackTask extends BotTask {

   public static boolean waitGroup;   //waitGr của trưởng nhóm bật, notifyGr tắt

   /**
    * Takes the current map and zone, any mob, and begins.
    */
   public final void reset() {
      mapId = MapInfo.mapId;
      zoneId = MapInfo.zoneId;
      target = -1;
      onStart();
   }

   /**
    * reset(), then uses the player's skill whose id is targetId when the player has it.
    */
   public final void setTarget(int targetId, int targetParam) {
      reset();
      FocusInfo skills[] = Player.getMe().skills;

      for(int k = 0; k < skills.length; ++k) {
         if(skills[k] != null && skills[k].id == targetId) {
            currentSkill = skills[k];
            return;
         }
      }

   }

   // đứng yên khi cả nhóm đang chờ
   public final void update() {
      if(!waitGroup) {
         super.update();
      }

   }
}
