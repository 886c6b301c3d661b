// Stand-in for the game client's item effect.
package game.bot;

public final class Effect {

    public EffectSpec spec;
}
