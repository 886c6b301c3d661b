// Stand-in for the game client's party entry.
package h;

public final class GroupMember {
    public int id;
    public String name;
    /**
     * Null when not on the map.
     */
    public Char character;
}
