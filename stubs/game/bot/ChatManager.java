// Stand-in for the game client's private-message log.
package game.bot;

public final class ChatManager {

    private static ChatManager instance;

    public ChatManager()
    {
        instance = this;
    }

    public static ChatManager get()
    {
        if (instance == null)
        {
            instance = new ChatManager();
        }
        return instance;
    }

    public final void addMessage(String s, String s1, String s2)
    {
        ServerSender.record("ChatManager.addMessage", new Object[] {s, s1, s2});
    }
}
