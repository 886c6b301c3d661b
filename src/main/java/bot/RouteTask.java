package bot;

/**
 * Moves to a map and zone.
 */
public final class RouteTask extends Task {

    /**
     * Sets the map and the zone, then begins. The two flags are not used.
     */
    public final void setup(int mapId, int zoneId, boolean first, boolean second) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        prepare();
    }
}
