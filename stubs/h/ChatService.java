// Stand-in for the game client's private-message log.
package h;

public final class ChatService {
    private static ChatService instance;
    
    /**
     * Registers the new instance.
     */
    public ChatService() {
        instance = this;
    }
    
    public static ChatService getInstance() {
        if (instance == null) instance = new ChatService();
        return instance;
    }
    
    public final void addMessage(String target, String fromName, String text) {
        PacketSender.record("ChatService.addMessage", target, fromName, text);
    }
}
