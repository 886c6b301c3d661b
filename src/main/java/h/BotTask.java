package h;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the task works in, and the
 * monster it fights there.
 */
public class BotTask {
    /**
     * The skill the running task uses. run reads its template on every pass, so onStart fills it.
     */
    public static ItemTemplate skill;
    public BotTask next;
    public int mapId;
    public int zoneId = -1;
    /**
     * The monster template to fight; -1 means any.
     */
    public int target = -1;
    public boolean remote;
    public int startYen;
    public long startTime;
    public long startExp;
    
    /**
     * Records the yen, total exp and time the whispered reports measure from, and takes the
     * selected skill when none is set.
     */
    public final void onStart() {
        Char player = Char.getInstance();
        startYen = player.yen;
        startExp = player.totalExp;
        startTime = System.currentTimeMillis();
        // Only fills an empty skill, so a task started later keeps the earlier one.
        if (skill == null) skill = player.selectedSkill;
    }
    
    /**
     * One step: travel to the map, then change to the zone (-1 is any), then fight the nearest
     * living monster of the target template.
     */
    public void tick() {
        if (Config.mapId != mapId) {
            // One step per tick: a tick that travels sends no zone change or attack.
            Config.goToMap(mapId);
        } else if (zoneId != -1 && zoneId != Config.zone) {
            // Only reached on the right map. A zone of -1 skips this and fights in whatever zone
            // the character is in.
            PacketSender.getInstance().changeZone(zoneId);
        } else {
            Char player = Char.getInstance();
            Monster nearest = null;
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < GameState.monsters.size(); ++i) {
                Monster mob = (Monster) GameState.monsters.elementAt(i);
                int dist = MathUtil.distance(player.x, player.y, mob.x, mob.y);
                // Strict less-than keeps the first of equally near monsters. Dead ones never
                // count.
                if (mob.hp > 0 && (target == -1 || mob.templateId == target) && dist < best) {
                    nearest = mob;
                    best = dist;
                }
            }
            if (nearest != null) {
                // Steps onto the monster only when not there yet.
                if (player.x != nearest.x || player.y != nearest.y) player.moveTo(nearest.x, nearest.y);
                // Sent on every tick a monster is chosen, whether or not a move was sent.
                PacketSender.getInstance().attackMonster(nearest.id);
            }
        }
    }
    
    /**
     * Starts the task over.
     */
    public final void reset() {
        // Only the start figures restart. Map, zone and target stay.
        onStart();
    }
}
