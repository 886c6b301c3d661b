// Stand-in for the game client's ConnectionManager.
package app.game;

/**
 * Both actions here only log their name; nothing connects or disconnects.
 */
public final class ConnectionManager
{
    public static ConnectionManager getInstance()
    {
        if (instance == null)
        {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public final void refreshSkills()
    {
        PacketSender.record("ConnectionManager.refreshSkills");
    }

    public final void disconnect()
    {
        PacketSender.record("ConnectionManager.disconnect");
    }

    private static ConnectionManager instance;
}
