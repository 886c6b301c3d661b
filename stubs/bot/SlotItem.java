// Stand-in for the game client's effect data (the type of SkillSlot.item).
package bot;

public final class SlotItem {
    public int type;
}
