// Stand-in for the game client's monster on the map.
package game;

public final class Monster {

    public int id;
    public int templateId;
    public int x;
    public int y;
    public int hp;
}
