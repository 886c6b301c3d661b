// Stand-in for the game client's effect data (the type of ItemSlot.item).
package game.bot;

public final class SlotItem {

    public int kind;
}
