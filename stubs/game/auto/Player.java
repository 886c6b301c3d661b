// Stand-in for the game client's Player (the local player and other characters): plain fields.
package game.auto;

import java.util.Vector;

public final class Player {

   public static Player me;

   // cài đặt
   public static boolean anyZone;
   public static boolean autoReturn;
   public static boolean autoSkillPoints;
   public static boolean autoPotential;
   public static boolean autoGoShop;
   public static boolean autoBuy;
   public static int buyItemLevel;
   public static boolean collectEquip;
   public static boolean refineStones;
   public static int refineLevel;
   public static boolean pickMoney;
   public static boolean pickPotions;
   public static int potionMinLevel;
   public static boolean pickStones;
   public static int stoneMinLevel;
   public static int equipMinLevel;
   public static boolean pickRare;
   public static boolean pickEventItems;
   public static boolean autoCollect;
   public static boolean altMode;
   public static boolean acceptLeaderCommands;

   public int x;
   public int y;
   public int hp;
   public String name;
   public int charId;
   public int level;
   public long exp;
   public long expDown;
   public long totalExp;
   public int yen;
   public int xu;
   public int luong;
   public int skillPoints;
   public int potentialPoints;
   public int progress;
   public boolean mage;
   public boolean paused;
   public Item[] items = new Item[0];
   public Item[] box = new Item[0];
   public Vector equipment = new Vector();   // EquipEntry
   public FocusInfo activeSkill;
   public FocusInfo skills[] = new FocusInfo[0];
   public StatusInfo statusInfo = new StatusInfo();
   public Object storage;

   public static Player getMe() {
      if(me == null) {
         me = new Player();
      }

      return me;
   }

   /**
    * The skill in a slot, or null.
    */
   public static FocusInfo getFocus(int slot) {
      FocusInfo skills[] = getMe().skills;
      return slot >= 0 && slot < skills.length ? skills[slot] : null;
   }

   public static void saveSettings() {
      Service.record("Player.saveSettings");
   }

   public final boolean isMageType() {
      return mage;
   }

   public final int freeSlots() {
      return emptyCells(items);
   }

   public final int freeBoxSlots() {
      return emptyCells(box);
   }

   private static int emptyCells(Item[] cells) {
      int count = 0;
      for(int k = 0; k < cells.length; ++k) {
         if(cells[k] == null) {
            ++count;
         }
      }

      return count;
   }

   public final boolean hasItem(int templateId) {
      return findItem(templateId) != null;
   }

   public final Item findItem(int templateId) {
      for(int k = 0; k < items.length; ++k) {
         if(items[k] != null && items[k].template.id == templateId) {
            return items[k];
         }
      }

      return null;
   }

   /**
    * Moves at once (the stand-in world has no travel time).
    */
   public final void moveTo(int x, int y) {
      Service.record("Player.moveTo", x, y);
      this.x = x;
      this.y = y;
   }
}
