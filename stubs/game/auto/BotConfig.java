// Stand-in for the game client's command words.
package game.auto;

public final class BotConfig {
   public static String stopCommand = "stop";
}
