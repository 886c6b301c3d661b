// Stand-in for the game client's character class (the type of PlayerData.mission).
package app.game;

public final class Mission
{
    public int id;
}
