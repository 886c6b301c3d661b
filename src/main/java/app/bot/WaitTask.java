package app.bot;

/** Works where the player stands now; holds while the group waits. */
public class WaitTask extends Task {

    public static boolean groupWaiting;  // set by the leader's waitGr, cleared by notifyGr

    /** Takes the current map and zone, any mob, and begins. */
    public final void prepare() {
        mapId  = WorldMap.mapId;
        zone   = WorldMap.zone;
        target = -1;
        begin();
    }

    /** prepare(), then uses the player's skill of the group {@code skillGroup} when the player has it. */
    public final void prepareFor(int skillGroup, int skillId) {
        prepare();
        final Skill[] skills = Player.getInstance().skills;
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != null && skills[i].templateId == skillGroup) {
                currentSkill = skills[i];
                return;
            }
        }
    }

    /** Does nothing while the group waits. */
    public final void tick() {
        if (!groupWaiting) {
            super.tick();
        }
    }
}
