// Stand-in for the game client's input state.
package game.auto;

public final class InputState {
   public static boolean enabled;
}
