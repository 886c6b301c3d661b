// Stand-in for the game client's item lying on the map.
package game.bot2;

public final class MonsterEntry {
    public int monsterId;
    public int posX;
    public int posY;
    public ItemFilter ref;
}
