// Stand-in for the game client's party entry.
package bot;

public final class PartyMember {
    public String name;
    public int charId;
    public Player character;
}
