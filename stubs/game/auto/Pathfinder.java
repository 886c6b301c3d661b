// Stand-in for the game client's Pathfinder.
package game.auto;

public final class Pathfinder {

   private static Pathfinder instance;

   public static Pathfinder getInstance() {
      if(instance == null) {
         instance = new Pathfinder();
      }

      return instance;
   }

   public static void stop() {
      Service.record("Pathfinder.stop");
   }

   public static void refresh() {
      Service.record("Pathfinder.refresh");
   }

   public final void resume() {
      Service.record("Pathfinder.resume");
   }
}
