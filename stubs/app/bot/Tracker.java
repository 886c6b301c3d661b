// Stand-in for the game client's Tracker.
package app.bot;

public final class Tracker {
    public static boolean enabled;
}
