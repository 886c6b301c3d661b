// Stand-in for the game client's on-screen notice.
package game.bot;

public final class ChatOutput {

    public static void show(String s)
    {
        ServerSender.record("ChatOutput.show", new Object[] {s});
    }
}
