package game.auto;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the task works in, and the
 * mob it fights there.
 */
public class BotTask {

   public static FocusInfo currentSkill;   //kỹ năng của nhiệm vụ đang chạy
   public BotTask next;   //nhiệm vụ nằm dưới trong ngăn xếp
   public int mapId;
   public int zoneId;   //-1 = khu nào cũng được
   public int target;   //id mẫu quái cần đánh, -1 = quái nào cũng được
   public boolean remoteControlled;
   public int startYen;
   public long startTime;
   public long startExp;

   /**
    * Records the start figures that the whispered reports read, and takes the selected skill when
    * none is set.
    */
   public void onStart() {
      Player myChar = Player.getMe();
      startYen = myChar.yen;
      startExp = myChar.totalExp;
      startTime = System.currentTimeMillis();
      if(currentSkill == null) {
         currentSkill = myChar.activeSkill;
      }

   }

   /**
    * One step: travels to the map, then changes to the zone, then fights the nearest living mob.
    */
   public void update() {
      if(MapInfo.mapId != mapId) {
         MapInfo.goToMap(mapId);
      } else if(zoneId != -1 && zoneId != MapInfo.zoneId) {
         Service.getInstance().changeZone(zoneId);
      } else {
         Player myChar = Player.getMe();
         Mob best = null;
         int bestDistance = Integer.MAX_VALUE;

         for(int k = 0; k < GameScreen.mobs.size(); ++k) {
            Mob mob = (Mob)GameScreen.mobs.elementAt(k);
            int distance = MathUtil.distance(myChar.x, myChar.y, mob.x, mob.y);
            if(mob.hp > 0 && (target == -1 || mob.templateId == target) && distance < bestDistance) {
               bestDistance = distance;
               best = mob;
            }
         }

         if(best != null) {
            if(myChar.x != best.x || myChar.y != best.y) {
               myChar.moveTo(best.x, best.y);
            }

            Service.getInstance().attackMob(best.id);
         }
      }

   }

   /**
    * Starts the task over.
    */
   public void restart() {
      onStart();
   }
}
