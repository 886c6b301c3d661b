// Stand-in for the game client's option definition (the type of ItemOption.template).
package game.auto;

public final class OptionTemplate {
   public int id;
   public int type;
}
