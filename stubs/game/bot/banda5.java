// Stand-in for the game client's banda5.
package game.bot;

public final class banda5 {

    public static boolean enabled;
}
