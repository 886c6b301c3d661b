package unnamed;

// Fights with the task's skill on a map and zone
public class SleepTask extends GameTask
{
    public final void configure(int target, int mapId, int zone)
    {
        this.target = target; this.mapId = mapId; this.zone = zone;
        onStart();
    }

    public static void Sleep(long ms)
    {
        // The interrupt ends the sleep early and the flag stays cleared.
        try { Thread.sleep(ms); } catch (InterruptedException ie) {}
    }
}
