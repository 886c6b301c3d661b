// Stand-in for the game client's bag item.
package game;

import java.util.Vector;

public final class Item {

    public ItemTemplate template;
    public int index;
    public int location;
    public int restriction;
    public int upgradeLevel;
    public long detailId;
    // ItemOption, null until the details are loaded
    public Vector options;

    public final boolean hasOption(int optionId) {
        for (int i = 0; options != null && i < options.size(); i++) {
            ItemOption option = (ItemOption) options.elementAt(i);
            if (option != null && option.template.id == optionId) {
                return true;
            }
        }
        return false;
    }
}
