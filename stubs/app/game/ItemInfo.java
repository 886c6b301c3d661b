// Stand-in for the game client's item definition.
package app.game;

public final class ItemInfo
{
    /**
     * Equipment: types below 10.
     */
    public final boolean isEquipment()
    {
        return type < 10;
    }

    public final boolean isSpecial()
    {
        return special;
    }

    public int id, type, level;
    public String name = "";
    public boolean questItem, special;
}
