// Stand-in for the game client's private-message log.
package game.bot2;

public final class ChatSender {

    private static ChatSender instance;

    /**
     * Registers the new instance.
     */
    public ChatSender() {
        instance = this;
    }

    public static ChatSender get() {
        if (instance == null) {
            instance = new ChatSender();
        }
        return instance;
    }

    public final void send(String recipient, String from, String message) {
        PacketSender.record("ChatSender.send", recipient, from, message);
    }
}
