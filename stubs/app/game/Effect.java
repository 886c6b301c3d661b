// Stand-in for the game client's item option.
package app.game;

public final class Effect
{
    public OptionInfo option;
}
