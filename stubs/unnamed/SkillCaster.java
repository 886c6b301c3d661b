// Stand-in for the game client's SkillCaster
package unnamed;

public final class SkillCaster
{
    private static SkillCaster instance;

    public static SkillCaster getInstance()
    {
        if (instance == null) instance = new SkillCaster();
        return instance;
    }

    public static void reset()   { PacketSender.record("SkillCaster.reset"); }
    public static void restart() { PacketSender.record("SkillCaster.restart"); }
    public final void update()   { PacketSender.record("SkillCaster.update"); }
}
