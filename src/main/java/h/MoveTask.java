package h;

/**
 * Fights a monster template on a map and zone.
 */
public final class MoveTask extends BotTask {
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
}
