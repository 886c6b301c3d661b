// Stand-in for the game client's Automation.
package app.bot;

public final class Automation {

    private static Automation instance;

    public static Automation getInstance() {
        if (instance == null) instance = new Automation();
        return instance;
    }

    public static void reset() { PacketSender.record("Automation.reset"); }
    public static void trigger() { PacketSender.record("Automation.trigger"); }
    public final void resume() { PacketSender.record("Automation.resume"); }
}
