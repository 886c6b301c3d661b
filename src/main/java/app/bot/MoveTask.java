package app.bot;

/** Moves to a map and zone. */
public class MoveTask extends Task {

    /** Sets the map and the zone, then begins. */
    public final void configure(int mapId, int zone, boolean isRandom, boolean isZone) {
        this.mapId = mapId;
        this.zone  = zone;
        begin();
    }
}
