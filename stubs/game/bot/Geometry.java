// Stand-in for the game client's Geometry.
package game.bot;

public final class Geometry {

    public static int distance(int i, int j, int k, int l)
    {
        return (int)Math.sqrt((double)(i - k) * (i - k) + (double)(j - l) * (j - l));
    }
}
