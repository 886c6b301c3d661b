package app.game;

import java.util.Vector;

/**
 * Base of the bot's tasks: a link in the task stack, the map and zone the task works in, and the
 * monster it fights there.
 */
public class Task
{
    /**
     * Prepares the task: records the start figures that the whispered reports read, and takes the
     * selected skill when none is set.
     */
    public final void prepare()
    {
        PlayerData player = PlayerData.getInstance();
        startYen = player.yen;
        startExp = player.totalExp;
        startTime = System.currentTimeMillis();
        if (Task.activeSkill == null)
        {
            Task.activeSkill = player.selectedSkill;
        }
    }

    /**
     * One step: travel to the map, then to the zone, then fight the nearest living monster.
     */
    public void update()
    {
        if (GameState.mapId != mapId)
        {
            GameState.changeMap(mapId);
        }
        else if (zoneId != -1 && zoneId != GameState.zoneId)
        {
            PacketSender.getInstance().changeZone(zoneId);
        }
        else
        {
            PlayerData player = PlayerData.getInstance();
            Vector monsters = GameClient.monsters;
            Monster nearest = null;
            int range = Integer.MAX_VALUE;
            for (int i = 0; i < monsters.size(); i++)
            {
                Monster monster = (Monster) monsters.elementAt(i);
                int distance = MathUtil.distance(player.x, player.y, monster.x, monster.y);
                if (monster.hp > 0 && (target == -1 || monster.templateId == target) && distance < range)
                {
                    range = distance;
                    nearest = monster;
                }
            }
            if (nearest != null)
            {
                if (player.x != nearest.x || player.y != nearest.y)
                {
                    player.moveTo(nearest.x, nearest.y);
                }
                PacketSender.getInstance().attack(nearest.id);
            }
        }
    }

    /**
     * Starts the task over.
     */
    public final void restart()
    {
        prepare();
    }

    /**
     * The skill the running task uses.
     */
    public static Buff activeSkill;
    /**
     * The task below on the stack.
     */
    public Task previous;
    public int mapId;
    /**
     * -1 means any zone.
     */
    public int zoneId = -1;
    /**
     * Monster template id to fight, -1 means any.
     */
    public int target = -1;
    /**
     * Set when a leader command started the task.
     */
    public boolean remote;
    public int startYen;
    public long startTime;
    public long startExp;
}
