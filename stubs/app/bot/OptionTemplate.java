// Stand-in for the game client's option definition (the type of ItemOption.template).
package app.bot;

public final class OptionTemplate {
    public int id, type;
}
