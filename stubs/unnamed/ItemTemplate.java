// Stand-in for the game client's item definition
package unnamed;

public final class ItemTemplate
{
    public short id;
    public int type, level;
    public String name = "";
    public boolean stackable, marked;

    public final boolean isEquipment() { return type < 10; }   // template types below 10
    public final boolean isMarked()    { return marked; }
}
