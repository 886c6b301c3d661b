// Stand-in for the game client's item lying on the map.
package bot;

public final class MonsterCandidate {
    public int id;
    public int x;
    public int y;
    public Item item;
}
