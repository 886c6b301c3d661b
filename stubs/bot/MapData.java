// Stand-in for the game client's MapData: the current map and zone, map kinds looked up in id arrays.
package bot;

public final class MapData {
    public static boolean moving;
    public static byte zoneId;
    public static int mapId;
    public static int groundY;
    public static String[] mapNames = new String[0];
    public static int[] townMaps = new int[0];
    public static int[] refineMaps = new int[0];
    public static int[] shopMaps = new int[0];

    public static boolean isTownMap(int id) {
        return contains(townMaps, id);
    }

    public static boolean isRefineMap(int id) {
        return contains(refineMaps, id);
    }

    public static boolean isShopMap(int id) {
        return contains(shopMaps, id);
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Travels at once (the stand-in world has no travel time).
     */
    public static void gotoMap(int id) {
        PacketSender.record("MapData.gotoMap", id);
        mapId = id;
    }

    public static void travel(int id) {
        PacketSender.record("MapData.travel", id);
        mapId = id;
    }
}
