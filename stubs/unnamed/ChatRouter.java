// Stand-in for the game client's private-message log
package unnamed;

public final class ChatRouter
{
    private static ChatRouter instance;

    public ChatRouter() { instance = this; }   // registers the new instance

    public static ChatRouter getInstance()
    {
        if (instance == null) instance = new ChatRouter();
        return instance;
    }

    public final void addMessage(String to, String from, String text) { PacketSender.record("ChatRouter.addMessage", to, from, text); }
}
