// Stand-in for the game client's BotController (its task runner, not a bot class).
package game;

public final class BotController {

    private static BotController instance;

    public static BotController getInstance() {
        if (instance == null) {
            instance = new BotController();
        }
        return instance;
    }

    public final void onSkillAdded() {
        Service.record("BotController.onSkillAdded");
    }

    public final void stop() {
        Service.record("BotController.stop");
    }
}
