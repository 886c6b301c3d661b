// Stand-in for the game client's item option.
package h;

public final class ItemAttribute {
    public OptionInfo option;
}
