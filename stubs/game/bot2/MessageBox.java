// Stand-in for the game client's on-screen notice.
package game.bot2;

public final class MessageBox {

    public static void show(String text) {
        PacketSender.record("MessageBox.show", text);
    }
}
