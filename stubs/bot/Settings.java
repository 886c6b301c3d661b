// Stand-in for the game client's Settings.
package bot;

public final class Settings {
    public static boolean enabled;
}
