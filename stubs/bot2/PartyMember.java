// Stand-in for the game client's party entry.
package bot2;

public final class PartyMember {
    public int id;
    public String name;
    public Player character;
}
