// Stand-in for the game client's item option.
package bot;

public final class MonsterEffect {
    public EffectTemplate template;
}
