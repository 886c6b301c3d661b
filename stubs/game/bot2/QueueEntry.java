// Stand-in for the game client's active effect.
package game.bot2;

public final class QueueEntry {
    public QueueItem item;
}
