// Stand-in for the game client's character class (the type of Player.faction).
package bot;

public final class Faction {
    public int id;
}
