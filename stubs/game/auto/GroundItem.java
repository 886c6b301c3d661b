// Stand-in for the game client's item lying on the map.
package game.auto;

public final class GroundItem {
   public int id;
   public int x;
   public int y;
   public ItemTemplate template;
}
