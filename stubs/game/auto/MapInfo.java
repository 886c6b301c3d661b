// Stand-in for the game client's MapInfo: the current map and zone, map kinds looked up in id arrays.
package game.auto;

public final class MapInfo {

   public static int mapId;
   public static byte zoneId;
   public static boolean busy;
   public static int topY;
   public static String[] mapNames = new String[0];
   public static int[] trainingMaps = new int[0];
   public static int[] villages = new int[0];
   public static int[] schools = new int[0];

   public static boolean isTrainingMap(int id) {
      return contains(trainingMaps, id);
   }

   public static boolean isVillage(int id) {
      return contains(villages, id);
   }

   public static boolean isSchool(int id) {
      return contains(schools, id);
   }

   private static boolean contains(int[] ids, int id) {
      for(int k = 0; k < ids.length; ++k) {
         if(ids[k] == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * Travels at once (the stand-in world has no travel time).
    */
   public static void goToMap(int id) {
      Service.record("MapInfo.goToMap", id);
      mapId = id;
   }

   public static void goHome(int id) {
      Service.record("MapInfo.goHome", id);
      mapId = id;
   }
}
