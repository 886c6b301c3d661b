// Stand-in for the game client's mob on the map.
package game.bot2;

public final class Enemy {
    public int id;
    public int templateId;
    public int posX;
    public int posY;
    public int hp;
}
