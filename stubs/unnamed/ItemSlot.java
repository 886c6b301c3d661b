// Stand-in for the game client's bag item
package unnamed;

import java.util.Vector;

public final class ItemSlot
{
    public ItemTemplate template;
    public int index, serverId, lockState, grade;
    public long infoStamp;
    public Vector options;   // ItemStack, null until the details are loaded

    public final boolean hasOption(int optionId)
    {
        for (int i = 0; options != null && i < options.size(); i++)
        {
            ItemStack stat = (ItemStack)options.elementAt(i);
            if (stat != null && stat.template.id == optionId) return true;
        }
        return false;
    }
}
