// Stand-in for the game client's active effect.
package app.bot;

public final class Action {
    public ActionData data;
}
