// Stand-in for the game client's on-screen notice.
package game.auto;

public final class Notifier {

   public static void show(String text) {
      Service.record("Notifier.show", text);
   }
}
