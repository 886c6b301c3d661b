// Stand-in for the game client's party entry.
package app.game;

public final class PartyMember
{
    public int id;
    public String name;
    /**
     * Null when not on the map.
     */
    public PlayerData character;
}
