package game.bot2;

/**
 * Fights an enemy template on a map and zone.
 */
public final class AttackTask extends BotTask {

    /**
     * Sets the enemy template (-1 = any), the map and the zone (-1 = any), then begins.
     */
    public final void setTarget(int target, int mapId, int zone) {
        this.target = target;
        this.mapId = mapId;
        this.zoneId = zone;
        // begin resets the start figures, so the reports measure from this retarget.
        begin();
    }
}
