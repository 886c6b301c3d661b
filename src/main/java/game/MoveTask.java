package game;

/**
 * Fights a monster template on a map and zone.
 */
public class MoveTask extends ActionTask {

    /**
     * Sets the monster template (-1 = any), the map and the zone (-1 = any), then starts.
     */
    public final void setTarget(int targetId, int mapId, int zoneId) {
        this.targetId = targetId;
        this.mapId = mapId;
        this.zoneId = zoneId;
        onStart();
    }
}
