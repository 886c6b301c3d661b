// Stand-in for the game client's bag item.
package game.auto;

import java.util.Vector;

public final class Item {

   public ItemTemplate template;
   public int index;
   public int lock;
   public long infoTime;
   public int containerType;
   public int upgrade;
   public Vector options;   // ItemOption, null until the details are loaded

   public final boolean hasOption(int optionId) {
      for(int k = 0; options != null && k < options.size(); ++k) {
         ItemOption option = (ItemOption)options.elementAt(k);
         if(option != null && option.template.id == optionId) {
            return true;
         }
      }

      return false;
   }
}
