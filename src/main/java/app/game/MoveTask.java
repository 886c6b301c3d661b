package app.game;

/**
 * Moves to a map and zone.
 */
public class MoveTask extends Task
{
    /**
     * Sets the map and the zone, then prepares.
     */
    public final void setup(int mapId, int zoneId, boolean service, boolean ruby)
    {
        this.mapId = mapId;
        this.zoneId = zoneId;
        prepare();
    }
}
