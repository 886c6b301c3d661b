// Stand-in for the game client's active effect.
package game.bot;

public final class ItemSlot {

    public SlotItem item;
}
