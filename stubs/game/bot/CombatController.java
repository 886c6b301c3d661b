// Stand-in for the game client's CombatController.
package game.bot;

public final class CombatController {

    private static CombatController instance;

    public static CombatController get()
    {
        if (instance == null)
        {
            instance = new CombatController();
        }
        return instance;
    }

    public static void reset()
    {
        ServerSender.record("CombatController.reset");
    }

    public static void resume()
    {
        ServerSender.record("CombatController.resume");
    }

    public final void update()
    {
        ServerSender.record("CombatController.update");
    }
}
