// Stand-in for the game client's Player (the local player and other characters): plain fields.
package app.bot;

import java.util.Vector;

public final class Player {

    public static Player instance;

    // Settings
    public static boolean anyZone, autoRestart, autoSkillPoints, autoPotential, autoReturn, autoBuy;
    public static int buyLevel;
    public static int stoneLevel;
    public static boolean equipmentFilter, stoneTraining;
    public static boolean keepType19, keepTypes16And17, keepType26, keepFlagged, keepEventItems;
    public static int types16And17MinLevel, type26MinId, equipmentMinLevel;
    public static boolean autoExtra, autoWait, followEnabled;

    public int x, y, hp, id, level, skillPoints, potentialPoints, rank, yen;
    public String name;
    public long exp, expDebt, totalExp;
    public long coins, gold;
    public Skill selectedSkill;
    public Skill[] skills = new Skill[0];
    public Vector effects = new Vector();
    public Item[] bag = new Item[0];
    public Item[] store = new Item[0];
    public Object companion;
    public boolean botPaused;
    public boolean secondStat;
    public Job job = new Job();

    public static Player getInstance() {
        if (instance == null) instance = new Player();
        return instance;
    }

    /** The skill in a slot, or null. */
    public static Skill getSkill(int slot) {
        final Skill[] skills = getInstance().skills;
        return slot >= 0 && slot < skills.length ? skills[slot] : null;
    }

    public static void saveSettings() {
        PacketSender.record("Player.saveSettings");
    }

    public final boolean usesSecondStat() {
        return secondStat;
    }

    public final int freeSlots() {
        return emptyCells(bag);
    }

    public final int storeSpace() {
        return emptyCells(store);
    }

    private static int emptyCells(Item[] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) count++;
        }
        return count;
    }

    public final boolean hasItem(int templateId) {
        return findItem(templateId) != null;
    }

    public final Item findItem(int templateId) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template.id == templateId) return bag[i];
        }
        return null;
    }

    /** Moves at once (the stand-in world has no travel time). */
    public final void moveTo(int x, int y) {
        PacketSender.record("Player.moveTo", x, y);
        this.x = x;
        this.y = y;
    }
}
