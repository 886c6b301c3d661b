package app.game;

/**
 * Works where the player stands now.
 */
public class FightTask extends Task
{
    /**
     * Takes the current map and zone, any monster, and prepares.
     */
    public final void init()
    {
        mapId = GameState.mapId;
        zoneId = GameState.zoneId;
        target = -1;
        prepare();
    }
}
