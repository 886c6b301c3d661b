// Stand-in for the game client's item option.
package bot2;

public final class ItemSlot {
    public OptionDef option;
}
