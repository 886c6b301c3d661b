// Stand-in for the game client's settings type.
package game.bot2;

public final class GameContext {
}
