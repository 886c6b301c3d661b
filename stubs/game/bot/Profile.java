// Stand-in for the game client's character class (the type of PlayerState.profile).
package game.bot;

public final class Profile {

    public int id;
}
