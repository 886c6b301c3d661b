// Stand-in for the game client's ConfigFlags.
package game.bot;

public final class ConfigFlags {

    public static boolean enabled;
}
