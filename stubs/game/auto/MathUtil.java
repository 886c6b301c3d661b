// Stand-in for the game client's MathUtil.
package game.auto;

public final class MathUtil {

   /**
    * Euclidean distance in px.
    */
   public static int distance(int x1, int y1, int x2, int y2) {
      return (int)Math.sqrt((double)(x1 - x2) * (x1 - x2) + (double)(y1 - y2) * (y1 - y2));
   }
}
