// Stand-in for the game client's bag item.
package bot2;

import java.util.Vector;

public final class Unit {
    public Target template;
    public int index, lockTime, kind, upgradeLevel;
    public long infoTime;
    public Vector options;

    public final boolean hasOption(int optionId) {
        for (int i = 0; options != null && i < options.size(); i++) {
            ItemSlot s = (ItemSlot) options.elementAt(i);
            if (s != null && s.option.id == optionId) return true;
        }
        return false;
    }
}
