// Stand-in for the game client's GameMap: the current map and zone, map kinds looked up in id arrays.
package game;

public final class GameMap {

    public static boolean busy;
    public static byte zoneId;
    public static int mapId;
    public static int spawnY;
    public static String[] mapNames;
    public static int[] fieldMaps;
    public static int[] villageMaps;
    public static int[] townMaps;

    public static boolean isFieldMap(int id) {
        return contains(fieldMaps, id);
    }

    public static boolean isVillage(int id) {
        return contains(villageMaps, id);
    }

    public static boolean isTown(int id) {
        return contains(townMaps, id);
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
    public static void goToMap(int id) {
        Service.record("GameMap.goToMap", id);
        mapId = id;
    }

    public static void goHome(int id) {
        Service.record("GameMap.goHome", id);
        mapId = id;
    }

    static {
        mapNames = new String[0];
        fieldMaps = new int[0];
        villageMaps = new int[0];
        townMaps = new int[0];
    }
}
