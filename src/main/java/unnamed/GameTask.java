package unnamed;

import java.util.Vector;

// Base task: a link in the task stack, the map and zone it works in, the mob it fights there
public class GameTask
{
    public static BuffInfo currentSkill;   // skill used by the running task
    public GameTask next;                  // task below on the stack
    public int mapId;
    public int zone = -1;                  // -1 = any zone
    public int target = -1;                // mob template id, -1 = any
    public boolean fromLeader;

    // ── Start figures, read by the whispered reports ──
    public int startYen;
    public long startTime;
    public long startExp;

    public void onStart()
    {
        PlayerState state = PlayerState.getInstance();
        startYen = state.yen; startExp = state.totalExp; startTime = System.currentTimeMillis();
        // Only fills an empty skill. Later tasks share the one picked first.
        if (currentSkill == null) currentSkill = state.selectedSkill;
    }

    // travel to the map, then to the zone, then fight the nearest living mob
    public void tick()
    {
        // Each tick does one step and returns, so travel, zone change and attack never share a
        // tick.
        if (GameContext.mapId != mapId) { GameContext.goToMap(mapId); return; }
        // A zone of -1 skips the change and fights in the current zone.
        if (zone != -1 && zone != GameContext.zone) { PacketSender.getInstance().changeZone(zone); return; }
        PlayerState state = PlayerState.getInstance();
        Vector mobs = GameUi.monsters;
        Monster nearest = null;
        int nearDist = Integer.MAX_VALUE;
        for (int i = 0; i < mobs.size(); i++)
        {
            Monster mob = (Monster)mobs.elementAt(i);
            int dist = Geometry.distance(state.x, state.y, mob.x, mob.y);
            // Strict less-than keeps the first of equally near mobs. Dead ones never count.
            if (mob.hp > 0 && (target == -1 || mob.templateId == target) && dist < nearDist) { nearDist = dist; nearest = mob; }
        }
        if (nearest != null)
        {
            // Moves only when off the mob's spot. The attack is sent every tick a mob is chosen.
            if (state.x != nearest.x || state.y != nearest.y) state.moveTo(nearest.x, nearest.y);
            PacketSender.getInstance().attack(nearest.id);
        }
    }

    /**
     * Only the start figures restart. Map, zone and target stay.
     */
    public void refresh() { onStart(); }
}
