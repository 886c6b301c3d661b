// Stand-in for the game client's UiController.
package h;

public final class UiController {
    private static UiController instance;
    
    public static UiController getInstance() {
        if (instance == null) instance = new UiController();
        return instance;
    }
    
    public final void onSkillChanged() { PacketSender.record("UiController.onSkillChanged"); }
    
    public final void onAutoStopped() { PacketSender.record("UiController.onAutoStopped"); }
}
