// Stand-in for the game client's Controls.
package app.game;

public final class Controls
{
    public static boolean enabled;
}
