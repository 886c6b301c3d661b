package game.auto;

/**
 * Moves to a map and zone.
 */
public class MapTask extends BotTask {

   /**
    * Sets the map and the zone, any mob, then begins.
    */
   public final void configure(int mapId, int zoneId, boolean firstFlag, boolean secondFlag) {
      this.mapId = mapId;
      this.zoneId = zoneId;
      target = -1;
      onStart();
   }
}
