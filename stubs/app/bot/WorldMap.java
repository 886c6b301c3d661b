// Stand-in for the game client's WorldMap: the current map and zone, map kinds looked up in id arrays.
package app.bot;

public final class WorldMap {

    public static boolean moving;
    public static byte zone;
    public static int mapId;
    public static int bottomY;
    public static String[] mapNames = new String[0];
    public static int[] fieldMaps = new int[0];
    public static int[] mergeMaps = new int[0];
    public static int[] stoneMaps = new int[0];

    public static boolean isFieldMap(int id) { return contains(fieldMaps, id); }
    public static boolean isMergeMap(int id) { return contains(mergeMaps, id); }
    public static boolean isStoneMap(int id) { return contains(stoneMaps, id); }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return true;
        }
        return false;
    }

    /** Travels at once (the stand-in world has no travel time). */
    public static void goToMap(int id) {
        PacketSender.record("WorldMap.goToMap", id);
        mapId = id;
    }

    public static void returnTo(int id) {
        PacketSender.record("WorldMap.returnTo", id);
        mapId = id;
    }
}
