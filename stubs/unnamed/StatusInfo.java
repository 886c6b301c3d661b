// Stand-in for the game client's character status (the type of PlayerState.status)
package unnamed;

public final class StatusInfo
{
    public int type;
}
