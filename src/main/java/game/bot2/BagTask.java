package game.bot2;

/**
 * Moves to a map and zone.
 */
public final class BagTask extends BotTask {

    /**
     * Sets the map and the zone, then begins.
     */
    public final void configure(int mapId, int zone, boolean paidMove, boolean npcTalk) {
        this.mapId = mapId;
        this.zoneId = zone;
        // Restarts the report figures. The target template is left as it was.
        begin();
    }
}
