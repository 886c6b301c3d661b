// Stand-in for the game client's bag item.
package bot;

import java.util.Vector;

public final class Monster {
    public Item template;
    public int index;
    public int typeId;
    public int lockTime;
    public int grade;
    public long detailTime;
    public Vector options;

    /**
     * A null options vector counts as having no matching option.
     */
    public final boolean hasOption(int optionId) {
        for (int i = 0; options != null && i < options.size(); ++i) {
            MonsterEffect effect = (MonsterEffect) options.elementAt(i);
            if (effect != null && effect.template.id == optionId) {
                return true;
            }
        }
        return false;
    }
}
