// Stand-in for the game client's character class (the type of PlayerState.stance).
package game.bot2;

public final class Stance {
    public int id;
}
