// Stand-in for the game client's client settings.
package game.bot2;

public final class ClientSettings {
    public static boolean fastMode;
}
