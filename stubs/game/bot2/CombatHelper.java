// Stand-in for the game client's combat helper.
package game.bot2;

public final class CombatHelper {

    private static CombatHelper instance;

    public static CombatHelper get() {
        if (instance == null) {
            instance = new CombatHelper();
        }
        return instance;
    }

    public static void reset() {
        PacketSender.record("CombatHelper.reset");
    }

    public static void fight() {
        PacketSender.record("CombatHelper.fight");
    }

    public final void stop() {
        PacketSender.record("CombatHelper.stop");
    }
}
