// Stand-in for the game client's active effect.
package game;

public final class Effect {

    public EffectTemplate template;
}
