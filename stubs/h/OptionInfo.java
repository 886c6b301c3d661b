// Stand-in for the game client's option definition (the type of ItemAttribute.option).
package h;

public final class OptionInfo {
    public int id;
    public int type;
}
