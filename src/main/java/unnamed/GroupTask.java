package unnamed;

// Works where the character stands now; holds while the group waits
public class GroupTask extends GameTask
{
    public static boolean groupWaiting;   // waitGr sets it, notifyGr clears it

    public final void prepare()
    {
        mapId = GameContext.mapId; zone = GameContext.zone; target = -1;
        onStart();
    }

    // prepare(), then use the character's skill of group skillId when it has one
    public final void prepare(int skillId, int skillPos)
    {
        prepare();
        // Matched on sourceId among the buffs. The first hit wins, and with no hit the skill stays
        // as prepare left it.
        BuffInfo[] buffs = PlayerState.getInstance().buffs;
        for (int i = 0; i < buffs.length; i++)
            if (buffs[i] != null && buffs[i].sourceId == skillId) { currentSkill = buffs[i]; return; }
    }

    public final void tick()
    {
        // While groupWaiting is set, the tick sends nothing, travel included.
        if (!groupWaiting) super.tick();
    }
}
