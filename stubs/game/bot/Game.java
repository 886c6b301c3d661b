// Stand-in for the game client's Game: party, map contents and tables as plain fields.
package game.bot;

import java.util.Vector;

public final class Game {

    private static Game instance;
    public static Vector party = new Vector();
    public static Vector groundItems = new Vector();
    public static Vector mobs = new Vector();
    public static Vector players = new Vector();
    public static long expTable[] = new long[0];
    public static long tierLevels[] = new long[0];
    public static Unit batch[];
    public static int actionType;
    public Unit pending;

    public static Game panel()
    {
        if (instance == null)
        {
            instance = new Game();
        }
        return instance;
    }

    public static void notice(String s)
    {
        ServerSender.record("Game.notice", new Object[] {s});
    }

    public final void send(int i, int j, int k)
    {
        ServerSender.record("Game.send", new Object[] {i, j, k});
    }

    public static PlayerState findPlayer(int i)
    {
        for (int j = 0; j < players.size(); j++)
        {
            PlayerState player = (PlayerState)players.elementAt(j);
            if (player.playerId == i)
            {
                return player;
            }
        }

        return null;
    }
}
