package unnamed;

// Fights a mob template on a map and zone
public class FightTask extends GameTask
{
    public final void configure(int target, int mapId, int zone)
    {
        this.target = target; this.mapId = mapId; this.zone = zone;
        // onStart resets the report figures and keeps an already set skill.
        onStart();
    }
}
