// Stand-in for the game client's item option.
package game.bot2;

public final class ItemOption {
    public OptionDetail detail;
}
