// Stand-in for the game client's command words.
package game;

public final class Config {

    public static String stopCommand;

    static {
        stopCommand = "stop";
    }
}
