// Stand-in for the game client's character on the map
package unnamed;

public final class NpcInfo
{
    public int id, x, y;
}
