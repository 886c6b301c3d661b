package app.game;

/**
 * Fights with the task's skill on a map and zone.
 */
public class TeleportTask extends Task
{
    /**
     * Sets the monster template (-1 = any), the map and the zone (-1 = any), then prepares.
     */
    public final void setup(int target, int mapId, int zoneId)
    {
        this.target = target;
        this.mapId = mapId;
        this.zoneId = zoneId;
        prepare();
    }

    /**
     * Thread.sleep that swallows the interrupt.
     */
    public static void Sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
