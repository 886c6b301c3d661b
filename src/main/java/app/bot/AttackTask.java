package app.bot;

/** Fights a mob template on a map and zone. */
public class AttackTask extends Task {

    /** Sets the mob template (-1 = any), the map and the zone (-1 = any), then begins. */
    public final void setup(int target, int mapId, int zone) {
        this.target = target;
        this.mapId  = mapId;
        this.zone   = zone;
        begin();
    }
}
