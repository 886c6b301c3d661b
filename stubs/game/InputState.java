// Stand-in for the game client's InputState.
package game;

public final class InputState {

    public static boolean manual;
}
