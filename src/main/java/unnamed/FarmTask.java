package unnamed;

// Works where the character stands now
public class FarmTask extends GameTask
{
    public final void prepare()
    {
        // Any mob: fights whatever is nearest on the current map and zone.
        mapId = GameContext.mapId; zone = GameContext.zone; target = -1;
        onStart();
    }
}
