// Stand-in for the game client's SettingsFlags.
package h;

public final class SettingsFlags {
    public static boolean manual;
}
