// Stand-in for the game client's PlayerState (the local character): plain fields
package unnamed;

import java.util.Vector;

public final class PlayerState
{
    public static PlayerState instance;

    // ── Settings ──
    public static boolean anyZone, autoRefresh, autoSkill, autoPotential, buyInTown, autoBuyPotion;
    public static boolean handleGear, combineStones, acceptLeaderCommands;
    public static boolean lootSpecial, lootGear, lootStones, lootMarked, lootEventItems, lootEnabled, followMode;
    public static int stoneLevel, potionLevel, lootGearLevel, lootStoneLevel, gearLevel;

    public int x, y, hp, id, level, skillPoints, potentialPoints, funds, yen;
    public String name;
    public long exp, expDebt, totalExp, xu, luong;
    public BuffInfo selectedSkill;
    public BuffInfo[] buffs = new BuffInfo[0];
    public Vector questEntries = new Vector();
    public ItemSlot[] items = new ItemSlot[0];
    public ItemSlot[] store = new ItemSlot[0];
    public Object storage;
    public StatusInfo status = new StatusInfo();
    public boolean paused, altPotential;

    public static PlayerState getInstance()
    {
        if (instance == null) instance = new PlayerState();
        return instance;
    }

    // the skill in a slot, or null
    public static BuffInfo getBuff(int slot)
    {
        BuffInfo[] buffs = getInstance().buffs;
        return slot >= 0 && slot < buffs.length ? buffs[slot] : null;
    }

    public static void saveSettings() { PacketSender.record("PlayerState.saveSettings"); }

    public final boolean usesAltPotential() { return altPotential; }

    public final int freeSlots() { return emptyCells(items); }

    public final int countToStore() { return emptyCells(store); }

    private static int emptyCells(ItemSlot[] cells)
    {
        int count = 0;
        for (int i = 0; i < cells.length; i++) if (cells[i] == null) count++;
        return count;
    }

    public final boolean hasItem(int itemId) { return findItem(itemId) != null; }

    public final ItemSlot findItem(int itemId)
    {
        for (int i = 0; i < items.length; i++)
            if (items[i] != null && items[i].template.id == itemId) return items[i];
        return null;
    }

    // moves at once (the stand-in world has no travel time)
    public final void moveTo(int x, int y)
    {
        PacketSender.record("PlayerState.moveTo", x, y);
        this.x = x; this.y = y;
    }
}
