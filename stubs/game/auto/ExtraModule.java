// Stand-in for the game client's extra module (the type of AutoBot.extraModule).
package game.auto;

public final class ExtraModule {
}
