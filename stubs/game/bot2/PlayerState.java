// Stand-in for the game client's player state (local player and other characters): plain fields.
package game.bot2;

import java.util.Vector;

public final class PlayerState {

    public static PlayerState instance;
    // Settings
    public static boolean anyZone;
    public static boolean refreshOnMap;
    public static boolean skillPointsOn;
    public static boolean energyOn;
    public static boolean autoSkillOn;
    public static boolean skillUpOn;
    public static int watchKind;
    public static int stoneTier;
    public static boolean grabItems;
    public static boolean smashStones;
    public static boolean pickDrop;
    public static boolean pickEquip;
    public static int minEquipLevel;
    public static boolean pickSpecial;
    public static int minTier;
    public static int minStars;
    public static boolean pickMisc;
    public static boolean pickEvent;
    public static boolean autoSpend;
    public static boolean noTrade;
    public static boolean followOn;
    public int posX;
    public int posY;
    public int hp;
    public int playerId;
    public String playerName;
    public int level;
    public int skillPoints;
    public int energy;
    public int stamina;
    public int yen;
    public long xu;
    public long luong;
    public long exp;
    public long expGain;
    public long expTotal;
    public ItemRef lastSkill;
    public ItemRef[] skills = new ItemRef[0];
    public Vector queue = new Vector();
    public ItemSlot[] bag = new ItemSlot[0];
    public ItemSlot[] storage = new ItemSlot[0];
    public Object pendingItem;
    public boolean paused;
    public boolean bonus;
    public Stance stance = new Stance();

    public static PlayerState current() {
        if (instance == null) {
            instance = new PlayerState();
        }
        return instance;
    }

    /**
     * The skill in a slot, or null.
     */
    public static ItemRef getEquipped(int slot) {
        ItemRef[] list = current().skills;
        return slot >= 0 && slot < list.length ? list[slot] : null;
    }

    public static void saveState() {
        PacketSender.record("PlayerState.saveState");
    }

    public final boolean hasBonus() {
        return bonus;
    }

    /**
     * Free bag slots, despite the name.
     */
    public final int countFilled() {
        return emptyCells(bag);
    }

    /**
     * Free storage slots.
     */
    public final int countAvailable() {
        return emptyCells(storage);
    }

    private static int emptyCells(ItemSlot[] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                count++;
            }
        }
        return count;
    }

    public final boolean hasItem(int itemId) {
        return findItem(itemId) != null;
    }

    public final ItemSlot findItem(int itemId) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template.id == itemId) {
                return bag[i];
            }
        }
        return null;
    }

    /**
     * Moves at once (the stand-in world has no travel time).
     */
    public final void moveTo(int x, int y) {
        PacketSender.record("PlayerState.moveTo", x, y);
        posX = x;
        posY = y;
    }
}
