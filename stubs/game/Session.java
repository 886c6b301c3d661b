// Stand-in for the game client's private-message log.
package game;

public final class Session {

    private static Session instance;

    /**
     * Registers the new instance.
     */
    public Session() {
        instance = this;
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public final void recordMessage(String to, String senderName, String message) {
        Service.record("Session.recordMessage", to, senderName, message);
    }
}
