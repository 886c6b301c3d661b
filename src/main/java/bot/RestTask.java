package bot;

/**
 * Works where the player stands now.
 */
public final class RestTask extends Task {

    /**
     * Takes the current map and zone, any mob, and begins.
     */
    public final void reset() {
        mapId = MapData.mapId;
        zoneId = MapData.zoneId;
        targetId = -1;
        prepare();
    }
}
