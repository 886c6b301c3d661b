package bot2;

import java.util.Vector;

public class BotTask {
    public static SkillInstance skill;
    public BotTask next;
    public int mapId;
    public int zoneId = -1;
    public int target = -1;
    public boolean leaderControlled;
    public int startYen;
    public long startTime;
    public long startExp;

    // Records the figures the whispered reports read; takes the selected skill when none is set.
    public final void onStart() {
        Player player = Player.getInstance();
        startYen = player.yen;
        startExp = player.totalExp;
        startTime = System.currentTimeMillis();
        if (skill == null) skill = player.selectedSkill;
    }

    // One step: travel to the map, then to the zone, then fight the nearest living monster.
    public void update() {
        if (GameSettings.mapId != mapId) {
            GameSettings.goToMap(mapId);
        } else if (zoneId != -1 && zoneId != GameSettings.zone) {
            PacketSender.getInstance().changeZone(zoneId);
        } else {
            Player player = Player.getInstance();
            Vector monsters = GameWorld.monsters;
            Monster nearest = null;
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < monsters.size(); i++) {
                Monster m = (Monster) monsters.elementAt(i);
                int dist = Geometry.distance(player.x, player.y, m.x, m.y);
                if (m.hp > 0 && (target == -1 || m.templateId == target) && dist < best) {
                    best = dist;
                    nearest = m;
                }
            }
            if (nearest != null) {
                if (player.x != nearest.x || player.y != nearest.y)
                    player.moveTo(nearest.x, nearest.y);
                PacketSender.getInstance().attackMonster(nearest.id);
            }
        }
    }

    public final void refresh() {
        onStart();
    }
}
