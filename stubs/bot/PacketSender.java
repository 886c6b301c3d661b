// Stand-in for the game client's PacketSender: records each request instead of sending it.
package bot;

import java.util.Vector;

/**
 * Each request method turns its arguments into one space-separated line through record. Only
 * changeZone also changes game state, by setting MapData.zoneId to the requested zone cast to a
 * byte; every other method leaves all fields as they were.
 */
public final class PacketSender {
    public static Vector calls = new Vector();
    private static PacketSender instance;

    /**
     * Prints and records one request line: the name, then each argument. Every request to the
     * server or the screen goes through here, in order.
     */
    public static void record(String name, Object... args) {
        StringBuffer line = new StringBuffer(name);
        for (int i = 0; i < args.length; ++i) {
            line.append(' ').append(args[i]);
        }
        System.out.println(line);
        calls.addElement(line.toString());
    }

    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    public final void addSkillPoints(int skillId, int points) {
        record("PacketSender.addSkillPoints", skillId, points);
    }

    public final void addPotential(int stat, int points) {
        record("PacketSender.addPotential", stat, points);
    }

    public final void buyItem(int shop, int entry, int count) {
        record("PacketSender.buyItem", shop, entry, count);
    }

    public final void upgradeItem(int index, int count) {
        record("PacketSender.upgradeItem", index, count);
    }

    public final void useItem(int index, int mode) {
        record("PacketSender.useItem", index, mode);
    }

    public final void openBox(int kind) {
        record("PacketSender.openBox", kind);
    }

    public final void storeItem(int index) {
        record("PacketSender.storeItem", index);
    }

    public final void requestBag() {
        record("PacketSender.requestBag");
    }

    public final void pickItem(int id) {
        record("PacketSender.pickItem", id);
    }

    public final void createParty() {
        record("PacketSender.createParty");
    }

    public final void inviteToParty(String name) {
        record("PacketSender.inviteToParty", name);
    }

    public final void requestItemDetail(int typeId, int index) {
        record("PacketSender.requestItemDetail", typeId, index);
    }

    public final void openNpc() {
        record("PacketSender.openNpc");
    }

    public final void sendChat(String receiver, String text) {
        record("PacketSender.sendChat", receiver, text);
    }

    public final void attack(int mobId) {
        record("PacketSender.attack", mobId);
    }

    /**
     * Sends the bag indexes of the batch.
     */
    public final void mergeItems(Monster[] items) {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                // Null entries are skipped and the remaining indexes are joined with commas, so
                // items with indexes 2, null and 7 give "2,7".
                indexes.append(indexes.length() == 0 ? "" : ",").append(items[i].index);
            }
        }
        record("PacketSender.mergeItems", indexes);
    }

    /**
     * Asks for another zone; the stand-in world changes it at once.
     */
    public final void changeZone(int zoneId) {
        record("PacketSender.changeZone", zoneId);
        MapData.zoneId = (byte) zoneId;
    }
}
