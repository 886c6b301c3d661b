// Stand-in for the game client's monster on the map.
package app.game;

public final class Monster
{
    public int id, templateId, x, y, hp;
}
