// Stand-in for the game client's class registry.
package game.bot;

public final class Static {

    public static void regClass(int i)
    {
        ServerSender.record("Static.regClass", new Object[] {i});
    }
}
