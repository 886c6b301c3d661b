// Stand-in for the game client's item definition.
package bot;

public final class Item {
    public short id;
    public int type;
    public int level;
    public String name = "";
    public boolean stackable;
    public boolean rare;

    // Equipment: template types below 10
    public final boolean isUpgradable() {
        return type < 10;
    }

    public final boolean isRare() {
        return rare;
    }
}
