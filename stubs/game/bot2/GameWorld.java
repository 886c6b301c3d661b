// Stand-in for the game client's game world: party, map contents and tables as plain fields.
package game.bot2;

import java.util.Vector;

public final class GameWorld {

    private static GameWorld instance;
    /** PartyMember, entry 0 is the party head. */
    public static Vector partyList = new Vector();
    /** MonsterEntry: items lying on the map. */
    public static Vector monsters = new Vector();
    /** Enemy: the mobs on the map. */
    public static Vector enemies = new Vector();
    /** PlayerState: other characters on the map. */
    public static Vector players = new Vector();
    public static int pendingAction;
    public static long[] mergeCost = new long[0];
    public static ItemSlot[] batch;
    public static long[] expTable = new long[0];
    public ItemSlot selectedItem;

    public static GameWorld uiState() {
        if (instance == null) {
            instance = new GameWorld();
        }
        return instance;
    }

    public static void showMessage(String text) {
        PacketSender.record("GameWorld.showMessage", text);
    }

    public final void setPanel(int panel, int a, int b) {
        PacketSender.record("GameWorld.setPanel", panel, a, b);
    }

    /**
     * A character on the map by id, or null.
     */
    public static PlayerState findPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            PlayerState other = (PlayerState) players.elementAt(i);
            if (other.playerId == id) {
                return other;
            }
        }
        return null;
    }
}
