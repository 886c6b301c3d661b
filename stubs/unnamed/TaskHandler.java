// Stand-in for the game client's TaskHandler
package unnamed;

public final class TaskHandler
{
    private static TaskHandler instance;

    public static TaskHandler getInstance()
    {
        if (instance == null) instance = new TaskHandler();
        return instance;
    }

    public final void onSkillAdded()  { PacketSender.record("TaskHandler.onSkillAdded"); }
    public final void onGoalReached() { PacketSender.record("TaskHandler.onGoalReached"); }
}
