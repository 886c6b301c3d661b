// Stand-in for the game client's quest data (the type of Quest.template).
package app.game;

public final class QuestInfo
{
    public int type;
}
