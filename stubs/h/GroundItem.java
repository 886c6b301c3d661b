// Stand-in for the game client's item definition.
package h;

public final class GroundItem {
    public short id;
    public int type;
    public int level;
    public String name = "";
    public boolean stackable;
    public boolean special;
    
    /**
     * Equipment: template types below 10.
     */
    public final boolean isEquipment() { return type < 10; }
    
    public final boolean isSpecial() { return special; }
}
