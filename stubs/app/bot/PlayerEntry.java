// Stand-in for the game client's party entry.
package app.bot;

public final class PlayerEntry {
    public int id;
    public String name;
    public Player character;  // null when not on the map
}
