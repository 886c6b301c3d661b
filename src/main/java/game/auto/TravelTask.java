package game.auto;

/**
 * Fights a mob template on a map and zone.
 */
public class TravelTask extends BotTask {

   /**
    * Sets the mob template (-1 = any), the map and the zone (-1 = any), then begins.
    */
   public final void setup(int target, int mapId, int zoneId) {
      this.target = target;
      this.mapId = mapId;
      this.zoneId = zoneId;
      onStart();
   }
}
