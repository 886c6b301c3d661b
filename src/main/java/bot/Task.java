package bot;

import java.util.Vector;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the task works in (zone -1
 * = any) and the mob template it fights there (-1 = any).
 */
public class Task {
    public static SkillEntry currentSkill;
    public Task next;
    public int mapId;
    public int zoneId = -1;
    public int targetId = -1;
    public boolean leaderControlled;
    public int startYen;
    public long startTime;
    public long startExp;

    /**
     * Records the start figures read by the whispered reports, and takes the player's active
     * skill when no skill is set.
     */
    public final void prepare() {
        Player player = Player.getInstance();
        startYen = player.yen;
        startExp = player.totalExp;
        startTime = System.currentTimeMillis();
        if (currentSkill == null) {
            currentSkill = player.activeSkill;
        }
    }

    /**
     * One step: travel to the map, then to the zone, then fight the nearest living mob.
     */
    public void update() {
        if (MapData.mapId != mapId) {
            MapData.gotoMap(mapId);
        } else if (zoneId != -1 && zoneId != MapData.zoneId) {
            PacketSender.getInstance().changeZone(zoneId);
        } else {
            Player player = Player.getInstance();
            Vector mobs = GameState.mobs;
            Mob nearest = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < mobs.size(); ++i) {
                Mob mob = (Mob) mobs.elementAt(i);
                int distance = Geometry.distance(player.x, player.y, mob.x, mob.y);
                if (mob.hp > 0 && (targetId == -1 || mob.templateId == targetId) && distance < bestDistance) {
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

    public final void restart() {
        prepare();
    }
}
