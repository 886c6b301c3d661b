// Stand-in for the game client's Service: records each request instead of sending it.
package game;

import java.util.Vector;

public final class Service {

    // Every request to the server or the screen, one line each, in order
    public static Vector calls;

    private static Service instance;

    /**
     * Prints and records one request line: the name, then each argument.
     */
    public static void record(String name, Object... args) {
        StringBuffer line = new StringBuffer(name);
        for (int i = 0; i < args.length; i++) {
            line.append(' ').append(args[i]);
        }
        System.out.println(line);
        calls.addElement(line.toString());
    }

    public static Service getInstance() {
        if (instance == null) {
            instance = new Service();
        }
        return instance;
    }

    public final void addSkillPoints(int skillId, int points) {
        record("Service.addSkillPoints", skillId, points);
    }

    public final void addPotential(int stat, int points) {
        record("Service.addPotential", stat, points);
    }

    public final void buyItem(int shop, int entry, int count) {
        record("Service.buyItem", shop, entry, count);
    }

    public final void sellItem(int index, int count) {
        record("Service.sellItem", index, count);
    }

    public final void useItem(int index, int count) {
        record("Service.useItem", index, count);
    }

    /**
     * Sends the bag indexes of the batch.
     */
    public final void combineItems(Item[] items) {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                indexes.append(indexes.length() == 0 ? "" : ",").append(items[i].index);
            }
        }
        record("Service.combineItems", indexes);
    }

    public final void requestBox(int kind) {
        record("Service.requestBox", kind);
    }

    public final void storeItem(int index) {
        record("Service.storeItem", index);
    }

    public final void requestUpdate() {
        record("Service.requestUpdate");
    }

    public final void pickItem(int id) {
        record("Service.pickItem", id);
    }

    public final void createParty() {
        record("Service.createParty");
    }

    public final void inviteToParty(String name) {
        record("Service.inviteToParty", name);
    }

    public final void requestItemInfo(int location, int index) {
        record("Service.requestItemInfo", location, index);
    }

    public final void talkToNpc() {
        record("Service.talkToNpc");
    }

    public final void sendPrivateMessage(String to, String text) {
        record("Service.sendPrivateMessage", to, text);
    }

    public final void attackMonster(int id) {
        record("Service.attackMonster", id);
    }

    /**
     * Asks for another zone; the stand-in world changes it at once.
     */
    public final void changeZone(int zoneId) {
        record("Service.changeZone", zoneId);
        GameMap.zoneId = (byte) zoneId;
    }

    static {
        calls = new Vector();
    }
}
