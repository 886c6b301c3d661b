// Stand-in for the game client's command words
package unnamed;

public final class CommandText
{
    public static String stopCommand = "stop";
}
