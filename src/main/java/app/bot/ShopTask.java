package app.bot;

/** Works where the player stands now. */
public class ShopTask extends Task {

    /** Takes the current map and zone, any mob, and begins. */
    public final void prepare() {
        mapId  = WorldMap.mapId;
        zone   = WorldMap.zone;
        target = -1;
        begin();
    }
}
