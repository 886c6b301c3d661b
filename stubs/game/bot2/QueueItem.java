// Stand-in for the game client's effect data (the type of QueueEntry.item).
package game.bot2;

public final class QueueItem {
    public int type;
}
