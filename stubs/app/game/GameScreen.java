// Stand-in for the game client's screen type.
package app.game;

public final class GameScreen
{
}
