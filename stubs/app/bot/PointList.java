// Stand-in for the game client's list type.
package app.bot;

public class PointList extends java.util.Vector {
}
