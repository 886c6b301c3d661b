package bot2;

public final class SleepUtil extends BotTask {
    // target: monster template (-1 = any); zoneId -1 = any zone.
    public final void setup(int target, int mapId, int zoneId) {
        this.target = target;
        this.mapId = mapId;
        this.zoneId = zoneId;
        onStart();
    }

    public static void Sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
    }
}
