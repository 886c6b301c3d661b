// Stand-in for the game client's settings screen.
package game.bot;

public final class Screen {
}
