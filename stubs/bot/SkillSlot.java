// Stand-in for the game client's active effect.
package bot;

public final class SkillSlot {
    public SlotItem item;
}
