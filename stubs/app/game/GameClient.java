// Stand-in for the game client's GameClient: party, map contents and tables as plain fields.
package app.game;

import java.util.Vector;

public final class GameClient
{
    public static GameClient getInstance()
    {
        if (instance == null)
        {
            instance = new GameClient();
        }
        return instance;
    }

    public static void showInfo(String msg)
    {
        PacketSender.record("GameClient.showInfo", msg);
    }

    public final void openTab(int a, int b, int c)
    {
        PacketSender.record("GameClient.openTab", a, b, c);
    }

    /**
     * A character on the map by id, or null.
     */
    public static PlayerData findCharacter(int id)
    {
        for (int i = 0; i < characters.size(); i++)
        {
            PlayerData character = (PlayerData) characters.elementAt(i);
            if (character.id == id)
            {
                return character;
            }
        }
        return null;
    }

    private static GameClient instance;
    /**
     * PartyMember, entry 0 = party head.
     */
    public static Vector partyList = new Vector();
    /**
     * MapObject: items lying on the map.
     */
    public static Vector mapItems = new Vector();
    public static Vector monsters = new Vector();
    /**
     * PlayerData: other characters on the map.
     */
    public static Vector characters = new Vector();
    public static int selectMode;
    public static int[] refineCost = new int[0];
    public static SkillSlot[] mergeSlots;
    public static long[] levelExp = new long[0];
    public SkillSlot selectedItem;
}
