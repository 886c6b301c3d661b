// Stand-in for the game client's bag item.
package game.bot2;

import java.util.Vector;

public final class ItemSlot {
    public ItemFilter template;
    public int uid;
    public int slotIndex;
    public int charges;
    public int quality;
    public long lockTime;
    /** ItemOption, null until the details are loaded. */
    public Vector optionList;

    public final boolean hasOption(int optionId) {
        for (int i = 0; optionList != null && i < optionList.size(); i++) {
            ItemOption option = (ItemOption) optionList.elementAt(i);
            if (option != null && option.detail.id == optionId) {
                return true;
            }
        }
        return false;
    }
}
