// Stand-in for the game client's PlayerState (the local player and other characters): plain fields.
package game.bot;

import java.util.Vector;

public final class PlayerState {

    public static PlayerState instance;
    public static boolean anyArea;
    public static int stoneTiers;
    public static boolean recheckMap;
    public static boolean autoSkillPoints;
    public static boolean autoPotential;
    public static boolean leaveToBuy;
    public static boolean autoBuyItems;
    public static int buyItemLevel;
    public static boolean equipMode;
    public static boolean refineStones;
    public static boolean pickType19;
    public static boolean pickType16And17;
    public static int minLevelType16And17;
    public static boolean pickType26;
    public static int minIdType26;
    public static int equipLevel;
    public static boolean pickSpecial;
    public static boolean pickEventItems;
    public static boolean pickItems;
    public static boolean altMode;
    public static boolean followLeader;
    public int x;
    public int y;
    public int hp;
    public String playerName;
    public int playerId;
    public Unit items[] = new Unit[0];
    public Unit store[] = new Unit[0];
    public Skill botTask;
    public Skill skills[] = new Skill[0];
    public int skillPointsAvailable;
    public int mpPointsAvailable;
    public int level;
    public int rank;
    public int yen;
    public int xu;
    public int luong;
    public long exp;
    public long expCap;
    public long expTotal;
    public Vector slots = new Vector();
    public Object weapon;
    public Profile profile = new Profile();
    public boolean paused;
    public boolean secondaryStat;

    public static PlayerState current()
    {
        if (instance == null)
        {
            instance = new PlayerState();
        }
        return instance;
    }

    public static Skill getSkill(int i)
    {
        Skill askill[] = current().skills;
        return i >= 0 && i < askill.length ? askill[i] : null;
    }

    public static void save()
    {
        ServerSender.record("PlayerState.save");
    }

    public final boolean usesSecondaryStat()
    {
        return secondaryStat;
    }

    public final int slotCount()
    {
        return emptyCells(items);
    }

    public final int countCharges()
    {
        return emptyCells(store);
    }

    private static int emptyCells(Unit aunit[])
    {
        int i = 0;
        for (int j = 0; j < aunit.length; j++)
        {
            if (aunit[j] == null)
            {
                i++;
            }
        }

        return i;
    }

    public final boolean hasItem(int i)
    {
        return findItem(i) != null;
    }

    public final Unit findItem(int i)
    {
        for (int j = 0; j < items.length; j++)
        {
            if (items[j] != null && items[j].info.id == i)
            {
                return items[j];
            }
        }

        return null;
    }

    public final void moveTo(int i, int j)
    {
        ServerSender.record("PlayerState.moveTo", new Object[] {i, j});
        x = i;
        y = j;
    }
}
