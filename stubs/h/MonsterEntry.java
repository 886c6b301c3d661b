// Stand-in for the game client's item lying on the map.
package h;

public final class MonsterEntry {
    public int id;
    public int x;
    public int y;
    public GroundItem item;
}
