// Stand-in for the game client's PacketSender: records each request instead of sending it.
package h;

import java.util.Vector;

public final class PacketSender {
    /**
     * Every request to the server or the screen, one line each, in order.
     */
    public static Vector calls = new Vector();
    private static PacketSender instance;
    
    /**
     * Prints and records one request line: the name, then each argument.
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
        if (instance == null) instance = new PacketSender();
        return instance;
    }
    
    public final void addSkillPoint(int skillId, int points) { record("PacketSender.addSkillPoint", skillId, points); }
    
    public final void addPotential(int type, int points) { record("PacketSender.addPotential", type, points); }
    
    public final void buyItem(int shop, int kind, int count) { record("PacketSender.buyItem", shop, kind, count); }
    
    public final void sellItem(int index, int count) { record("PacketSender.sellItem", index, count); }
    
    public final void useItem(int index, int count) { record("PacketSender.useItem", index, count); }
    
    public final void openBox(int kind) { record("PacketSender.openBox", kind); }
    
    public final void storeItem(int index) { record("PacketSender.storeItem", index); }
    
    public final void refreshBag() { record("PacketSender.refreshBag"); }
    
    public final void pickItem(int id) { record("PacketSender.pickItem", id); }
    
    public final void createParty() { record("PacketSender.createParty"); }
    
    public final void inviteParty(String name) { record("PacketSender.inviteParty", name); }
    
    public final void requestItemInfo(int containerType, int index) { record("PacketSender.requestItemInfo", containerType, index); }
    
    public final void openNpcMenu() { record("PacketSender.openNpcMenu"); }
    
    public final void sendPrivateChat(String target, String text) { record("PacketSender.sendPrivateChat", target, text); }
    
    public final void attackMonster(int id) { record("PacketSender.attackMonster", id); }
    
    /**
     * Sends the bag indexes of the batch.
     */
    public final void mergeItems(InventoryItem[] items) {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) indexes.append(indexes.length() == 0 ? "" : ",").append(items[i].index);
        }
        record("PacketSender.mergeItems", indexes);
    }
    
    /**
     * Asks for another zone; the stand-in world changes it at once.
     */
    public final void changeZone(int zone) {
        record("PacketSender.changeZone", zone);
        Config.zone = (byte) zone;
    }
}
