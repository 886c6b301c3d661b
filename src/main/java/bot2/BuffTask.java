package bot2;

public final class BuffTask extends BotTask {
    // Works where the player is now.
    public final void reset() {
        mapId = GameSettings.mapId;
        zoneId = GameSettings.zone;
        target = -1;
        onStart();
    }
}
