// Stand-in for the game client's list type.
package bot;

public class NameList extends java.util.Vector {
}
