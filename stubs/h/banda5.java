// Stand-in for the game client's banda5.
package h;

public final class banda5 {
    public static boolean active;
}
