// Stand-in for the game client's mob on the map.
package game.auto;

public final class Mob {
   public int id;
   public int templateId;
   public int x;
   public int y;
   public int hp;
}
