// Stand-in for the game client's map state: the current map and zone, map kinds looked up in id arrays.
package h;

public final class Config {
    public static boolean busy;
    public static byte zone;
    public static int mapId;
    public static int spawnY;
    public static String[] mapNames = new String[0];
    public static int[] safeMaps = new int[0];
    public static int[] blacksmithMaps = new int[0];
    public static int[] clanMaps = new int[0];
    
    public static boolean isSafeMap(int id) { return contains(safeMaps, id); }
    
    public static boolean hasBlacksmith(int id) { return contains(blacksmithMaps, id); }
    
    public static boolean isClanMap(int id) { return contains(clanMaps, id); }
    
    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) return true;
        }
        return false;
    }
    
    /**
     * Travels at once (the stand-in world has no travel time).
     */
    public static void goToMap(int id) {
        PacketSender.record("Config.goToMap", id);
        mapId = id;
    }
    
    public static void travel(int id) {
        PacketSender.record("Config.travel", id);
        mapId = id;
    }
}
