// Stand-in for the game client's item definition.
package game.auto;

public final class ItemTemplate {

   public short id;
   public int type;
   public int level;
   public String name = "";
   public boolean isQuestItem;
   public boolean rare;

   /**
    * Equipment: types below 10.
    */
   public final boolean isEquip() {
      return type < 10;
   }

   public final boolean isRare() {
      return rare;
   }
}
