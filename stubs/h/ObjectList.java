// Stand-in for the game client's list type.
package h;

public final class ObjectList extends java.util.Vector {
}
