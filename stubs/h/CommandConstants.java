// Stand-in for the game client's command words.
package h;

public final class CommandConstants {
    public static String stopCommand = "stop";
}
