package app.game;

/**
 * Works where the player stands now, and holds while the group waits.
 */
public class GroupTask extends Task
{
    /**
     * Takes the current map and zone, any monster, and prepares.
     */
    public final void init()
    {
        mapId = GameState.mapId;
        zoneId = GameState.zoneId;
        target = -1;
        prepare();
    }

    /**
     * init(), then uses the player's skill whose skill id is skillId, when the player has it.
     */
    public final void init(int skillId, int direction)
    {
        init();
        Buff[] buffs = PlayerData.getInstance().buffs;
        for (int i = 0; i < buffs.length; i++)
        {
            if (buffs[i] != null && buffs[i].skillId == skillId)
            {
                Task.activeSkill = buffs[i];
                return;
            }
        }
    }

    /**
     * Does nothing while the group waits.
     */
    public final void update()
    {
        if (!GroupTask.waitingGroup)
        {
            super.update();
        }
    }

    /**
     * Set by the leader's waitGr, cleared by notifyGr.
     */
    public static boolean waitingGroup;
}
