// Stand-in for the game client's banda5.
package game.auto;

public final class banda5 {
   public static boolean a;
}
