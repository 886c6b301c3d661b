// Stand-in for the game client's character class (the type of Player.job).
package app.bot;

public final class Job {
    public int id;
}
