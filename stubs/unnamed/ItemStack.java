// Stand-in for the game client's item option
package unnamed;

public final class ItemStack
{
    public StackTemplate template;
}
