// Stand-in for the game client's quest entry
package unnamed;

public final class QuestEntry
{
    public QuestTemplate template;
}
