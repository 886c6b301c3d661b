// Stand-in for the game client's effect data (the type of Action.data).
package app.bot;

public final class ActionData {
    public int kind;
}
