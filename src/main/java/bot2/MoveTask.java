package bot2;

public final class MoveTask extends BotTask {
    public final void setup(int mapId, int zoneId, boolean f, boolean s) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        onStart();
    }
}
