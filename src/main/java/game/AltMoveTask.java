package game;

/**
 * Fights with the task's skill on a map and zone.
 */
public class AltMoveTask extends ActionTask {

    /**
     * Sets the monster template (-1 = any), the map and the zone (-1 = any), then starts.
     */
    public final void setTarget(int targetId, int mapId, int zoneId) {
        this.targetId = targetId;
        this.mapId = mapId;
        this.zoneId = zoneId;
        onStart();
    }

    /**
     * Thread.sleep that swallows the interrupt.
     */
    public static void Sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
