// Stand-in for the game client's on-screen notice.
package bot2;

public final class ChatLog {
    public static void show(String text) { PacketSender.record("ChatLog.show", text); }
}
