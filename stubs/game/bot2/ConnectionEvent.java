// Stand-in for the game client's connection words.
package game.bot2;

public final class ConnectionEvent {
    public static String disconnectCode = "stop";
}
