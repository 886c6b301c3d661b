// Stand-in for the game client's private-message log.
package bot2;

public final class Network {
    private static Network instance;

    public Network() { instance = this; }

    public static Network getInstance() {
        if (instance == null) instance = new Network();
        return instance;
    }

    public final void logChat(String receiver, String senderName, String msg) {
        PacketSender.record("Network.logChat", receiver, senderName, msg);
    }
}
