// Stand-in for the game client's PacketSender: records each request instead of sending it.
package bot2;

import java.util.Vector;

public final class PacketSender {
    public static Vector calls = new Vector();
    private static PacketSender instance;

    // Prints and records one request line: the name, then each argument.
    public static void record(String name, Object... args) {
        StringBuffer line = new StringBuffer(name);
        for (int i = 0; i < args.length; i++) line.append(' ').append(args[i]);
        System.out.println(line);
        calls.addElement(line.toString());
    }

    public static PacketSender getInstance() {
        if (instance == null) instance = new PacketSender();
        return instance;
    }

    public final void addSkillPoints(int skillId, int points) { record("PacketSender.addSkillPoints", skillId, points); }
    public final void addPotential(int stat, int points) { record("PacketSender.addPotential", stat, points); }
    public final void buyItem(int kind, int group, int qty) { record("PacketSender.buyItem", kind, group, qty); }
    public final void useItem(int index, int qty) { record("PacketSender.useItem", index, qty); }
    public final void applyItem(int index, int n) { record("PacketSender.applyItem", index, n); }
    public final void openBox(int kind) { record("PacketSender.openBox", kind); }
    public final void sellItem(int index) { record("PacketSender.sellItem", index); }
    public final void refreshBag() { record("PacketSender.refreshBag"); }
    public final void pickItem(int id) { record("PacketSender.pickItem", id); }
    public final void createParty() { record("PacketSender.createParty"); }
    public final void inviteToParty(String name) { record("PacketSender.inviteToParty", name); }
    public final void requestItemInfo(int kind, int index) { record("PacketSender.requestItemInfo", kind, index); }
    public final void openNpcMenu() { record("PacketSender.openNpcMenu"); }
    public final void sendPrivateChat(String receiver, String msg) { record("PacketSender.sendPrivateChat", receiver, msg); }
    public final void attackMonster(int id) { record("PacketSender.attackMonster", id); }

    // Sends the bag indexes of the batch.
    public final void mergeItems(Unit[] items) {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; i++)
            if (items[i] != null) indexes.append(indexes.length() == 0 ? "" : ",").append(items[i].index);
        record("PacketSender.mergeItems", indexes);
    }

    // The stand-in world changes zone at once.
    public final void changeZone(int zone) {
        record("PacketSender.changeZone", zone);
        GameSettings.zone = (byte) zone;
    }
}
