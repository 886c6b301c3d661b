// Stand-in for the game client's GameSettings: the current map and zone, map kinds looked up in id arrays.
package bot2;

public final class GameSettings {
    public static int mapId;
    public static byte zone;
    public static String[] mapNames = new String[0];
    public static int safeY;
    public static boolean waiting;
    public static int[] fieldMaps = new int[0];
    public static int[] townMaps = new int[0];
    public static int[] specialMaps = new int[0];

    public static boolean isFieldMap(int id) { return contains(fieldMaps, id); }

    public static boolean isTownMap(int id) { return contains(townMaps, id); }

    public static boolean isSpecialMap(int id) { return contains(specialMaps, id); }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return true;
        return false;
    }

    // Travels at once (the stand-in world has no travel time).
    public static void goToMap(int id) {
        PacketSender.record("GameSettings.goToMap", id);
        mapId = id;
    }

    public static void returnTo(int id) {
        PacketSender.record("GameSettings.returnTo", id);
        mapId = id;
    }
}
