// Stand-in for the game client's GameManager: party, map contents and tables as plain fields.
package app.bot;

import java.util.Vector;

public final class GameManager {

    private static GameManager instance;

    public static Vector party = new Vector();       // PlayerEntry, entry 0 = party head
    public static Vector mapObjects = new Vector();  // MobTarget: items lying on the map
    public static Vector mobs = new Vector();        // Mob
    public static Vector characters = new Vector();  // Player: other characters on the map
    public static int actionType;
    public static long[] mergeCost = new long[0];
    public static Item[] mergeSlots;
    public static long[] expTable = new long[0];

    public Item selectedItem;

    public static GameManager getInstance() {
        if (instance == null) instance = new GameManager();
        return instance;
    }

    public static void log(String text) {
        PacketSender.record("GameManager.log", text);
    }

    public final void showPanel(int panel, int a, int b) {
        PacketSender.record("GameManager.showPanel", panel, a, b);
    }

    /** A character on the map by id, or null. */
    public static Player findCharacter(int id) {
        for (int i = 0; i < characters.size(); i++) {
            final Player character = (Player) characters.elementAt(i);
            if (character.id == id) return character;
        }
        return null;
    }
}
