package app.game;

/**
 * Fights a monster template on a map and zone.
 */
public class WalkTask extends Task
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
}
