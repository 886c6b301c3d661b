// Stand-in for the game client's GameUi: party, map contents and tables as plain fields
package unnamed;

import java.util.Vector;

public final class GameUi
{
    private static GameUi instance;

    public static Vector partyMembers = new Vector();   // PartyMember, entry 0 = party head
    public static Vector groundItems = new Vector();    // MapMonster: items lying on the map
    public static Vector monsters = new Vector();       // Monster
    public static Vector npcs = new Vector();           // NpcInfo
    public static int actionMode;
    public static int[] combineCosts = new int[0];
    public static ItemSlot[] combineItems;
    public static long[] expTable = new long[0];
    public ItemSlot selectedItem;

    public static GameUi getInstance()
    {
        if (instance == null) instance = new GameUi();
        return instance;
    }

    public static void showInfo(String text) { PacketSender.record("GameUi.showInfo", text); }

    public final void openMenu(int menu, int a, int b) { PacketSender.record("GameUi.openMenu", menu, a, b); }

    // a character on the map by id, or null
    public static NpcInfo findNpc(int id)
    {
        for (int i = 0; i < npcs.size(); i++)
            if (((NpcInfo)npcs.elementAt(i)).id == id) return (NpcInfo)npcs.elementAt(i);
        return null;
    }
}
