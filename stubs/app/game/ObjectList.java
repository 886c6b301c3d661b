// Stand-in for the game client's list type.
package app.game;

public class ObjectList extends java.util.Vector
{
}
