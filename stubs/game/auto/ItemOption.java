// Stand-in for the game client's item option.
package game.auto;

public final class ItemOption {
   public OptionTemplate template;
}
