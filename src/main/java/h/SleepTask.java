package h;

/**
 * Fights with the task's skill on a map and zone.
 */
public final class SleepTask extends BotTask {
    /**
     * Sets the monster template (-1 is any), the map and the zone (-1 is any), then starts.
     */
    public final void setTarget(int target, int mapId, int zoneId) {
        this.target = target;
        this.mapId = mapId;
        this.zoneId = zoneId;
        // onStart resets the report figures and keeps a skill already set.
        onStart();
    }
    
    /**
     * Thread.sleep that swallows the interrupt.
     */
    public static void Sleep(long millis) {
        // Sleeps the given ms. An interrupt ends it early and leaves the flag cleared.
        try { Thread.sleep(millis); } catch (InterruptedException e) { }
    }
}
