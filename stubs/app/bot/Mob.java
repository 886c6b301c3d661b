// Stand-in for the game client's mob on the map.
package app.bot;

public final class Mob {
    public int id, templateId, x, y, hp;
}
