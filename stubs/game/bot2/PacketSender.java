// Stand-in for the game client's PacketSender: records each request instead of sending it.
package game.bot2;

import java.util.Vector;

public final class PacketSender {

    /** Every request to the server or the screen, one line each, in order. */
    public static Vector calls = new Vector();
    private static PacketSender instance;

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

    public static PacketSender get() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    public final void upgradeSkill(int skillId, int points) {
        record("PacketSender.upgradeSkill", skillId, points);
    }

    public final void addEnergy(int group, int points) {
        record("PacketSender.addEnergy", group, points);
    }

    public final void useSkill(int kind, int group, int count) {
        record("PacketSender.useSkill", kind, group, count);
    }

    public final void useItem(int uid, int count) {
        record("PacketSender.useItem", uid, count);
    }

    public final void equipItem(int uid, int mode) {
        record("PacketSender.equipItem", uid, mode);
    }

    /**
     * Sends the uids of the batch.
     */
    public final void mergeItems(ItemSlot[] items) {
        StringBuffer uids = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                uids.append(uids.length() == 0 ? "" : ",").append(items[i].uid);
            }
        }
        record("PacketSender.mergeItems", uids);
    }

    public final void openPanel(int kind) {
        record("PacketSender.openPanel", kind);
    }

    public final void dropItem(int uid) {
        record("PacketSender.dropItem", uid);
    }

    public final void clearQueue() {
        record("PacketSender.clearQueue");
    }

    public final void pickMonster(int monsterId) {
        record("PacketSender.pickMonster", monsterId);
    }

    public final void createParty() {
        record("PacketSender.createParty");
    }

    public final void inviteMember(String name) {
        record("PacketSender.inviteMember", name);
    }

    public final void discardItem(int slotIndex, int uid) {
        record("PacketSender.discardItem", slotIndex, uid);
    }

    public final void moveToSafe() {
        record("PacketSender.moveToSafe");
    }

    public final void sendWhisper(String recipient, String message) {
        record("PacketSender.sendWhisper", recipient, message);
    }

    public final void attack(int enemyId) {
        record("PacketSender.attack", enemyId);
    }

    /**
     * Asks for another zone; the stand-in world changes it at once.
     */
    public final void changeZone(int zone) {
        record("PacketSender.changeZone", zone);
        MapState.zone = (byte) zone;
    }
}
