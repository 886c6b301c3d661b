package app.bot;

import java.util.Vector;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the
 * task works in, and the mob it fights there.
 */
public class Task {

    public static Skill currentSkill;  // skill used by the running task

    public Task previous;           // task below on the stack
    public int mapId;
    public int zone = -1;           // -1 = any zone
    public int target = -1;         // mob template id to fight, -1 = any
    public boolean followsLeader;   // started by a leader command

    // Figures at the start, read by the whispered reports
    public int startYen;
    public long startTime;
    public long startExp;

    /** Records the start figures and takes the selected skill when none is set. */
    public void begin() {
        final Player player = Player.getInstance();
        startYen  = player.yen;
        startExp  = player.totalExp;
        startTime = System.currentTimeMillis();
        if (currentSkill == null) {
            currentSkill = player.selectedSkill;
        }
    }

    /** One step: travel to the map, then to the zone, then fight the nearest living mob. */
    public void tick() {
        if (WorldMap.mapId != mapId) {
            WorldMap.goToMap(mapId);
        } else if (zone != -1 && zone != WorldMap.zone) {
            PacketSender.getInstance().changeZone(zone);
        } else {
            final Player player = Player.getInstance();
            final Vector mobs = GameManager.mobs;
            Mob nearest = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < mobs.size(); i++) {
                final Mob mob = (Mob) mobs.elementAt(i);
                final int distance = Geometry.distance(player.x, player.y, mob.x, mob.y);
                if (mob.hp > 0 && (target == -1 || mob.templateId == target) && distance < bestDistance) {
                    bestDistance = distance;
                    nearest = mob;
                }
            }
            if (nearest != null) {
                if (player.x != nearest.x || player.y != nearest.y) {
                    player.moveTo(nearest.x, nearest.y);
                }
                PacketSender.getInstance().attack(nearest.id);
            }
        }
    }

    /** Starts the task over. */
    public void restart() {
        begin();
    }
}
