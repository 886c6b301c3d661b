// Stand-in for the game client's PacketSender: records each request instead of sending it
package unnamed;

import java.util.Vector;

public final class PacketSender
{
    public static final Vector calls = new Vector();   // every request to the server or the screen, in order
    private static PacketSender instance;

    // prints and records one line: the name, then each argument
    public static void record(String name, Object... args)
    {
        StringBuffer line = new StringBuffer(name);
        for (int i = 0; i < args.length; i++) line.append(' ').append(args[i]);
        System.out.println(line);
        calls.addElement(line.toString());
    }

    public static PacketSender getInstance()
    {
        if (instance == null) instance = new PacketSender();
        return instance;
    }

    public final void addSkillPoints(int skillId, int points) { record("PacketSender.addSkillPoints", skillId, points); }
    public final void addPotential(int group, int points)     { record("PacketSender.addPotential", group, points); }
    public final void buyItem(int kind, int group, int count) { record("PacketSender.buyItem", kind, group, count); }
    public final void sellItem(int index, int count)          { record("PacketSender.sellItem", index, count); }
    public final void useItem(int index, int mode)            { record("PacketSender.useItem", index, mode); }
    public final void openStorage(int kind)                   { record("PacketSender.openStorage", kind); }
    public final void storeItem(int index)                    { record("PacketSender.storeItem", index); }
    public final void finishShopping()                        { record("PacketSender.finishShopping"); }
    public final void pickUp(int id)                          { record("PacketSender.pickUp", id); }
    public final void createParty()                           { record("PacketSender.createParty"); }
    public final void inviteToParty(String name)              { record("PacketSender.inviteToParty", name); }
    public final void requestItemInfo(int serverId, int index) { record("PacketSender.requestItemInfo", serverId, index); }
    public final void requestReturn()                         { record("PacketSender.requestReturn"); }
    public final void sendPrivateMessage(String to, String text) { record("PacketSender.sendPrivateMessage", to, text); }
    public final void attack(int mobId)                       { record("PacketSender.attack", mobId); }

    // sends the slot indexes of the batch
    public final void combineItems(ItemSlot[] items)
    {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; i++)
            if (items[i] != null) indexes.append(indexes.length() == 0 ? "" : ",").append(items[i].index);
        record("PacketSender.combineItems", indexes);
    }

    // asks for another zone; the stand-in world changes it at once
    public final void changeZone(int zone)
    {
        record("PacketSender.changeZone", zone);
        GameContext.zone = (byte)zone;
    }
}
