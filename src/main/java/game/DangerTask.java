package game;

/**
 * Moves to a map and zone.
 */
public class DangerTask extends ActionTask {

    /**
     * Sets the map and the zone, then starts.
     */
    public final void setup(int mapId, int zoneId, boolean badDirection, boolean stuck) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        onStart();
    }
}
