package h;

/**
 * Works where the character stands now.
 */
public final class PickTask extends BotTask {
    /**
     * Takes the current map and zone and any monster, then starts.
     */
    public final void prepare() {
        mapId = Config.mapId;
        zoneId = Config.zone;
        // Any monster: fights the nearest living one on the current map and zone.
        target = -1;
        onStart();
    }
}
