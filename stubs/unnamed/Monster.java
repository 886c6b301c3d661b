// Stand-in for the game client's mob on the map
package unnamed;

public final class Monster
{
    public int id, templateId, x, y, hp;
}
