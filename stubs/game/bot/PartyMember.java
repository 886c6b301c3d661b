// Stand-in for the game client's party entry.
package game.bot;

public final class PartyMember {

    public int id;
    public String name;
    public PlayerState player;
}
