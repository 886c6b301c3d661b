// Stand-in for the game client's command words.
package app.bot;

public final class Command {
    public static String stopKeyword = "stop";
}
