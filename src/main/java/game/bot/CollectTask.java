/*
 * Sets the task's map and area from MapInfo, target -1, then resets.
 */
package game.bot;

public class CollectTask extends BotTask {

    public final void prepare()
    {
        targetMap = MapInfo.mapId;
        targetArea = MapInfo.area;
        target = -1;
        reset();
    }
}
