// Stand-in for the game client's quest.
package app.game;

public final class Quest
{
    public QuestInfo template;
}
