// Stand-in for the game client's party entry.
package game.auto;

public final class PartyMember {
   public int charId;
   public String name;
   public Player character;   // null when not on the map
}
