// Stand-in for the game client's TaskRunner.
package app.bot;

public final class TaskRunner {

    private static TaskRunner instance;

    public static TaskRunner getInstance() {
        if (instance == null) instance = new TaskRunner();
        return instance;
    }

    public final void refresh() { PacketSender.record("TaskRunner.refresh"); }
    public final void stop() { PacketSender.record("TaskRunner.stop"); }
}
