// Stand-in for the game client's on-screen notice.
package bot;

public final class Notifier {

    public static void show(String text) {
        PacketSender.record("Notifier.show", text);
    }
}
