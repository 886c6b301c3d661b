// Stand-in for the game client's list type.
package game;

public class IntList extends java.util.Vector {
}
