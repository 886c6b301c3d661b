package game.bot2;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the task works in, and the
 * enemy it fights there.
 */
public class BotTask {

    /** The skill the running task uses. */
    public static ItemRef currentSkill;
    /** The task below on the stack. */
    public BotTask previous;
    /**
     * Defaults to 0, so tick travels to map 0 unless a setter assigns it.
     */
    public int mapId;
    /** -1 means any zone. */
    public int zoneId = -1;
    /** Enemy template id to fight, -1 means any. */
    public int target = -1;
    /** Set when a leader command started the task. */
    public boolean active;
    // Figures at the start, read by the whispered reports
    public int startYen;
    public long startTime;
    public long startExp;

    /**
     * Records the start figures, and takes the player's skill when none is set yet.
     */
    public final void begin() {
        PlayerState state = PlayerState.current();
        startYen = state.yen;
        startExp = state.expTotal;
        startTime = System.currentTimeMillis();
        // Only the first task to begin picks the skill. Later tasks keep the static one, so a
        // per-task skill must be set after begin.
        if (currentSkill == null) {
            currentSkill = state.lastSkill;
        }
    }

    /**
     * One step: travel to the map, then to the zone, then fight the nearest living enemy.
     */
    public void tick() {
        if (MapState.currentMap != mapId) {
            // One step per tick: a tick that travels sends no zone change or attack.
            MapState.goTo(mapId);
        } else if (zoneId != -1 && zoneId != MapState.zone) {
            // Only reached once on the map. A zone of -1 skips this and fights in the current
            // zone.
            PacketSender.get().changeZone(zoneId);
        } else {
            PlayerState state = PlayerState.current();
            Enemy nearest = null;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < GameWorld.enemies.size(); i++) {
                Enemy enemy = (Enemy) GameWorld.enemies.elementAt(i);
                int dist = Geometry.distance(state.posX, state.posY, enemy.posX, enemy.posY);
                if (enemy.hp > 0
                        && (target == -1 || enemy.templateId == target)
                        && dist < bestDist) {
                    bestDist = dist;
                    nearest = enemy;
                }
            }
            if (nearest != null) {
                // Moves only when not already on the enemy's spot. The attack is sent every tick
                // either way.
                if (state.posX != nearest.posX || state.posY != nearest.posY) {
                    state.moveTo(nearest.posX, nearest.posY);
                }
                PacketSender.get().attack(nearest.id);
            }
        }
    }

    /**
     * Starts the task over.
     */
    public final void interrupt() {
        // Only the start figures restart. Map, zone, target and skill stay.
        begin();
    }
}
