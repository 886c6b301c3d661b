// Stand-in for the game client's banda5.
package bot;

public final class banda5 {
    public static boolean a;
}
