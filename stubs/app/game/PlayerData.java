// Stand-in for the game client's PlayerData (the local player and other characters): plain fields.
package app.game;

import java.util.Vector;

/**
 * Settings are static and shared, while position, stats and bag belong to each object. The static
 * getBuff reads only the getInstance object. moveTo and saveSettings log through PacketSender; the
 * other methods only read fields.
 */
public final class PlayerData
{
    public static PlayerData getInstance()
    {
        if (instance == null)
        {
            instance = new PlayerData();
        }
        return instance;
    }

    /**
     * The skill in a slot, or null.
     */
    public static Buff getBuff(int index)
    {
        Buff[] buffs = getInstance().buffs;
        // An index outside the buffs array gives null instead of throwing.
        return index >= 0 && index < buffs.length ? buffs[index] : null;
    }

    public static void saveSettings()
    {
        PacketSender.record("PlayerData.saveSettings");
    }

    public final boolean isMagicClass()
    {
        return magicClass;
    }

    public final int freeSlots()
    {
        return emptyCells(bag);
    }

    public final int storageFreeSlots()
    {
        return emptyCells(storageSlots);
    }

    private static int emptyCells(SkillSlot[] cells)
    {
        int count = 0;
        for (int i = 0; i < cells.length; i++)
        {
            if (cells[i] == null)
            {
                count++;
            }
        }
        return count;
    }

    public final boolean hasItem(int itemId)
    {
        return findItem(itemId) != null;
    }

    public final SkillSlot findItem(int itemId)
    {
        for (int i = 0; i < bag.length; i++)
        {
            if (bag[i] != null && bag[i].info.id == itemId)
            {
                return bag[i];
            }
        }
        return null;
    }

    /**
     * Moves at once (the stand-in world has no travel time).
     */
    public final void moveTo(int x, int y)
    {
        PacketSender.record("PlayerData.moveTo", x, y);
        this.x = x;
        this.y = y;
    }

    public static PlayerData instance;
    // Settings
    public static boolean anyZone, autoRefresh, autoAddSkill, autoAddPotential, returnToBuy, autoBuyStone;
    public static int buyStoneLevel, refineLevel;
    public static boolean autoSellEquip, refineStone;
    public static boolean pickMoney, pickPotion, pickStone, pickSpecial, pickEvent;
    public static int potionMinLevel, stoneMinLevel, equipMinLevel;
    public static boolean autoPickup, manualMode, followLeader;

    public int x, y, hp, id, level, skillPoints, potentialPoints, stage, yen, xu, luong;
    public String name;
    public long exp, expDebt, totalExp;
    public Buff selectedSkill;
    public Buff[] buffs = new Buff[0];
    public Vector quests = new Vector();
    public SkillSlot[] bag = new SkillSlot[0];
    public SkillSlot[] storageSlots = new SkillSlot[0];
    public Object storage;
    public boolean suspended, magicClass;
    public Mission mission = new Mission();
}
