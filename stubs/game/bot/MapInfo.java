// Stand-in for the game client's MapInfo: the current map and area, map kinds looked up in id arrays.
package game.bot;

public final class MapInfo {

    public static int mapId;
    public static byte area;
    public static boolean mapBusy;
    public static int baseY;
    public static String mapNames[] = new String[0];
    public static int bossMaps[] = new int[0];
    public static int pvpMaps[] = new int[0];
    public static int dungeonMaps[] = new int[0];

    public static boolean isBossMap(int i)
    {
        return contains(bossMaps, i);
    }

    public static boolean isPvpMap(int i)
    {
        return contains(pvpMaps, i);
    }

    public static boolean isDungeonMap(int i)
    {
        return contains(dungeonMaps, i);
    }

    private static boolean contains(int ai[], int i)
    {
        for (int j = 0; j < ai.length; j++)
        {
            if (ai[j] == i)
            {
                return true;
            }
        }

        return false;
    }

    public static void switchMode(int i)
    {
        ServerSender.record("MapInfo.switchMode", new Object[] {i});
        mapId = i;
    }

    public static void goTo(int i)
    {
        ServerSender.record("MapInfo.goTo", new Object[] {i});
        mapId = i;
    }
}
