// Stand-in for the game client's learned skill
package unnamed;

public final class BuffInfo
{
    public int level, sourceId;
    public SkillTable template;
}
