// Stand-in for the game client's list type.
package game.bot2;

public class NumberList extends java.util.Vector {
}
