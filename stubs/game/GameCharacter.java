// Stand-in for the game client's GameCharacter (the local character and others on the map): plain fields.
package game;

import java.util.Vector;

public final class GameCharacter {

    public static GameCharacter self;

    // Settings
    public static boolean anyZone;
    public static boolean autoReturn;
    public static boolean autoAddSkill;
    public static boolean autoAddPotential;
    public static boolean returnToBuy;
    public static boolean autoBuyPotion;
    public static int potionLevel;
    public static boolean autoSell;
    public static boolean refineStone;
    public static int stoneLevel;
    public static boolean pickGold;
    public static boolean pickPotions;
    public static int pickPotionLevel;
    public static boolean pickStones;
    public static int pickStoneLevel;
    public static int sellLevel;
    public static boolean pickSpecial;
    public static boolean pickEventItems;
    public static boolean huntMode;
    public static boolean secondaryMode;
    public static boolean followLeader;

    public int x;
    public int y;
    public int hp;
    public int id;
    public int level;
    public int yen;
    public int xu;
    public int luong;
    public int skillPoints;
    public int potentialPoints;
    public int stage;
    public String name;
    public long exp;
    public long negativeExp;
    public long totalExp;
    public boolean suspended;
    public boolean caster;
    public TaskInfo selectedSkill;
    public TaskInfo[] skills;
    public Vector effects;
    public Item[] bag;
    public Item[] storage;
    public Object boxItems;
    public ClassInfo classInfo;

    public GameCharacter() {
        skills = new TaskInfo[0];
        effects = new Vector();
        bag = new Item[0];
        storage = new Item[0];
        classInfo = new ClassInfo();
    }

    public static GameCharacter getSelf() {
        if (self == null) {
            self = new GameCharacter();
        }
        return self;
    }

    /**
     * The skill in a slot, or null.
     */
    public static TaskInfo getTask(int slot) {
        TaskInfo[] skills = getSelf().skills;
        return slot >= 0 && slot < skills.length ? skills[slot] : null;
    }

    public static void saveSettings() {
        Service.record("GameCharacter.saveSettings");
    }

    public final boolean isCaster() {
        return caster;
    }

    public final int freeSlots() {
        return emptyCells(bag);
    }

    public final int freeBoxSlots() {
        return emptyCells(storage);
    }

    private static int emptyCells(Item[] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                count++;
            }
        }
        return count;
    }

    public final boolean hasItem(int templateId) {
        return findItem(templateId) != null;
    }

    public final Item findItem(int templateId) {
        for (int i = 0; i < bag.length; i++) {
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
        Service.record("GameCharacter.moveTo", x, y);
        this.x = x;
        this.y = y;
    }
}
