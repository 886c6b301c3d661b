// Stand-in for the game client's AutoHelper.
package app.game;

public final class AutoHelper
{
    public static AutoHelper getInstance()
    {
        if (instance == null)
        {
            instance = new AutoHelper();
        }
        return instance;
    }

    public static void start()
    {
        PacketSender.record("AutoHelper.start");
    }

    public static void cancel()
    {
        PacketSender.record("AutoHelper.cancel");
    }

    public final void update()
    {
        PacketSender.record("AutoHelper.update");
    }

    private static AutoHelper instance;
}
