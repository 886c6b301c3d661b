// Stand-in for the game client's GameWorld: party, map contents and tables as plain fields.
package bot2;

import java.util.Vector;

public final class GameWorld {
    private static GameWorld instance;
    public static Vector party = new Vector();
    public static Vector groundItems = new Vector();
    public static Vector monsters = new Vector();
    public static Vector characters = new Vector();
    public static long[] expTable = new long[0];
    public static long[] mergeCost = new long[0];
    public static Unit[] mergeItems;
    public static int selectMode;
    public Unit selectedItem;

    public static GameWorld getInstance() {
        if (instance == null) instance = new GameWorld();
        return instance;
    }

    public static void showMessage(String text) { PacketSender.record("GameWorld.showMessage", text); }

    public final void openPanel(int panel, int a, int b) { PacketSender.record("GameWorld.openPanel", panel, a, b); }

    public static Player findCharacter(int id) {
        for (int i = 0; i < characters.size(); i++) {
            Player p = (Player) characters.elementAt(i);
            if (p.id == id) return p;
        }
        return null;
    }
}
