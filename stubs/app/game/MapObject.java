// Stand-in for the game client's item lying on the map.
package app.game;

public final class MapObject
{
    public int id, x, y;
    public ItemInfo item;
}
