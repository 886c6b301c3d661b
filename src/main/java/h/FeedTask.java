package h;

/**
 * Moves to a map and zone.
 */
public final class FeedTask extends BotTask {
    /**
     * Sets the map and the zone, then starts.
     */
    public final void setup(int mapId, byte zoneId, boolean feedFlag1, boolean feedFlag2) {
        this.mapId = mapId;
        // The byte widens to int, so -1 still means any zone.
        this.zoneId = zoneId;
        onStart();
    }
}
