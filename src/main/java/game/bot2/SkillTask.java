package game.bot2;

/**
 * Fights with the task's skill on a map and zone.
 */
public final class SkillTask extends BotTask {

    /**
     * Sets the enemy template (-1 = any), the map and the zone (-1 = any), then begins.
     */
    public final void setTarget(int target, int mapId, int zone) {
        this.target = target;
        this.mapId = mapId;
        this.zoneId = zone;
        // begin resets the report figures and keeps an already set currentSkill.
        begin();
    }

    /**
     * Thread.sleep that swallows the interrupt.
     */
    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }
}
