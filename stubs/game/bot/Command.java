// Stand-in for the game client's command words.
package game.bot;

public final class Command {

    public static String RESET = "stop";
}
