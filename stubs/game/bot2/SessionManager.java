// Stand-in for the game client's session manager.
package game.bot2;

public final class SessionManager {

    private static SessionManager instance;

    public static SessionManager get() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public final void reset() {
        PacketSender.record("SessionManager.reset");
    }

    public final void close() {
        PacketSender.record("SessionManager.close");
    }
}
