package game.auto;

/**
 * Fights with the task's skill on a map and zone.
 */
public class CollectTask extends BotTask {

   /**
    * Sets the mob template (-1 = any), the map and the zone (-1 = any), then begins.
    */
   public final void setup(int target, int mapId, int zoneId) {
      this.target = target;
      this.mapId = mapId;
      this.zoneId = zoneId;
      onStart();
   }

   // ngủ, bỏ qua ngắt
   public static void Sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }

   }
}
