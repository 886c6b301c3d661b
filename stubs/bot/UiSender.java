// Stand-in for the game client's UiSender.
package bot;

public final class UiSender {
    private static UiSender instance;

    public static UiSender getInstance() {
        if (instance == null) {
            instance = new UiSender();
        }
        return instance;
    }

    public final void refreshSkills() {
        PacketSender.record("UiSender.refreshSkills");
    }

    public final void stopAuto() {
        PacketSender.record("UiSender.stopAuto");
    }
}
