// Stand-in for the game client's map state: current map and zone, map kinds looked up in id arrays.
package game.bot2;

public final class MapState {

    public static boolean busy;
    public static byte zone;
    public static int currentMap;
    public static int targetY;
    public static String[] mapNames = new String[0];
    public static int[] playableMaps = new int[0];
    public static int[] typeAMaps = new int[0];
    public static int[] typeCMaps = new int[0];

    public static boolean isPlayable(int mapId) {
        return contains(playableMaps, mapId);
    }

    public static boolean isTypeA(int mapId) {
        return contains(typeAMaps, mapId);
    }

    public static boolean isTypeC(int mapId) {
        return contains(typeCMaps, mapId);
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Travels at once (the stand-in world has no travel time).
     */
    public static void goTo(int mapId) {
        PacketSender.record("MapState.goTo", mapId);
        currentMap = mapId;
    }

    public static void setSlot(int mapId) {
        PacketSender.record("MapState.setSlot", mapId);
        currentMap = mapId;
    }
}
