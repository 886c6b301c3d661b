// Stand-in for the game client's GameState: the current map and zone, map kinds looked up in id arrays.
package app.game;

public final class GameState
{
    public static boolean isVillage(int mapId)
    {
        return contains(villageMaps, mapId);
    }

    public static boolean isTown(int mapId)
    {
        return contains(townMaps, mapId);
    }

    public static boolean isSchool(int mapId)
    {
        return contains(schoolMaps, mapId);
    }

    private static boolean contains(int[] ids, int id)
    {
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i] == id)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Travels at once (the stand-in world has no travel time).
     */
    public static void changeMap(int mapId)
    {
        PacketSender.record("GameState.changeMap", mapId);
        GameState.mapId = mapId;
    }

    public static void selectRoute(int i)
    {
        PacketSender.record("GameState.selectRoute", i);
        GameState.mapId = i;
    }

    public static int mapId;
    public static byte zoneId;
    public static boolean travelling;
    public static int groundY;
    public static String[] mapNames = new String[0];
    public static int[] villageMaps = new int[0];
    public static int[] townMaps = new int[0];
    public static int[] schoolMaps = new int[0];
}
