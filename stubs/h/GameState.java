// Stand-in for the game client's GameState: party, map contents and tables as plain fields.
package h;

import java.util.Vector;

public final class GameState {
    private static GameState instance;
    /**
     * GroupMember entries; entry 0 is the party head.
     */
    public static Vector party = new Vector();
    /**
     * MonsterEntry: items lying on the map.
     */
    public static Vector groundItems = new Vector();
    public static Vector monsters = new Vector();
    /**
     * Char: other characters on the map.
     */
    public static Vector characters = new Vector();
    public static int actionType;
    public static int[] mergeCosts = new int[0];
    public static InventoryItem[] mergeItems;
    public static long[] expTable = new long[0];
    public InventoryItem selectedItem;
    
    public static GameState getInstance() {
        if (instance == null) instance = new GameState();
        return instance;
    }
    
    public static void log(String text) {
        PacketSender.record("GameState.log", text);
    }
    
    public final void openPanel(int panel, int a, int b) {
        PacketSender.record("GameState.openPanel", panel, a, b);
    }
    
    /**
     * A character on the map by id, or null.
     */
    public static Char findNpc(int id) {
        for (int i = 0; i < characters.size(); ++i) {
            Char c = (Char) characters.elementAt(i);
            if (c.charId == id) return c;
        }
        return null;
    }
}
