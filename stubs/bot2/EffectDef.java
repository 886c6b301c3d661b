// Stand-in for the game client's effect data (the type of Effect.template).
package bot2;

public final class EffectDef {
    public int type;
}
