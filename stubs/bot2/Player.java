// Stand-in for the game client's Player (the local player and other characters): plain fields.
package bot2;

import java.util.Vector;

public final class Player {
    public static Player instance;
    public static boolean anyZone, autoRefresh, autoSkillPoints, autoPotential, autoReturn, autoBuyPotion;
    public static int potionId, mergeLevel;
    public static boolean autoUseItems, autoMerge;
    public static boolean pickYen, pickPotions, pickStones, pickSpecial, pickEventItems;
    public static int potionMinLevel, stoneMinLevel, equipMinLevel;
    public static boolean autoFight, partyMode, followLeader;
    public int x, y, id, waitTime, skillPoints, potentialPoints, level, rank, yen, xu, luong;
    public String name;
    public long exp, expDebt, totalExp;
    public boolean paused, intelligence;
    public SkillInstance selectedSkill;
    public SkillInstance[] skills = new SkillInstance[0];
    public Unit[] bag = new Unit[0];
    public Unit[] store = new Unit[0];
    public Vector effects = new Vector();
    public Quest quest = new Quest();
    public Object box;

    public static Player getInstance() {
        if (instance == null) instance = new Player();
        return instance;
    }

    public static SkillInstance getSkill(int slot) {
        SkillInstance[] s = getInstance().skills;
        return slot >= 0 && slot < s.length ? s[slot] : null;
    }

    public static void saveSettings() { PacketSender.record("Player.saveSettings"); }

    public final boolean usesIntelligence() { return intelligence; }

    public final int freeSlots() { return emptyCells(bag); }

    public final int sellLimit() { return emptyCells(store); }

    private static int emptyCells(Unit[] cells) {
        int n = 0;
        for (int i = 0; i < cells.length; i++) if (cells[i] == null) n++;
        return n;
    }

    public final boolean hasItem(int templateId) { return findItem(templateId) != null; }

    public final Unit findItem(int templateId) {
        for (int i = 0; i < bag.length; i++)
            if (bag[i] != null && bag[i].template.id == templateId) return bag[i];
        return null;
    }

    // Moves at once (the stand-in world has no travel time).
    public final void moveTo(int x, int y) {
        PacketSender.record("Player.moveTo", x, y);
        this.x = x;
        this.y = y;
    }
}
