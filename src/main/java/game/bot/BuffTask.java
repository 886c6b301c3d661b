package game.bot;

public class BuffTask extends BotTask {

    public static boolean waitGroup;

    public final void prepare()
    {
        targetMap = MapInfo.mapId;
        targetArea = MapInfo.area;
        target = -1;
        reset();
    }

    public final void init(int i, int j)
    {
        prepare();
        Skill skills[] = PlayerState.current().skills;
        for (int k = 0; k < skills.length; k++)
        {
            if (skills[k] != null && skills[k].id == i)
            {
                current = skills[k];
                return;
            }
        }
    }

    public final void update()
    {
        if (!waitGroup)
        {
            super.update();
        }
    }
}
