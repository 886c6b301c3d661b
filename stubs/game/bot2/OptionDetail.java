// Stand-in for the game client's option definition (the type of ItemOption.detail).
package game.bot2;

public final class OptionDetail {
    public int id;
    public int kind;
}
