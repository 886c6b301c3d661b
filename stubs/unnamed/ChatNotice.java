// Stand-in for the game client's on-screen notice
package unnamed;

public final class ChatNotice
{
    public static void show(String text) { PacketSender.record("ChatNotice.show", text); }
}
