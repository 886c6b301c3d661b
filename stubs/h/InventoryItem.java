// Stand-in for the game client's bag item.
package h;

import java.util.Vector;

public final class InventoryItem {
    public GroundItem template;
    public int index;
    public int containerType;
    public int upgrade;
    public int grade;
    public long infoTime;
    /**
     * ItemAttribute entries, null until the details are loaded.
     */
    public Vector options;
    
    public final boolean hasOption(int id) {
        for (int i = 0; options != null && i < options.size(); ++i) {
            ItemAttribute attr = (ItemAttribute) options.elementAt(i);
            if (attr != null && attr.option.id == id) return true;
        }
        return false;
    }
}
