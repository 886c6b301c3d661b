// Stand-in for the game client's bag item.
package app.game;

import java.util.Vector;

public final class SkillSlot
{
    public final boolean hasOption(int optionId)
    {
        for (int i = 0; options != null && i < options.size(); i++)
        {
            Effect effect = (Effect) options.elementAt(i);
            if (effect != null && effect.option.id == optionId)
            {
                return true;
            }
        }
        return false;
    }

    public ItemInfo info;
    public int index, container, lockTime, quality;
    public long detailId;
    /**
     * Effect, null until the details are loaded.
     */
    public Vector options;
}
