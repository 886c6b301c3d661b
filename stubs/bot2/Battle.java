// Stand-in for the game client's Battle.
package bot2;

public final class Battle {
    private static Battle instance;

    public static Battle getInstance() {
        if (instance == null) instance = new Battle();
        return instance;
    }

    public static void cancel() { PacketSender.record("Battle.cancel"); }

    public static void reset() { PacketSender.record("Battle.reset"); }

    public final void resume() { PacketSender.record("Battle.resume"); }
}
