// Stand-in for the game client's item lying on the map.
package app.bot;

public final class MobTarget {
    public int id, x, y;
    public ItemTemplate template;
}
