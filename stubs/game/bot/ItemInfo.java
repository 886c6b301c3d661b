// Stand-in for the game client's item definition.
package game.bot;

public final class ItemInfo {

    public int id;
    public int type;
    public int level;
    public String name = "";
    public boolean requiresSlot;
    public boolean special;

    public final boolean isGear()
    {
        return type < 10;
    }

    public final boolean isSpecial()
    {
        return special;
    }
}
