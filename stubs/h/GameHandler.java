// Stand-in for the game client's settings owner type.
package h;

public final class GameHandler {
}
