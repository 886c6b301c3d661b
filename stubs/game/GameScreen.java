// Stand-in for the game client's GameScreen: party, map contents and tables as plain fields.
package game;

import java.util.Vector;

public final class GameScreen {

    private static GameScreen instance;

    // PartyMember, entry 0 = party head
    public static Vector party;
    // GroundItem: items lying on the map
    public static Vector groundItems;
    public static Vector monsters;
    // GameCharacter: other characters on the map
    public static Vector characters;
    public static int menuType;
    public static int[] combineCosts;
    public static Item[] combineItems;
    public static long[] expTable;

    public Item selectedItem;

    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    public static void showMessage(String text) {
        Service.record("GameScreen.showMessage", text);
    }

    public final void openMenu(int menu, int a, int b) {
        Service.record("GameScreen.openMenu", menu, a, b);
    }

    /**
     * A character on the map by id, or null.
     */
    public static GameCharacter findCharacter(int id) {
        for (int i = 0; i < characters.size(); i++) {
            GameCharacter character = (GameCharacter) characters.elementAt(i);
            if (character.id == id) {
                return character;
            }
        }
        return null;
    }

    static {
        party = new Vector();
        groundItems = new Vector();
        monsters = new Vector();
        characters = new Vector();
        combineCosts = new int[0];
        expTable = new long[0];
    }
}
