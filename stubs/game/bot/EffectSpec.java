// Stand-in for the game client's effect definition (the type of Effect.spec).
package game.bot;

public final class EffectSpec {

    public int id;
    public int kind;
}
