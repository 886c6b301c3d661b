package game;

/**
 * Works where the character stands now.
 */
public class CombatTask extends ActionTask {

    /**
     * Takes the current map and zone, any monster, and starts.
     */
    public final void prepare() {
        mapId = GameMap.mapId;
        zoneId = GameMap.zoneId;
        targetId = -1;
        onStart();
    }
}
