// Stand-in for the game client's class registry.
package game.auto;

public final class Static {

   public static void regClass(int id) {
      Service.record("Static.regClass", id);
   }
}
