// Stand-in for the game client's BattleHelper.
package bot;

/**
 * Each method only logs its name; no battle state is kept.
 */
public final class BattleHelper {
    private static BattleHelper instance;

    public static BattleHelper getInstance() {
        if (instance == null) {
            instance = new BattleHelper();
        }
        return instance;
    }

    public static void reset() {
        PacketSender.record("BattleHelper.reset");
    }

    public static void clearTarget() {
        PacketSender.record("BattleHelper.clearTarget");
    }

    public final void update() {
        PacketSender.record("BattleHelper.update");
    }
}
