// Stand-in for the game client's effect data (the type of Effect.template).
package game;

public final class EffectTemplate {

    public int type;
}
