// Stand-in for the game client's Scheduler.
package game.bot;

public final class Scheduler {

    private static Scheduler instance;

    public static Scheduler get()
    {
        if (instance == null)
        {
            instance = new Scheduler();
        }
        return instance;
    }

    public final void refreshSkills()
    {
        ServerSender.record("Scheduler.refreshSkills");
    }

    public final void stopAuto()
    {
        ServerSender.record("Scheduler.stopAuto");
    }
}
