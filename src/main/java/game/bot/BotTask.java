package game.bot;

public class BotTask {

    public static Skill current;
    public BotTask next;
    public int targetMap;
    public int targetArea = -1;
    public int target = -1;
    public boolean remote;
    public int startYen;
    public long startedAt;
    public long startExp;

    public void reset()
    {
        PlayerState player = PlayerState.current();
        startYen = player.yen;
        startExp = player.expTotal;
        startedAt = System.currentTimeMillis();
        if (current == null)
        {
            current = player.botTask;
        }
    }

    public void update()
    {
        if (MapInfo.mapId != targetMap)
        {
            MapInfo.goTo(targetMap);
        } else
        if (targetArea != -1 && targetArea != MapInfo.area)
        {
            ServerSender.get().changeArea(targetArea);
        } else
        {
            // nearest living mob of the target template (-1 = any)
            PlayerState player = PlayerState.current();
            Mob best = null;
            int i = 0x7fffffff;
            for (int j = 0; j < Game.mobs.size(); j++)
            {
                Mob mob = (Mob)Game.mobs.elementAt(j);
                int k = Geometry.distance(player.x, player.y, mob.x, mob.y);
                if (mob.hp > 0 && (target == -1 || mob.templateId == target) && k < i)
                {
                    i = k;
                    best = mob;
                }
            }

            if (best != null)
            {
                if (player.x != best.x || player.y != best.y)
                {
                    player.moveTo(best.x, best.y);
                }
                ServerSender.get().attack(best.id);
            }
        }
    }

    public void resume()
    {
        reset();
    }
}
