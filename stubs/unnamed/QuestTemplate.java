// Stand-in for the game client's quest definition (the type of QuestEntry.template)
package unnamed;

public final class QuestTemplate
{
    public int type;
}
