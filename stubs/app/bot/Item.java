// Stand-in for the game client's bag item.
package app.bot;

import java.util.Vector;

public final class Item {
    public ItemTemplate template;
    public int index, source, lockedTime, upgradeLevel;
    public long loadedAt;
    public Vector options;  // ItemOption, null until the details are loaded

    public final boolean hasOption(int optionId) {
        for (int i = 0; options != null && i < options.size(); i++) {
            final ItemOption option = (ItemOption) options.elementAt(i);
            if (option != null && option.template.id == optionId) return true;
        }
        return false;
    }
}
