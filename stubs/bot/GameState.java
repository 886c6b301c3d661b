// Stand-in for the game client's GameState: party, map contents and tables as plain fields.
package bot;

import java.util.Vector;

/**
 * Party, ground items, mobs and characters are plain static vectors that callers fill directly.
 * findCharacter scans characters in order, and the first match wins.
 */
public final class GameState {
    private static GameState instance;
    public static Vector party = new Vector();
    public static Vector groundItems = new Vector();
    public static Vector mobs = new Vector();
    public static Vector characters = new Vector();
    public static int selectMode;
    public static int[] refineCost = new int[0];
    public static Monster[] refineItems;
    public static long[] expTable = new long[0];
    public Monster selectedItem;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    public static void addInfo(String text) {
        PacketSender.record("GameState.addInfo", text);
    }

    public final void openMenu(int menu, int a, int b) {
        PacketSender.record("GameState.openMenu", menu, a, b);
    }

    /**
     * A character on the map by id, or null.
     */
    public static Player findCharacter(int charId) {
        for (int i = 0; i < characters.size(); ++i) {
            Player character = (Player) characters.elementAt(i);
            if (character.charId == charId) {
                return character;
            }
        }
        return null;
    }
}
