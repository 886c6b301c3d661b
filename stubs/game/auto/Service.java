// Stand-in for the game client's Service: records each request instead of sending it.
package game.auto;

import java.util.Vector;

public final class Service {

   public static final Vector calls = new Vector();   // every request to the server or the screen, one line each
   private static Service instance;

   /**
    * Prints and records one request line: the name, then each argument.
    */
   public static void record(String name, Object... args) {
      StringBuffer line = new StringBuffer(name);
      for(int k = 0; k < args.length; ++k) {
         line.append(' ').append(args[k]);
      }

      System.out.println(line);
      calls.addElement(line.toString());
   }

   public static Service getInstance() {
      if(instance == null) {
         instance = new Service();
      }

      return instance;
   }

   public final void addSkillPoint(int skillId, int points) { record("Service.addSkillPoint", skillId, points); }
   public final void addPotential(int stat, int points) { record("Service.addPotential", stat, points); }
   public final void buyItem(int kind, int group, int count) { record("Service.buyItem", kind, group, count); }
   public final void sellItem(int index, int count) { record("Service.sellItem", index, count); }
   public final void useItem(int index, int count) { record("Service.useItem", index, count); }
   public final void openStorage(int kind) { record("Service.openStorage", kind); }
   public final void storeItem(int index) { record("Service.storeItem", index); }
   public final void sortInventory() { record("Service.sortInventory"); }
   public final void pickUpItem(int id) { record("Service.pickUpItem", id); }
   public final void createParty() { record("Service.createParty"); }
   public final void inviteToParty(String name) { record("Service.inviteToParty", name); }
   public final void requestItemInfo(int containerType, int index) { record("Service.requestItemInfo", containerType, index); }
   public final void sendPosition() { record("Service.sendPosition"); }
   public final void sendPrivateChat(String receiver, String text) { record("Service.sendPrivateChat", receiver, text); }
   public final void attackMob(int mobId) { record("Service.attackMob", mobId); }

   /**
    * Sends the slot indexes of the batch.
    */
   public final void mergeStones(Item[] items) {
      StringBuffer indexes = new StringBuffer();
      for(int k = 0; k < items.length; ++k) {
         if(items[k] != null) {
            indexes.append(indexes.length() == 0 ? "" : ",").append(items[k].index);
         }
      }

      record("Service.mergeStones", indexes);
   }

   /**
    * Asks for another zone; the stand-in world changes it at once.
    */
   public final void changeZone(int zoneId) {
      record("Service.changeZone", zoneId);
      MapInfo.zoneId = (byte)zoneId;
   }
}
