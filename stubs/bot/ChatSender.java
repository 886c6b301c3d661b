// Stand-in for the game client's private-message log.
package bot;

public final class ChatSender {
    private static ChatSender instance;

    // Registers the new instance
    public ChatSender() {
        instance = this;
    }

    public static ChatSender getInstance() {
        if (instance == null) {
            instance = new ChatSender();
        }
        return instance;
    }

    public final void addMessage(String receiver, String senderName, String text) {
        PacketSender.record("ChatSender.addMessage", receiver, senderName, text);
    }
}
