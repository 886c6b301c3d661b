// Stand-in for the game client's on-screen notice.
package app.game;

public final class MessageBox
{
    public static void show(String text)
    {
        PacketSender.record("MessageBox.show", text);
    }
}
