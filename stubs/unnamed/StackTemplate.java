// Stand-in for the game client's option definition (the type of ItemStack.template)
package unnamed;

public final class StackTemplate
{
    public int id, kind;
}
