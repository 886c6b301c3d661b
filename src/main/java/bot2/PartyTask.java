package bot2;

public final class PartyTask extends BotTask {
    public static boolean groupWaiting;

    // Works where the player is now.
    public final void reset() {
        mapId = GameSettings.mapId;
        zoneId = GameSettings.zone;
        target = -1;
        onStart();
    }

    // reset(), then fights with the player's skill of template skillId when the player has it.
    public final void setTarget(int skillId, int count) {
        reset();
        SkillInstance[] skills = Player.getInstance().skills;
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != null && skills[i].skillId == skillId) {
                skill = skills[i];
                return;
            }
        }
    }

    public final void update() {
        if (!groupWaiting) super.update();
    }
}
