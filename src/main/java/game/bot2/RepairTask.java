package game.bot2;

/**
 * Works where the player stands now.
 */
public final class RepairTask extends BotTask {

    /**
     * Takes the current map and zone, any enemy, and begins.
     */
    public final void start() {
        mapId = MapState.currentMap;
        zoneId = MapState.zone;
        // Any enemy: fights the nearest living one where the player stands.
        target = -1;
        begin();
    }
}
