// Stand-in for the game client's GameController.
package game.auto;

public final class GameController {

   private static GameController instance;

   public static GameController getInstance() {
      if(instance == null) {
         instance = new GameController();
      }

      return instance;
   }

   public final void refreshSkills() {
      Service.record("GameController.refreshSkills");
   }

   public final void quit() {
      Service.record("GameController.quit");
   }
}
