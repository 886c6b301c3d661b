// Stand-in for the game client's TaskManager.
package bot2;

public final class TaskManager {
    private static TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null) instance = new TaskManager();
        return instance;
    }

    public final void onSkillUp() { PacketSender.record("TaskManager.onSkillUp"); }

    public final void stopAll() { PacketSender.record("TaskManager.stopAll"); }
}
