// Stand-in for the game client's item definition.
package bot2;

public final class Target {
    public int id, type, level;
    public String name = "";
    public boolean questItem, special;

    // Equipment: types below 10.
    public final boolean isEquipment() { return type < 10; }

    public final boolean isSpecial() { return special; }
}
