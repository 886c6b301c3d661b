package unnamed;

// Moves to a map and zone
public class TradeTask extends GameTask
{
    public final void configure(int mapId, int zone, boolean isExpMode, boolean isTimedMode)
    {
        // Sets only the map and zone. The target template is left as it was.
        this.mapId = mapId; this.zone = zone;
        onStart();
    }
}
