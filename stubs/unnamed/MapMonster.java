// Stand-in for the game client's item lying on the map
package unnamed;

public final class MapMonster
{
    public int id, x, y;
    public ItemTemplate template;
}
