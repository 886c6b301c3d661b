package bot;

/**
 * Works where the player stands now, and holds while the group waits.
 */
public final class SkillTask extends Task {
    public static boolean waitingGroup;

    /**
     * Takes the current map and zone, any mob, and begins.
     */
    public final void reset() {
        mapId = MapData.mapId;
        zoneId = MapData.zoneId;
        targetId = -1;
        prepare();
    }

    /**
     * reset(), then uses the player's skill of the group {@code skillGroup} when the player has
     * it. The skill id is not used.
     */
    public final void setup(int skillGroup, int skillId) {
        reset();
        SkillEntry[] skills = Player.getInstance().skills;
        for (int i = 0; i < skills.length; ++i) {
            if (skills[i] != null && skills[i].mapId == skillGroup) {
                currentSkill = skills[i];
                return;
            }
        }
    }

    public final void update() {
        // Does nothing while the leader keeps the group waiting
        if (!waitingGroup) {
            super.update();
        }
    }
}
