// Stand-in for the game client's on-screen notice.
package h;

public final class MessageLog {
    public static void show(String text) { PacketSender.record("MessageLog.show", text); }
}
