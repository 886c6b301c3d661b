// Stand-in for the game client's Cheat.
package bot2;

public final class Cheat {
    public static boolean drawEnabled;
}
