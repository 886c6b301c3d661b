// Stand-in for the game client's item definition.
package game.bot2;

public final class ItemFilter {
    public short id;
    public int kind;
    public int level;
    public String label = "";
    public boolean stackable;
    public boolean misc;

    /**
     * Equipment: kinds below 10.
     */
    public final boolean isEquip() {
        return kind < 10;
    }

    public final boolean isMisc() {
        return misc;
    }
}
