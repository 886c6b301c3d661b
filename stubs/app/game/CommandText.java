// Stand-in for the game client's command words.
package app.game;

public final class CommandText
{
    public static String stopCommand = "stop";
}
