// Stand-in for the game client's character status (the type of Player.statusInfo).
package game.auto;

public final class StatusInfo {
   public int type;
}
