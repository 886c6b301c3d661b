// Stand-in for the game client's item lying on the map.
package bot2;

public final class Mob {
    public int id, x, y;
    public Target item;
}
