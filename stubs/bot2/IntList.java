// Stand-in for the game client's list type.
package bot2;

public class IntList extends java.util.Vector {
}
