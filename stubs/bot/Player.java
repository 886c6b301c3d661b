// Stand-in for the game client's Player (the local player and other characters): plain fields.
package bot;

import java.util.Vector;

/**
 * Settings are static and shared, while position, stats, bag and storage belong to each object.
 * The static findSkillEntry reads only the getInstance object. moveTo and saveSettings log through
 * PacketSender; the other methods only read fields.
 */
public final class Player {
    public static Player instance;
    public static boolean anyZone;
    public static boolean followLeader;
    public static boolean autoSkill;
    public static boolean autoPotential;
    public static boolean buyReturn;
    public static boolean autoBuy;
    public static int buyLevel;
    public static boolean autoUpgrade;
    public static boolean refineStones;
    public static int stoneLevel;
    public static boolean pickPotions;
    public static boolean pickJewelry;
    public static int jewelryMinLevel;
    public static boolean pickStones;
    public static int stoneMinLevel;
    public static int upgradeMinLevel;
    public static boolean pickRare;
    public static boolean pickEventItems;
    public static boolean autoCollect;
    public static boolean useWaypoints;
    public static boolean obeyLeader;
    public String name;
    public int charId;
    public int x;
    public int y;
    public int hp;
    public int level;
    public int skillPoints;
    public int potentialPoints;
    public int vipLevel;
    public int yen;
    public int xu;
    public int luong;
    public long exp;
    public long expDebt;
    public long totalExp;
    public SkillEntry activeSkill;
    public SkillEntry[] skills = new SkillEntry[0];
    public Vector equipment = new Vector();
    public Monster[] bag = new Monster[0];
    public Monster[] storage = new Monster[0];
    public Object box;
    public Faction faction = new Faction();
    public boolean caster;
    public boolean suspended;

    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    // The skill in a slot, or null
    public static SkillEntry findSkillEntry(int slot) {
        SkillEntry[] skills = getInstance().skills;
        // A slot outside the skills array gives null instead of throwing.
        return slot >= 0 && slot < skills.length ? skills[slot] : null;
    }

    public static void saveSettings() {
        PacketSender.record("Player.saveSettings");
    }

    public final boolean isCasterClass() {
        return caster;
    }

    public final int freeBagSlots() {
        return emptyCells(bag);
    }

    public final int freeBoxSlots() {
        return emptyCells(storage);
    }

    private static int emptyCells(Monster[] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i] == null) {
                ++count;
            }
        }
        return count;
    }

    public final boolean hasItem(int templateId) {
        return findItem(templateId) != null;
    }

    public final Monster findItem(int templateId) {
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != null && bag[i].template.id == templateId) {
                return bag[i];
            }
        }
        return null;
    }

    /**
     * Moves at once (the stand-in world has no travel time).
     */
    public final void moveTo(int x, int y) {
        PacketSender.record("Player.moveTo", x, y);
        this.x = x;
        this.y = y;
    }
}
