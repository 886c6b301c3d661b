// Stand-in for the game client's active effect.
package bot2;

public final class Effect {
    public EffectDef template;
}
