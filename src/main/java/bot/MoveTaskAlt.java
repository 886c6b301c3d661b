package bot;

/**
 * Fights with the task's skill on a map and zone.
 */
public final class MoveTaskAlt extends Task {

    /**
     * Sets the mob template (-1 = any), the map and the zone (-1 = any), then begins.
     */
    public final void configure(int targetId, int mapId, int zoneId) {
        this.targetId = targetId;
        this.mapId = mapId;
        this.zoneId = zoneId;
        prepare();
    }

    // Thread.sleep that swallows the interrupt
    public static void Sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
