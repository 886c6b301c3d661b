// Stand-in for the game client's private-message log.
package app.bot;

public final class Messenger {

    private static Messenger instance;

    /** Registers the new instance. */
    public Messenger() { instance = this; }

    public static Messenger getInstance() {
        if (instance == null) instance = new Messenger();
        return instance;
    }

    public final void addMessage(String to, String from, String text) {
        PacketSender.record("Messenger.addMessage", to, from, text);
    }
}
