package game.auto;

/**
 * Works where the player stands now.
 */
public class HealTask extends BotTask {

   /**
    * Takes the current map and zone, any mob, and begins.
    */
   public final void init() {
      mapId = MapInfo.mapId;
      zoneId = MapInfo.zoneId;
      target = -1;
      onStart();
   }
}
