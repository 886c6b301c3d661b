// Stand-in for the game client's bag item.
package game.bot;

import java.util.Vector;

public final class Unit {

    public ItemInfo info;
    public int index;
    public int durability;
    public long timeLeft;
    public int sourceId;
    public Vector effects;
    public int state;

    public final boolean hasEffect(int i)
    {
        for (int j = 0; effects != null && j < effects.size(); j++)
        {
            Effect effect = (Effect)effects.elementAt(j);
            if (effect != null && effect.spec.id == i)
            {
                return true;
            }
        }

        return false;
    }
}
