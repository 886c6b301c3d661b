// Stand-in for the game client's MovementFlags
package unnamed;

public final class MovementFlags
{
    public static boolean manualControl;
}
