// Stand-in for the game client's party entry
package unnamed;

public final class PartyMember
{
    public int id;
    public String name;
    public NpcInfo character;   // null when not on the map
}
