package bot;

/**
 * Fights a mob template on a map and zone.
 */
public final class MoveTask extends Task {

    /**
     * Sets the mob template (-1 = any), the map and the zone (-1 = any), then begins.
     */
    public final void configure(int targetId, int mapId, int zoneId) {
        this.targetId = targetId;
        this.mapId = mapId;
        this.zoneId = zoneId;
        prepare();
    }
}
