// Stand-in for the game client's equipped-entry data (the type of EquipEntry.template).
package game.auto;

public final class EquipTemplate {
   public int type;
}
