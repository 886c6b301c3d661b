// Stand-in for the game client's list type.
package game.auto;

public class VectorList extends java.util.Vector {
}
