package game;

/**
 * Works where the character stands now; holds while the group waits.
 */
public class WaitTask extends ActionTask {

    // Set by the leader's waitGr, cleared by notifyGr
    public static boolean groupWait;

    /**
     * Takes the current map and zone, any monster, and starts.
     */
    public final void prepare() {
        mapId = GameMap.mapId;
        zoneId = GameMap.zoneId;
        targetId = -1;
        onStart();
    }

    /**
     * prepare(), then uses the character's skill of the group skillGroup when the character has it.
     */
    public final void setTarget(int skillGroup, int skillId) {
        prepare();
        TaskInfo[] skills = GameCharacter.getSelf().skills;
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != null && skills[i].mapId == skillGroup) {
                skill = skills[i];
                return;
            }
        }
    }

    /**
     * Does nothing while the group waits.
     */
    public final void update() {
        if (!groupWait) {
            super.update();
        }
    }
}
