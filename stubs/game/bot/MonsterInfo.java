// Stand-in for the game client's item lying on the map.
package game.bot;

public final class MonsterInfo {

    public int id;
    public int x;
    public int y;
    public ItemInfo item;
}
