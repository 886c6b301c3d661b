// Stand-in for the game client's ServerSender: records each request instead of sending it.
package game.bot;

import java.util.Vector;

public final class ServerSender {

    public static Vector calls = new Vector();
    private static ServerSender instance;

    public static void record(String s, Object aobj[])
    {
        StringBuffer stringbuffer = new StringBuffer(s);
        for (int i = 0; i < aobj.length; i++)
        {
            stringbuffer.append(' ').append(aobj[i]);
        }

        System.out.println(stringbuffer);
        calls.addElement(stringbuffer.toString());
    }

    public static void record(String s)
    {
        record(s, new Object[0]);
    }

    public static ServerSender get()
    {
        if (instance == null)
        {
            instance = new ServerSender();
        }
        return instance;
    }

    public final void addSkillPoint(int i, int j)
    {
        record("ServerSender.addSkillPoint", new Object[] {i, j});
    }

    public final void addPotential(int i, int j)
    {
        record("ServerSender.addPotential", new Object[] {i, j});
    }

    public final void buyItem(int i, int j, int k)
    {
        record("ServerSender.buyItem", new Object[] {i, j, k});
    }

    public final void sellItem(int i, int j)
    {
        record("ServerSender.sellItem", new Object[] {i, j});
    }

    public final void useItem(int i, int j)
    {
        record("ServerSender.useItem", new Object[] {i, j});
    }

    public final void combineItems(Unit aunit[])
    {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < aunit.length; i++)
        {
            if (aunit[i] != null)
            {
                stringbuffer.append(stringbuffer.length() == 0 ? "" : ",").append(aunit[i].index);
            }
        }

        record("ServerSender.combineItems", new Object[] {stringbuffer});
    }

    public final void requestEquipment(int i)
    {
        record("ServerSender.requestEquipment", new Object[] {i});
    }

    public final void refineItem(int i)
    {
        record("ServerSender.refineItem", new Object[] {i});
    }

    public final void requestInventory()
    {
        record("ServerSender.requestInventory");
    }

    public final void pickUpItem(int i)
    {
        record("ServerSender.pickUpItem", new Object[] {i});
    }

    public final void createParty()
    {
        record("ServerSender.createParty");
    }

    public final void inviteToParty(String s)
    {
        record("ServerSender.inviteToParty", new Object[] {s});
    }

    public final void requestItemInfo(int i, int j)
    {
        record("ServerSender.requestItemInfo", new Object[] {i, j});
    }

    public final void confirmPosition()
    {
        record("ServerSender.confirmPosition");
    }

    public final void chatTo(String s, String s1)
    {
        record("ServerSender.chatTo", new Object[] {s, s1});
    }

    public final void attack(int i)
    {
        record("ServerSender.attack", new Object[] {i});
    }

    public final void changeArea(int i)
    {
        record("ServerSender.changeArea", new Object[] {i});
        MapInfo.area = (byte)i;
    }
}
