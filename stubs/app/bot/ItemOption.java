// Stand-in for the game client's item option.
package app.bot;

public final class ItemOption {
    public OptionTemplate template;
}
