// Stand-in for the game client's quest (the type of Player.quest).
package bot2;

public final class Quest {
    public int id;
}
