// Stand-in for the game client's active effect.
package h;

public final class SkillCast {
    public CastInfo template;
}
