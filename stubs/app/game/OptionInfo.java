// Stand-in for the game client's option definition (the type of Effect.option).
package app.game;

public final class OptionInfo
{
    public int id, kind;
}
