// Stand-in for the game client's option definition (the type of MonsterEffect.template).
package bot;

public final class EffectTemplate {
    public int id;
    public int type;
}
