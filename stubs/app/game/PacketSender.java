// Stand-in for the game client's PacketSender: records each request instead of sending it.
package app.game;

import java.util.Vector;

/**
 * Each request method turns its arguments into one space-separated line through record. Only
 * changeZone also changes game state, by setting GameState.zoneId to the requested zone cast to a
 * byte; every other method leaves all fields as they were.
 */
public final class PacketSender
{
    /**
     * Prints and records one request line: the name, then each argument.
     */
    public static void record(String name, Object... args)
    {
        StringBuffer line = new StringBuffer(name);
        for (int i = 0; i < args.length; i++)
        {
            line.append(' ').append(args[i]);
        }
        System.out.println(line);
        calls.addElement(line.toString());
    }

    public static PacketSender getInstance()
    {
        if (instance == null)
        {
            instance = new PacketSender();
        }
        return instance;
    }

    public final void addSkillPoint(int skillId, int count)
    {
        record("PacketSender.addSkillPoint", skillId, count);
    }

    public final void addPotential(int stat, int points)
    {
        record("PacketSender.addPotential", stat, points);
    }

    public final void buyItem(int a, int b, int count)
    {
        record("PacketSender.buyItem", a, b, count);
    }

    public final void sellItem(int index, int n)
    {
        record("PacketSender.sellItem", index, n);
    }

    public final void useItem(int index, int n)
    {
        record("PacketSender.useItem", index, n);
    }

    public final void openStorage(int n)
    {
        record("PacketSender.openStorage", n);
    }

    public final void storeItem(int index)
    {
        record("PacketSender.storeItem", index);
    }

    public final void requestBag()
    {
        record("PacketSender.requestBag");
    }

    public final void pickItem(int id)
    {
        record("PacketSender.pickItem", id);
    }

    public final void createParty()
    {
        record("PacketSender.createParty");
    }

    public final void inviteParty(String name)
    {
        record("PacketSender.inviteParty", name);
    }

    public final void requestItemInfo(int container, int index)
    {
        record("PacketSender.requestItemInfo", container, index);
    }

    public final void returnHome()
    {
        record("PacketSender.returnHome");
    }

    public final void chat(String to, String text)
    {
        record("PacketSender.chat", to, text);
    }

    public final void attack(int monsterId)
    {
        record("PacketSender.attack", monsterId);
    }

    /**
     * Sends the bag indexes of the batch.
     */
    public final void mergeItems(SkillSlot[] slots)
    {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
            {
                // Null cells are skipped and the remaining indexes are joined with commas, so
                // cells holding indexes 3, null and 5 give "3,5".
                indexes.append(indexes.length() == 0 ? "" : ",").append(slots[i].index);
            }
        }
        record("PacketSender.mergeItems", indexes);
    }

    /**
     * Asks for another zone; the stand-in world changes it at once.
     */
    public final void changeZone(int zoneId)
    {
        record("PacketSender.changeZone", zoneId);
        GameState.zoneId = (byte) zoneId;
    }

    /**
     * Every request to the server or the screen, one line each, in order.
     */
    public static Vector calls = new Vector();
    private static PacketSender instance;
}
