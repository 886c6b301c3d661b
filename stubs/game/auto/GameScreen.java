// Stand-in for the game client's GameScreen: party, map contents and tables as plain fields.
package game.auto;

import java.util.Vector;

public final class GameScreen {

   private static GameScreen instance;
   public static Vector party = new Vector();         // PartyMember, entry 0 = party head
   public static Vector groundItems = new Vector();   // GroundItem
   public static Vector mobs = new Vector();          // Mob
   public static Vector characters = new Vector();    // Player: other characters on the map
   public static long[] expTable = new long[0];
   public static int[] refineCost = new int[0];
   public static Item[] mergeItems;
   public static int actionType;
   public Item selectedItem;

   public static GameScreen getInstance() {
      if(instance == null) {
         instance = new GameScreen();
      }

      return instance;
   }

   public final void openPanel(int panel, int a, int b) {
      Service.record("GameScreen.openPanel", panel, a, b);
   }

   public static void showInfo(String text) {
      Service.record("GameScreen.showInfo", text);
   }

   /**
    * A character on the map by id, or null.
    */
   public static Player findChar(int charId) {
      for(int k = 0; k < characters.size(); ++k) {
         Player character = (Player)characters.elementAt(k);
         if(character.charId == charId) {
            return character;
         }
      }

      return null;
   }
}
