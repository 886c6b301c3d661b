// Stand-in for the game client's banda5
package unnamed;

public final class banda5
{
    public static boolean active;
}
