// Stand-in for the game client's server words.
package bot2;

public final class ServerInfo {
    public static String stopCode = "stop";
}
