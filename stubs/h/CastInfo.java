// Stand-in for the game client's effect data (the type of SkillCast.template).
package h;

public final class CastInfo {
    public int type;
}
