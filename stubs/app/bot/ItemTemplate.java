// Stand-in for the game client's item definition.
package app.bot;

public final class ItemTemplate {
    public short id;
    public int type, level;
    public String name = "";
    public boolean stackable, special;

    /** Equipment: template types below 10. */
    public final boolean isGear() { return type < 10; }

    public final boolean isSpecial() { return special; }
}
