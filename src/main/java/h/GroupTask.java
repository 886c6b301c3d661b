package h;

/**
 * Works where the character stands now, and holds while the group waits.
 */
public final class GroupTask extends BotTask {
    /**
     * Set by the leader's waitGr and cleared by notifyGr.
     */
    public static boolean waitingGroup;
    
    /**
     * Takes the current map and zone and any monster, then starts.
     */
    public final void prepare() {
        mapId = Config.mapId;
        zoneId = Config.zone;
        target = -1;
        // Any monster: fights the nearest living one where the character stands.
        onStart();
    }
    
    /**
     * prepare(), then the task uses the character's skill of template skillGroup when it has one.
     */
    public final void prepare(int skillGroup, int skillId) {
        prepare();
        ItemTemplate[] skills = Char.getInstance().equipped;
        for (int i = 0; i < skills.length; ++i) {
            // Matched on the template id. The first non-null hit wins, and with no hit the skill
            // stays as prepare left it.
            if (skills[i] != null && skills[i].id == skillGroup) {
                skill = skills[i];
                return;
            }
        }
    }
    
    /**
     * Does nothing while the group waits.
     */
    public final void tick() {
        // While waitingGroup is set, the tick sends nothing, travel included.
        if (!waitingGroup) super.tick();
    }
}
