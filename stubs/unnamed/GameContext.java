// Stand-in for the game client's GameContext: the current map and zone, map kinds looked up in id arrays
package unnamed;

public final class GameContext
{
    public static boolean busy;
    public static byte zone;
    public static int mapId;
    public static int groundY;
    public static String[] mapNames = new String[0];
    public static int[] huntingMaps = new int[0];
    public static int[] combineTowns = new int[0];
    public static int[] capsuleTowns = new int[0];

    public static boolean isHuntingMap(int mapId)  { return contains(huntingMaps, mapId); }
    public static boolean isCombineTown(int mapId) { return contains(combineTowns, mapId); }
    public static boolean isCapsuleTown(int mapId) { return contains(capsuleTowns, mapId); }

    private static boolean contains(int[] ids, int id)
    {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return true;
        return false;
    }

    // travels at once (the stand-in world has no travel time)
    public static void goToMap(int id)  { PacketSender.record("GameContext.goToMap", id); mapId = id; }
    public static void travelTo(int id) { PacketSender.record("GameContext.travelTo", id); mapId = id; }
}
