// Stand-in for the game client's equipped entry.
package game.auto;

public final class EquipEntry {
   public EquipTemplate template;
}
