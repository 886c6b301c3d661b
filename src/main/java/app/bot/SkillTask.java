package app.bot;

/** Fights with the task's skill on a map and zone. */
public class SkillTask extends Task {

    /** Sets the mob template (-1 = any), the map and the zone (-1 = any), then begins. */
    public final void setup(int target, int mapId, int zone) {
        this.target = target;
        this.mapId  = mapId;
        this.zone   = zone;
        begin();
    }

    /** Thread.sleep that swallows the interrupt. */
    public static void Sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) {}
    }
}
