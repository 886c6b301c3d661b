package game.bot2;

/**
 * Works where the player stands now, and holds while the party waits.
 */
public final class HealTask extends BotTask {

    /** Set by the leader's waitGr, cleared by notifyGr. */
    public static boolean waitParty;

    /**
     * Takes the current map and zone, any enemy, and begins.
     */
    public final void start() {
        mapId = MapState.currentMap;
        zoneId = MapState.zone;
        // Any enemy, so the task fights whatever is nearest where the player stands.
        target = -1;
        begin();
    }

    /**
     * start(), then uses the player's skill whose template id is skillGroup, when the player has
     * it.
     */
    public final void setTarget(int skillGroup, int skillId) {
        start();
        ItemRef[] skills = PlayerState.current().skills;
        for (int i = 0; i < skills.length; i++) {
            // First non-null match wins. With no match, currentSkill stays as begin left it.
            if (skills[i] != null && skills[i].templateId == skillGroup) {
                currentSkill = skills[i];
                return;
            }
        }
    }

    /**
     * Does nothing while the party waits.
     */
    public final void tick() {
        // While waitParty holds, the tick sends nothing, not even travel.
        if (!waitParty) {
            super.tick();
        }
    }
}
