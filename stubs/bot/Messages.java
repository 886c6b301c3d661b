// Stand-in for the game client's command words.
package bot;

public final class Messages {
    public static String stopCommand = "stop";
}
