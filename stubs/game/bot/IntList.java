// Stand-in for the game client's list type.
package game.bot;

public class IntList extends java.util.Vector {
}
