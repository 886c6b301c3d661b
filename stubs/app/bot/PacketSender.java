// Stand-in for the game client's PacketSender: records each request instead of sending it.
package app.bot;

import java.util.Vector;

public final class PacketSender {

    /** Every request to the server or the screen, one line each, in order. */
    public static final Vector calls = new Vector();
    private static PacketSender instance;

    /** Prints and records one request line: the name, then each argument. */
    public static void record(String name, Object... args) {
        final StringBuffer line = new StringBuffer(name);
        for (int i = 0; i < args.length; i++) {
            line.append(' ').append(args[i]);
        }
        System.out.println(line);
        calls.addElement(line.toString());
    }

    public static PacketSender getInstance() {
        if (instance == null) instance = new PacketSender();
        return instance;
    }

    public final void addSkillPoints(int skillId, int points) { record("PacketSender.addSkillPoints", skillId, points); }
    public final void addPotential(int group, int points) { record("PacketSender.addPotential", group, points); }
    public final void requestItem(int kind, int group, int count) { record("PacketSender.requestItem", kind, group, count); }
    public final void sellItem(int index, int n) { record("PacketSender.sellItem", index, n); }
    public final void useItem(int index, int n) { record("PacketSender.useItem", index, n); }
    public final void summon(int kind) { record("PacketSender.summon", kind); }
    public final void storeItem(int index) { record("PacketSender.storeItem", index); }
    public final void closePanel() { record("PacketSender.closePanel"); }
    public final void pickUp(int id) { record("PacketSender.pickUp", id); }
    public final void createParty() { record("PacketSender.createParty"); }
    public final void inviteToParty(String name) { record("PacketSender.inviteToParty", name); }
    public final void requestItemInfo(int source, int index) { record("PacketSender.requestItemInfo", source, index); }
    public final void interact() { record("PacketSender.interact"); }
    public final void sendChat(String to, String text) { record("PacketSender.sendChat", to, text); }
    public final void attack(int mobId) { record("PacketSender.attack", mobId); }

    /** Sends the slot indexes of the batch. */
    public final void mergeItems(Item[] items) {
        final StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) indexes.append(indexes.length() == 0 ? "" : ",").append(items[i].index);
        }
        record("PacketSender.mergeItems", indexes);
    }

    /** Asks for another zone; the stand-in world changes it at once. */
    public final void changeZone(int zone) {
        record("PacketSender.changeZone", zone);
        WorldMap.zone = (byte) zone;
    }
}
