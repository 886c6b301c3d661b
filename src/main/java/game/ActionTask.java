package game;

import java.util.Vector;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the task works in, and the
 * monster it fights there.
 */
public class ActionTask {

    // Skill used by the running task
    public static TaskInfo skill;

    // Task below on the stack
    public ActionTask next;
    public int mapId;
    public int zoneId;
    public int targetId;
    public boolean remote;

    // Figures at the start, read by the whispered reports
    public int startYen;
    public long startTime;
    public long startExp;

    public ActionTask() {
        // -1 = any zone, any monster template
        zoneId = -1;
        targetId = -1;
    }

    /**
     * Records the start figures and takes the selected skill when none is set.
     */
    public final void onStart() {
        GameCharacter me = GameCharacter.getSelf();
        startYen = me.yen;
        startExp = me.totalExp;
        startTime = System.currentTimeMillis();
        if (skill == null) {
            skill = me.selectedSkill;
        }
    }

    /**
     * One step: travel to the map, then to the zone, then fight the nearest living monster.
     */
    public void update() {
        if (GameMap.mapId != mapId) {
            GameMap.goToMap(mapId);
            return;
        }
        if (zoneId != -1 && zoneId != GameMap.zoneId) {
            Service.getInstance().changeZone(zoneId);
            return;
        }
        GameCharacter me = GameCharacter.getSelf();
        Vector monsters = GameScreen.monsters;
        Monster nearest = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < monsters.size(); i++) {
            Monster monster = (Monster) monsters.elementAt(i);
            int distance = MathUtil.distance(me.x, me.y, monster.x, monster.y);
            if (monster.hp > 0 && (targetId == -1 || monster.templateId == targetId) && distance < bestDistance) {
                bestDistance = distance;
                nearest = monster;
            }
        }
        if (nearest != null) {
            if (me.x != nearest.x || me.y != nearest.y) {
                me.moveTo(nearest.x, nearest.y);
            }
            Service.getInstance().attackMonster(nearest.id);
        }
    }

    /**
     * Starts the task over.
     */
    public final void restart() {
        onStart();
    }
}
