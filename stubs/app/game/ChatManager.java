// Stand-in for the game client's private-message log.
package app.game;

public final class ChatManager
{
    /**
     * Registers the new instance.
     */
    public ChatManager()
    {
        instance = this;
    }

    public static ChatManager getInstance()
    {
        if (instance == null)
        {
            instance = new ChatManager();
        }
        return instance;
    }

    public final void addMessage(String from, String myName, String text)
    {
        PacketSender.record("ChatManager.addMessage", from, myName, text);
    }

    private static ChatManager instance;
}
