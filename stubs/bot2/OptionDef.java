// Stand-in for the game client's option definition (the type of ItemSlot.option).
package bot2;

public final class OptionDef {
    public int id, kind;
}
