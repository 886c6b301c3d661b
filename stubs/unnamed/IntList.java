// Stand-in for the game client's list type
package unnamed;

public class IntList extends java.util.Vector
{
}
