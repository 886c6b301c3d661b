// Stand-in for the game client's party entry.
package game.bot2;

public final class PartyMember {
    public int id;
    public String name;
    /** The member's character on the map, null when not on the map. */
    public PlayerState position;
}
