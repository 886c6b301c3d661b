// Stand-in for the game client's banda5.
package game;

public final class banda5 {

    public static boolean enabled;
}
