// Stand-in for the game client's monster on the map.
package h;

public final class Monster {
    public int id;
    public int templateId;
    public int x;
    public int y;
    public int hp;
}
