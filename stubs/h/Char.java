// Stand-in for the game client's character (the local one and others on the map): plain fields.
package h;

import java.util.Vector;

public final class Char {
    public static Char instance;
    public static boolean anyZone;
    public static int stoneLevel;
    public static boolean autoReturn;
    public static boolean autoSkillPoints;
    public static boolean autoPotential;
    public static boolean autoGoShop;
    public static boolean autoBuyItem;
    public static int buyItemLevel;
    public static boolean autoEquip;
    public static boolean craftStone;
    public static boolean pickMoney;
    public static boolean pickPotions;
    public static int potionMinLevel;
    public static boolean pickStones;
    public static int stoneMinId;
    public static int equipMinLevel;
    public static boolean pickSpecial;
    public static boolean pickEvent;
    public static boolean autoPickAll;
    public static boolean followMode;
    public static boolean remoteControl;
    public int x;
    public int y;
    public int hp;
    public String name;
    public int charId;
    public int level;
    public int skillPoints;
    public int potentialPoints;
    public int stage;
    public int yen;
    public long xu;
    public long luong;
    public long exp;
    public long expDown;
    public long totalExp;
    public ItemTemplate selectedSkill;
    /**
     * The learned skills by slot.
     */
    public ItemTemplate[] equipped = new ItemTemplate[0];
    public Vector effects = new Vector();
    public InventoryItem[] items = new InventoryItem[0];
    public InventoryItem[] storage = new InventoryItem[0];
    public Object box;
    public ClassInfo classInfo = new ClassInfo();
    public boolean spirit;
    public boolean suspended;
    
    public static Char getInstance() {
        if (instance == null) instance = new Char();
        return instance;
    }
    
    /**
     * The skill in a slot, or null.
     */
    public static ItemTemplate getEquipped(int slot) {
        ItemTemplate[] skills = getInstance().equipped;
        return slot >= 0 && slot < skills.length ? skills[slot] : null;
    }
    
    public static void saveSettings() {
        PacketSender.record("Char.saveSettings");
    }
    
    public final boolean prefersSpirit() {
        return spirit;
    }
    
    public final int freeSlots() {
        return emptyCells(items);
    }
    
    public final int sellCount() {
        return emptyCells(storage);
    }
    
    private static int emptyCells(InventoryItem[] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i] == null) count++;
        }
        return count;
    }
    
    public final boolean hasItem(int id) {
        return findItem(id) != null;
    }
    
    public final InventoryItem findItem(int id) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].template.id == id) return items[i];
        }
        return null;
    }
    
    /**
     * Moves at once (the stand-in world has no travel time).
     */
    public final void moveTo(int x, int y) {
        PacketSender.record("Char.moveTo", x, y);
        this.x = x;
        this.y = y;
    }
}
