// Stand-in for the game client's item option.
package game;

public final class ItemOption {

    public OptionTemplate template;
}
