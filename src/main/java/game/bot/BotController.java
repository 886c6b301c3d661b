package game.bot;

import java.util.Vector;

/**
 * Drives a stack of BotTask objects on a single thread. Each await* method sets its flag and then
 * waits on the shared lock with a timeout. The matching release* method notifies only while that
 * flag is set, then clears it. Because all waits share one lock and use notifyAll, any release
 * wakes every waiter. Each waiter therefore relies on its own timeout or recheck.
 */
public final class BotController implements Runnable {

    public static BotController instance;
    private static boolean running;
    private static Thread thread;
    public static BotTask currentTask;
    public static Screen screen;
    public static ChatManager listener;
    private static MoveTask moveTask;
    private static SkillTask skillTask;
    public static CollectTask collectTask;
    private static BuffTask buffTask;
    private static LootTask lootTask;
    private static TradeTask tradeTask;
    public static boolean recheckPending;
    private static boolean notifyPending;
    public static boolean paused;
    public static boolean waitingFlag;
    private static boolean waitingSell;
    private static boolean waitingItem;
    private static boolean waitingMap;
    private static boolean extraFlag;
    private static boolean waitingBattle;
    private static boolean waitingPause;
    private static boolean waitingRoute;
    private static boolean waitingCollect;
    private static boolean waitingBuff;
    private static boolean spareFlag;
    /**
     * The single monitor for every wait and release in this class. All wait/notify calls must
     * synchronize on this same object.
     */
    private static Object lock;
    private static int savedLevel;
    /**
     * Instance field that throttles invite rounds to one every 15 seconds.
     */
    private long lastInviteTime;
    private static boolean partyAutoEnabled;
    public static String targetName;
    public static IntList partyNames;
    /**
     * Slots holding -1 are free. Only positive ids count as kept items.
     */
    public static short[] keptItemIds;
    public static int attackRange;
    public static int pickupRadius;
    public static int pickupCount;
    public static int autoMode;
    public static boolean autoPickUp;
    public static boolean autoSkillFlag;
    public static int counter;
    /**
     * pathXs and pathYs are parallel lists. Entry n of each forms one waypoint, so they must
     * always grow and shrink together.
     */
    public static IntList pathXs;
    public static IntList pathYs;
    public static boolean routeActive;
    public static int retryCount;
    public static int[] skillIds;
    public static boolean levelLimitEnabled;
    public static int levelLimit;
    public static boolean skipWait;
    public static int maxRetries;
    public static boolean autoBuy;
    public static boolean autoSell;
    public static boolean autoRepair;
    public static int expThreshold;
    public static boolean autoHeal;
    public static int hpThreshold;
    public static boolean autoRest;
    public static int mpBonus;
    public static boolean auto;
    public static String dichvu;
    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void releaseNotify()
    {
        if (notifyPending)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            notifyPending = false;
        }
    }

    public static void awaitWaitingFlag()
    {
        waitingFlag = true;
        synchronized (lock)
        {
            try
            {
                lock.wait(2000L);
            }
            catch (InterruptedException _ex) { }
        }
    }

    public static void releaseWaitingFlag()
    {
        if (waitingFlag)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingFlag = false;
        }
    }

    public static void awaitWaitingSell()
    {
        waitingSell = true;
        synchronized (lock)
        {
            try
            {
                lock.wait(2000L);
            }
            catch (InterruptedException _ex) { }
        }
    }

    public static void releaseWaitingSell()
    {
        if (waitingSell)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingSell = false;
        }
    }

    private static void awaitWaitingItem()
    {
        waitingItem = true;
        synchronized (lock)
        {
            try
            {
                lock.wait(2000L);
            }
            catch (InterruptedException _ex) { }
        }
    }

    public static void releaseWaitingItem()
    {
        if (waitingItem)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingItem = false;
        }
    }

    public static void releaseWaitingPause()
    {
        if (waitingPause)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingPause = false;
        }
    }

    public static void awaitWaitingMap()
    {
        waitingMap = true;
        synchronized (lock)
        {
            try
            {
                lock.wait(2000L);
            }
            catch (InterruptedException _ex) { }
        }
    }

    public static void releaseWaitingMap()
    {
        if (waitingMap)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingMap = false;
        }
    }

    public static void idle()
    {
    }

    public static void idleTick()
    {
    }

    public static void releaseWaitingBattle()
    {
        if (waitingBattle)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingBattle = false;
        }
    }

    /**
     * Unlike the other waits, the flag is checked and cleared under the lock. A release that
     * already happened skips the wait instead of sleeping the full timeout.
     */
    private static boolean awaitWaitingRoute()
    {
        waitingRoute = true;
        long l = System.currentTimeMillis();
        synchronized (lock)
        {
            try
            {
                if (waitingRoute)
                {
                    lock.wait(5000L);
                }
            }
            catch (InterruptedException _ex) { }
        }
        // Success is judged only by elapsed time. A wake after 4999 ms counts as released, and a
        // skipped wait returns true at once.
        return System.currentTimeMillis() - l < 5000L;
    }

    public static void releaseWaitingRoute()
    {
        if (waitingRoute)
        {
            synchronized (lock)
            {
                waitingRoute = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Precondition: BotTask.current is non-null. The step is snapshotted before the request's
     * reply can raise it, and the result is true only if it rose within 3 s.
     */
    private static boolean awaitLevelGain()
    {
        savedLevel = BotTask.current.step;
        waitingCollect = true;
        synchronized (lock)
        {
            try
            {
                lock.wait(3000L);
            }
            catch (InterruptedException _ex) { }
        }
        return BotTask.current.step > savedLevel;
    }

    public static void releaseWaitingCollect()
    {
        if (waitingCollect)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingCollect = false;
        }
    }

    public static void releaseWaitingBuff()
    {
        if (waitingBuff)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            waitingBuff = false;
        }
    }

    /**
     * An empty party is never ready. Otherwise every name in partyNames must be in the party, have
     * a non-null player, and stand less than 100 units from this player. An empty partyNames with
     * a non-empty party counts as ready.
     */
    public static boolean isPartyReady()
    {
        if (Game.party.size() == 0)
        {
            return false;
        }
        for (int i = 0; i < partyNames.size(); i++)
        {
            String s = (String)partyNames.elementAt(i);
            int j = 0;
            do
            {
                if (j >= Game.party.size())
                {
                    return false;
                }
                PartyMember member = (PartyMember)Game.party.elementAt(j);
                if (!member.name.equals(s))
                {
                    j++;
                    continue;
                }
                if (member.player == null || Geometry.distance(member.player.x, member.player.y, PlayerState.current().x, PlayerState.current().y) >= 100)
                {
                    return false;
                }
                break;
            }
            while (true);
        }
        return true;
    }

    /**
     * Entry 0 of the party is never compared. A party of 1 reports every name as absent. Sizes 0
     * and above 6 return false.
     */
    public static boolean isNotInParty(String s)
    {
        if (Game.party.size() == 1)
        {
            return true;
        }
        if (Game.party.size() == 2)
        {
            PartyMember member1 = (PartyMember)Game.party.elementAt(1);
            return !member1.name.equals(s);
        }
        if (Game.party.size() == 3)
        {
            PartyMember member1 = (PartyMember)Game.party.elementAt(1);
            PartyMember member2 = (PartyMember)Game.party.elementAt(2);
            return !member1.name.equals(s) && !member2.name.equals(s);
        }
        if (Game.party.size() == 4)
        {
            PartyMember member1 = (PartyMember)Game.party.elementAt(1);
            PartyMember member2 = (PartyMember)Game.party.elementAt(2);
            PartyMember member3 = (PartyMember)Game.party.elementAt(3);
            return !member1.name.equals(s) && !member2.name.equals(s) && !member3.name.equals(s);
        }
        if (Game.party.size() == 5)
        {
            PartyMember member1 = (PartyMember)Game.party.elementAt(1);
            PartyMember member2 = (PartyMember)Game.party.elementAt(2);
            PartyMember member3 = (PartyMember)Game.party.elementAt(3);
            PartyMember member4 = (PartyMember)Game.party.elementAt(4);
            return !member1.name.equals(s) && !member2.name.equals(s) && !member3.name.equals(s) && !member4.name.equals(s);
        }
        if (Game.party.size() == 6)
        {
            PartyMember member1 = (PartyMember)Game.party.elementAt(1);
            PartyMember member2 = (PartyMember)Game.party.elementAt(2);
            PartyMember member3 = (PartyMember)Game.party.elementAt(3);
            PartyMember member4 = (PartyMember)Game.party.elementAt(4);
            PartyMember member5 = (PartyMember)Game.party.elementAt(5);
            return !member1.name.equals(s) && !member2.name.equals(s) && !member3.name.equals(s) && !member4.name.equals(s) && !member5.name.equals(s);
        }
        return false;
    }

    /**
     * Returns at once without a target name. Otherwise it polls every 2 s and gives up when hp
     * drops to 0 or below. It always sleeps at least once before the first readiness check.
     */
    public static void waitUntilPartyReady()
    {
        if (targetName == null)
        {
            return;
        }
        do
        {
            if (PlayerState.current().hp <= 0)
            {
                return;
            }
            try
            {
                Thread.sleep(2000L);
            }
            catch (InterruptedException _ex) { }
        } while (!isPartyReady());
    }

    /**
     * notifyAll comes first so every thread blocked on lock, including the unbounded pause wait in
     * run, wakes up. The flags are cleared afterwards so that later release calls become no-ops.
     */
    public static void resetAllFlags()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
        waitingFlag = false;
        waitingSell = false;
        waitingItem = false;
        waitingMap = false;
        extraFlag = false;
        waitingPause = false;
        notifyPending = false;
        waitingBattle = false;
        paused = false;
        waitingRoute = false;
        waitingCollect = false;
        waitingBuff = false;
        spareFlag = false;
        MapInfo.mapBusy = false;
        CombatController.reset();
    }

    /**
     * Calling this a second time while running does nothing. The current task is reset before the
     * thread starts, so it begins fresh.
     */
    public final void start2()
    {
        if (running)
        {
            return;
        }
        if (currentTask != null)
        {
            currentTask.reset();
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * running is cleared before the interrupt, so the loop does not start another iteration once
     * it wakes.
     */
    public static void stop()
    {
        running = false;
        if (thread != null)
        {
            resetAllFlags();
            thread.interrupt();
        }
    }

    /**
     * Tasks form a linked stack through next. Each task type is one shared instance, so pushing a
     * task already on the stack rewrites its next link.
     */
    private static void pushTask(BotTask task)
    {
        task.next = currentTask;
        currentTask = task;
    }

    /**
     * Precondition: currentTask is non-null. The flags are reset first so a wait belonging to the
     * popped task cannot hold up the one below.
     */
    public static void popTask()
    {
        resetAllFlags();
        currentTask = currentTask.next;
    }

    public final void moveTo(int i, int j)
    {
        moveTask.setTarget(i, j, PlayerState.anyArea ? -1 : (int) MapInfo.area);
        pushTask(moveTask);
    }

    public final void skillMoveTo(int i, int j)
    {
        skillTask.setTarget(i, j, PlayerState.anyArea ? -1 : (int) MapInfo.area);
        pushTask(skillTask);
    }

    public final void startCollect()
    {
        collectTask.prepare();
        pushTask(collectTask);
    }

    public final void startBuff()
    {
        buffTask.prepare();
        pushTask(buffTask);
    }

    private void startTrade(boolean flag, boolean flag1)
    {
        tradeTask.setup(MapInfo.mapId, MapInfo.area, flag, flag1);
        pushTask(tradeTask);
    }

    public static void clearTasks()
    {
        resetAllFlags();
        currentTask = null;
    }

    public static boolean shouldAssist(String s)
    {
        if (targetName != null)
        {
            for (int i = 0; i < Game.party.size(); i++)
            {
                PartyMember member = (PartyMember)Game.party.elementAt(i);
                if (!member.name.equals(s))
                {
                    s.equals(PlayerState.current().playerName);
                }
            }
            // True only when a target is set and either this player is the target and s is a
            // configured party name, or this player leads a party of more than one and s is the
            // target.
            String s1 = PlayerState.current().playerName;
            if (s1.equals(targetName))
            {
                if (isPartyName(s))
                {
                    return true;
                }
            } else
            if (Game.party.size() > 1 && s1.equals(((PartyMember)Game.party.firstElement()).name) && s.equals(targetName))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isPartyName(String s)
    {
        for (int i = 0; i < partyNames.size(); i++)
        {
            if (s.equals(partyNames.elementAt(i)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The item id doubles as the stone tier. The top tier, stoneTiers - 1, is excluded because it
     * cannot be merged. With stoneTiers 5, ids 0 to 3 are scanned, and four of one id is enough.
     */
    private static boolean hasMergeableStones()
    {
        for (int i = 0; i < PlayerState.stoneTiers - 1; i++)
        {
            PlayerState player = PlayerState.current();
            int count = 0;
            for (int i2 = 0; i2 < player.items.length;)
            {
                if (player.items[i2] != null && player.items[i2].info.id == i)
                {
                    count++;
                }
                i2++;
            }
            if (count >= 4)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts type-18 items whose level equals i. Zero tells the buy logic that none of the
     * configured level is left.
     */
    private static int countItemsOfType(int i)
    {
        int j = 0;
        PlayerState player = PlayerState.current();
        for (int k = 0; k < player.items.length; k++)
        {
            Unit unit;
            if ((unit = player.items[k]) != null &&
                unit.info.type == 18 && unit.info.level == i)
            {
                j++;
            }
        }

        return j;
    }

    /**
     * Interruption is swallowed here, so a caller cannot tell an early wake from a full sleep.
     */
    public static void sleepMillis(long l)
    {
        try
        {
            Thread.sleep(l);
            return;
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    public final void run()
    {
        try{
        while (running)
        {
            long l1 = System.currentTimeMillis();
            try
            {
                PlayerState player = PlayerState.current();
                if (currentTask != null)
                {
                    currentTask.update();
                    // Keeps the player's task in step with BotTask.current and replaces it only
                    // when the skill id differs.
                    if (BotTask.current != null && (player.botTask == null || player.botTask.skillData.id != BotTask.current.skillData.id))
                    {
                        player.botTask = BotTask.current;
                    }
                    // The request flag is cleared before the task resumes. On boss maps the
                    // recheck is consumed without resuming.
                    if (PlayerState.recheckMap && recheckPending)
                    {
                        recheckPending = false;
                        if (!MapInfo.isBossMap(MapInfo.mapId))
                        {
                            currentTask.resume();
                        }
                    }
                    if (player.skillPointsAvailable > 0 && PlayerState.autoSkillPoints && BotTask.current != null && BotTask.current.step < BotTask.current.skillData.maxLevel)
                    {
                        SkillData skillData = BotTask.current.skillData;
                        int points = 0;
                        int idx = BotTask.current.step + 1;
                        // Counts how many next levels can be bought now. With step 3, 2 points and
                        // levels 4 and 5 allowed at the player's level, points becomes 2. Counting
                        // stops at the first level whose required level is too high. levels must
                        // have maxLevel + 1 entries.
                        while (idx <= skillData.maxLevel && skillData.levels[idx].requiredLevel <= player.level && points < player.skillPointsAvailable)
                        {
                            points++;
                            idx++;
                        }
                        if (points > 0)
                        {
                            Game.notice("Cộng skill " + skillData.name + " " + points + " điểm");
                            ServerSender.get().addSkillPoint(skillData.id, points);
                            // The skill list is refreshed only if the step actually rose within 3
                            // s.
                            if (awaitLevelGain())
                            {
                                Scheduler.get().refreshSkills();
                            }
                        }
                    }
                    if (player.mpPointsAvailable > 0 && PlayerState.autoPotential)
                    {
                        int stat = player.usesSecondaryStat() ? 3 : 0;
                        // With 100 or more points, exactly 100 are sent: 40 to stat 2 and 60 to
                        // the chosen stat. Any remainder is spent on later iterations. Below 100,
                        // everything goes to the chosen stat.
                        if (player.mpPointsAvailable >= 100)
                        {
                            Game.notice("Cộng tiềm năng");
                            ServerSender.get().addPotential(2, 40);
                            ServerSender.get().addPotential(stat, 60);
                        } else
                        {
                            Game.notice("Cộng tiềm năng");
                            ServerSender.get().addPotential(stat, player.mpPointsAvailable);
                        }
                        // Waits up to 3 s for releaseWaitingBuff before the loop carries on.
                        waitingBuff = true;
                        synchronized (lock)
                        {
                            try
                            {
                                lock.wait(3000L);
                            }
                            catch (InterruptedException _ex) { }
                        }
                    }
                    // On boss maps other than 138, combat switches to mode 0 once no type-18 item
                    // of the buy level is left. This applies only when leaving to buy is enabled
                    // and the level is at most 50.
                    if (MapInfo.mapId != 138 && MapInfo.isBossMap(MapInfo.mapId) && PlayerState.leaveToBuy && PlayerState.autoBuyItems && PlayerState.buyItemLevel <= 50 && player.slotCount() > 1 && countItemsOfType(PlayerState.buyItemLevel) == 0)
                    {
                        MapInfo.switchMode(0);
                        CombatController.resume();
                    }
                    if (MapInfo.isPvpMap(MapInfo.mapId) || MapInfo.isDungeonMap(MapInfo.mapId))
                    {
                        int buyLevel = PlayerState.buyItemLevel;
                        int i2;
                        int i5;
                        // Buys 2, or 1 if any slot holds an item of kind 0. Level 50 maps to shop
                        // index 7, and any other level to level / 10, so 30 gives 3 and 45 gives
                        // 4.
                        if (PlayerState.autoBuyItems && player.slotCount() > 1 && player.rank > 3 && (buyLevel = PlayerState.buyItemLevel) <= 50 && countItemsOfType(PlayerState.buyItemLevel) == 0)
                        {
                            i2 = 2;
                            for (i5 = 0; i5 < player.slots.size(); i5++)
                            {
                                if (((ItemSlot)player.slots.elementAt(i5)).item.kind == 0)
                                {
                                    i2--;
                                    break;
                                }
                            }

                            Game.panel().send(4, 0, 0);
                            if (buyLevel == 50)
                            {
                                ServerSender.get().buyItem(9, 7, i2);
                            } else
                            {
                                ServerSender.get().buyItem(9, buyLevel / 10, i2);
                            }
                            awaitWaitingItem();
                        }
                        // On map 138 one item is bought only while neither item 35 nor item 37 is
                        // held.
                        if (MapInfo.mapId == 138 && player.slotCount() > 1 && !player.hasItem(35) && !player.hasItem(37))
                        {
                            Game.panel().send(4, 0, 0);
                            ServerSender.get().buyItem(9, 6, 1);
                            awaitWaitingItem();
                        }
                        if (player.slotCount() < 10)
                        {
                            if (PlayerState.equipMode)
                            {
                                Game.panel().send(4, 0, 0);
                                for (int i3 = 0; i3 < player.items.length; i3++)
                                {
                                    Unit unit;
                                    // shouldSell can block up to 5 s per item while it fetches
                                    // item info.
                                    if (shouldSell(unit = player.items[i3]))
                                    {
                                        Game.actionType = 1;
                                        Game.panel().pending = unit;
                                        ServerSender.get().sellItem(unit.index, 1);
                                    }
                                }
                            }
                            if (PlayerState.refineStones && player.rank > 9 && player.slotCount() > 0 && hasMergeableStones())
                            {
                                boolean onDungeonMap = MapInfo.isDungeonMap(MapInfo.mapId);
                                if (onDungeonMap)
                                {
                                    Unit scroll;
                                    // Item 37 is preferred and 35 is the fallback. After a
                                    // purchase, only 35 is looked up again, 800 ms after the item
                                    // wait.
                                    if ((scroll = player.findItem(37)) == null)
                                    {
                                        scroll = player.findItem(35);
                                    }
                                    if (scroll == null)
                                    {
                                        Game.panel().send(4, 0, 0);
                                        ServerSender.get().buyItem(9, 6, 1);
                                        awaitWaitingItem();
                                        Thread.sleep(800L);
                                        scroll = player.findItem(35);
                                    }
                                    if (scroll != null)
                                    {
                                        ServerSender.get().useItem(scroll.index, 5);
                                        CombatController.resume();
                                    }
                                }
                                if (MapInfo.isPvpMap(MapInfo.mapId))
                                {
                                    Game.panel().send(6, 1, 1);
                                    // Waits up to 5 s for releaseWaitingBattle before scanning
                                    // stones.
                                    waitingBattle = true;
                                    synchronized (lock)
                                    {
                                        try
                                        {
                                            lock.wait(5000L);
                                        }
                                        catch (InterruptedException _ex) { }
                                    }
                                    Vector sameKind = new Vector(); // reuse by type
                                    for (int type = 0; type < PlayerState.stoneTiers - 1; type++)
                                    {
                                        sameKind.removeAllElements();
                                        for (int k3 = 0; k3 < player.items.length; k3++)
                                        {
                                            Unit stone;
                                            if ((stone = player.items[k3]) != null && stone.info.id == type)
                                            {
                                                sameKind.addElement(stone);
                                            }
                                        }

                                        // The group grows fourfold per tier step. It stops at the
                                        // top tier, when the tier cost in Game.tierLevels exceeds
                                        // yen, when too few stones remain, or at 16. With 20
                                        // stones of type 0, stoneTiers 5 and yen covering tiers 0
                                        // and 1, the group goes 1, 4, 16. That sends 16 stones and
                                        // leaves 4 for the next round.
                                        while (sameKind.size() >= 4)
                                        {
                                            // group grows fourfold per tier step while stones and yen allow, at most 16
                                            int group = 1;
                                            int tier = type;
                                            // Every check reads the tier the group would reach
                                            // next, so yen is compared against that tier's cost
                                            // and not against the sum of all steps.
                                            while (tier < PlayerState.stoneTiers - 1 && Game.tierLevels[tier] <= player.yen && group << 2 <= sameKind.size() && group < 16)
                                            {
                                                group <<= 2;
                                                tier++;
                                            }
                                            // A group of 1 means even a four-stone merge is not
                                            // affordable or possible, so this type is abandoned
                                            // and the loop moves to the next type.
                                            if (group == 1)
                                            {
                                                break;
                                            }
                                            // A fresh 24-slot batch every round, so earlier rounds
                                            // never leak in. Slots past the group stay null.
                                            Game.batch = new Unit[24];
                                            for (int g = 0; g < group; g++)
                                            {
                                                Unit first = (Unit)sameKind.elementAt(0);
                                                Game.batch[g] = first;
                                                // Stones leave player.items before the request is
                                                // sent, so the next scan of the inventory does not
                                                // count them again.
                                                player.items[first.index] = null;
                                                sameKind.removeElementAt(0);
                                            }

                                            ServerSender.get().combineItems(Game.batch);
                                            // releaseNotify ends this 2-second wait early. If no
                                            // reply arrives, the loop still moves on after the
                                            // timeout.
                                            notifyPending = true;
                                            synchronized (lock)
                                            {
                                                try
                                                {
                                                    lock.wait(2000L);
                                                }
                                                catch (InterruptedException _ex) { }
                                            }
                                            // If Game.batch[0] is still set after the wait, that
                                            // stone goes back into its slot. The other stones of
                                            // the group stay removed from player.items until the
                                            // inventory is requested again.
                                            if (Game.batch[0] != null)
                                            {
                                                player.items[Game.batch[0].index] = Game.batch[0];
                                            }
                                        }
                                    }

                                    idle();
                                }
                                if (PlayerState.current().weapon == null)
                                {
                                    ServerSender.get().requestEquipment(4);
                                    awaitWaitingRoute();
                                }
                                Game.panel().send(5, 0, 0);
                                // One refine per charge. With 3 charges and 5 top-tier stones,
                                // only the first 3 stones in slot order are refined.
                                int charges = player.countCharges();
                                int k4;
                                for (k4 = 0; k4 < player.items.length; k4++)
                                {
                                    Unit stone;
                                    if ((stone = player.items[k4]) != null && stone.info.id == PlayerState.stoneTiers - 1 && charges > 0)
                                    {
                                        ServerSender.get().refineItem(stone.index);
                                        charges--;
                                    }
                                }

                                // The task resumes only on dungeon maps, where the scroll use
                                // above moved the player.
                                if (onDungeonMap)
                                {
                                    currentTask.resume();
                                }
                            }
                            // After the shop and refine steps, the inventory is requested and the
                            // loop waits up to 5 s so later checks see fresh counts.
                            ServerSender.get().requestInventory();
                            CombatController.get().update();
                            awaitWaitingRoute();
                        }
                    }
                }
                if (autoPickUp)
                {
                    // Only items strictly closer than 100 units qualify, and the nearest one wins.
                    // At most one item is picked up per iteration.
                    int minDist = 100;
                    MonsterInfo nearestItem = null;
                    for (int i4 = 0; i4 < Game.groundItems.size(); i4++)
                    {
                        MonsterInfo candidate = (MonsterInfo)Game.groundItems.elementAt(i4);
                        int dist = Geometry.distance(player.x, player.y, candidate.x, candidate.y);
                        // An item needs free space: more than 2 slots, type 19, or a slot-bound
                        // item already held.
                        if ((minDist == -1 || dist < minDist) && (shouldPickUp(candidate.item) || player.profile.id == 1 && candidate.item.id == 218) && (player.slotCount() > 2 || candidate.item.type == 19 || candidate.item.requiresSlot && player.hasItem(candidate.item.id)))
                        {
                            minDist = dist;
                            nearestItem = candidate;
                        }
                    }

                    if (nearestItem != null)
                    {
                        ServerSender.get().pickUpItem(nearestItem.id);
                        Thread.sleep(50L);
                    }
                }
                if (partyNames.size() != 0 && Game.party.size() == 0 && partyAutoEnabled)
                {
                    ServerSender.get().createParty();
                }
                // Invites only while this player leads the party, the party has fewer than
                // partyNames.size() + 1 members, and 15 s have passed. Invites are spaced 2 s
                // apart, and each one restarts the 15-second window.
                if (partyAutoEnabled && partyNames.size() != 0 && Game.party.size() > 0 && Game.party.size() < partyNames.size() + 1 && ((PartyMember)Game.party.firstElement()).id == PlayerState.current().playerId && System.currentTimeMillis() - lastInviteTime >= 15000L)
                {
                    for (int i6 = 0; i6 < partyNames.size(); i6++)
                    {
                        String s = (String)partyNames.elementAt(i6);
                        if (isNotInParty(s))
                        {
                            ServerSender.get().inviteToParty(s);
                            SkillTask.Sleep(2000L);
                            lastInviteTime = System.currentTimeMillis();
                        }
                    }

                }
                if (levelLimitEnabled)
                {
                    // Long arithmetic avoids overflow. With expTable 50000 and exp 49000 the ratio
                    // is 98, so the bot stops. A zero table entry throws, and the per-iteration
                    // catch absorbs it.
                    if (player.exp * 100L / Game.expTable[player.level] >= 98L)
                    {
                        resetAllFlags();
                        currentTask = null;
                        Scheduler.get().stopAuto();
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            if (PlayerState.current().paused)
            {
                waitingPause = true;
                synchronized (lock)
                {
                    try
                    {
                        // Rechecked under the lock so that a pause cleared just before does not
                        // block the thread forever.
                        if (PlayerState.current().paused)
                        {
                            // No timeout: only a notifyAll on lock ends this wait. Every release
                            // method and resetAllFlags share that lock, so any of them also wakes
                            // the pause.
                            lock.wait();
                        }
                    }
                    catch (InterruptedException _ex) { }
                }
            }
            long l2;
            // Each loop iteration takes at least 100 ms. Work that took 30 ms sleeps 70 ms, and
            // work that took 100 ms or more sleeps 0.
            if ((l2 = System.currentTimeMillis() - l1) < 100L)
            {
                l2 = 100L - l2;
            } else
            {
                l2 = 0L;
            }
            // stop() interrupts this sleep. The outer catch then ends the thread even if running
            // is read late.
            Thread.sleep(l2);
        }
        }catch(Exception ex0){}
    }

    /**
     * No trailing space: {3, 7, 12} becomes "3 7 12", and an empty array gives "".
     */
    public static String joinSkillIds()
    {
        String s = "";
        for (int i = 0; i < skillIds.length; i++)
        {
            s = s + (i == skillIds.length - 1 ? String.valueOf(skillIds[i]) : String.valueOf(skillIds[i]) + " ");
        }

        return s;
    }

    /**
     * Non-numeric tokens become -1. "3  7" gives {3, -1, 7}, and "" gives {-1}.
     */
    public static void parseSkillIds(String s)
    {
        String tokens[];
        int values[] = new int[(tokens = splitTokens(s, " ")).length];
        for (int i = 0; i < tokens.length; i++)
        {
            try
            {
                values[i] = Integer.parseInt(tokens[i]);
            }
            catch (Exception _ex)
            {
                values[i] = -1;
            }
        }

        skillIds = values;
    }

    /**
     * Duplicates are ignored. The first free slot is reused. When none is free, the array grows by
     * 10 and the new slots are set to -1.
     */
    public static void addKeptItemId(short id)
    {
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] == id)
            {
                return;
            }
        }

        int j = -1;
        for (int k = 0; k < keptItemIds.length; k++)
        {
            if (keptItemIds[k] < 0)
            {
                j = k;
                break;
            }
        }
        if (j == -1)
        {
            j = keptItemIds.length;
            short grown[] = new short[keptItemIds.length + 10];
            System.arraycopy(keptItemIds, 0, grown, 0, keptItemIds.length);
            for (int l = keptItemIds.length; l < grown.length; l++)
            {
                grown[l] = -1;
            }

            keptItemIds = grown;
        }
        keptItemIds[j] = id;
    }

    /**
     * Every matching slot is freed. The array never shrinks.
     */
    public static void removeKeptItemId(short id)
    {
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] == id)
            {
                keptItemIds[i] = -1;
            }
        }
    }

    /**
     * Moves each positive id into the earliest -1 slot at or before it, so [-1, 5, -1, 8] becomes
     * [5, 8, -1, -1]. Zeros stay where they are.
     */
    public static void compactKeptItemIds()
    {
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] <= 0)
            {
                continue;
            }
            for (int j = 0; j <= i; j++)
            {
                if (keptItemIds[j] == -1)
                {
                    keptItemIds[j] = keptItemIds[i];
                    keptItemIds[i] = -1;
                    break;
                }
            }
        }
    }

    public static boolean shouldPickUp(ItemInfo item)
    {
        // For type 26 the threshold is inclusive of minIdType26 - 1, so with 5 ids from 4 upwards
        // pass.
        if (PlayerState.pickType19 && item.type == 19 || PlayerState.pickType16And17 && (item.type == 16 || item.type == 17) && item.level >= PlayerState.minLevelType16And17 || PlayerState.pickType26 && item.type == 26 && item.id >= PlayerState.minIdType26 - 1 || PlayerState.equipMode && item.isGear() && item.level >= PlayerState.equipLevel || PlayerState.pickSpecial && item.isSpecial() || PlayerState.pickEventItems && item.type == 27 && (item.name.startsWith("Vật phẩm sự kiện") || item.name.startsWith("Vật phẩm Sự kiện")))
        {
            return true;
        }
        for (int i = 0; i < keptItemIds.length; i++)
        {
            // Only positive kept ids count, so free -1 slots never match.
            if (keptItemIds[i] > 0 && item.id == keptItemIds[i])
            {
                return true;
            }
        }

        return false;
    }

    public static boolean shouldSell(Unit unit)
    {
        // Only units with durability at or below zero are considered. Only types below 10 and
        // types 29 to 32 can ever be sold.
        if (unit == null || unit.durability > 0)
        {
            return false;
        }
        if (unit.info.type < 10 || unit.info.type >= 29 && unit.info.type <= 32)
        {
            if (unit.timeLeft == 0L)
            {
                ServerSender.get().requestItemInfo(unit.sourceId, unit.index);
                // When timeLeft is 0, item info is fetched first. A timeout or still-missing
                // effects keeps the unit.
                if (!awaitWaitingRoute() || unit.effects == null)
                {
                    return false;
                }
            }
            if (unit.hasEffect(85))
            {
                return false;
            }
            if (unit.info.type >= 29 && unit.info.type <= 32)
            {
                return unit.state == 0;
            }
            if (unit.state == 5)
            {
                return true;
            }
            // Any null effect or one not of kind 2 sells the unit. For type 1, the first kind-2
            // effect decides: keep only with effects 0 and 1 present and neither 8 nor 9.
            for (int j = 0; j < unit.effects.size(); j++)
            {
                Effect effect;
                boolean flag = (effect = (Effect)unit.effects.elementAt(j)) != null && effect.spec.kind == 2;
                if (!flag)
                {
                    return true;
                }
                if (unit.info.type == 1)
                {
                    if (unit.hasEffect(0) && unit.hasEffect(1))
                    {
                        return !unit.hasEffect(8) && !unit.hasEffect(9);
                    } else
                    {
                        return true;
                    }
                }
            }

            // Other units need both effects 6 and 7, and type 8 also needs effect 16, or they are
            // sold.
            if (!unit.hasEffect(6) || !unit.hasEffect(7))
            {
                return true;
            }
            if (unit.info.type == 8 && !unit.hasEffect(16))
            {
                return true;
            }
            return false;
        } else
        {
            return false;
        }
    }

    public static void recenterOnTarget()
    {
        PlayerState player = PlayerState.current();
        if (player.hasItem(37) || player.hasItem(35))
        {
            player.moveTo(player.x, MapInfo.baseY);
            sleepMillis(100L);
        } else
        {
            PlayerState other;
            // Moves 200 units to the side of player 13 when it is within 200 on both axes. At x
            // 150 the new x is 350, and at x 500 it is 300.
            if ((other = Game.findPlayer(13)) != null && Math.abs(other.x - player.x) <= 200 && Math.abs(other.y - player.y) <= 200)
            {
                player.moveTo(other.x > 200 ? other.x - 200 : other.x + 200, other.y);
            }
            ServerSender.get().confirmPosition();
        }
    }

    public final boolean handleCommand(String s)
        throws InterruptedException
    {
        int l = 0;
        int i = 0;
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        // split the command into its letters and the first run of digits
        do
        {
            if (i >= s.length())
            {
                break;
            }
            char c;
            if ((c = s.charAt(i)) < '0' || c > '9')
            {
                stringbuffer.append(c);
                i++;
                continue;
            }
            for (; i < s.length(); i++)
            {
                if ((c = s.charAt(i)) < '0' || c > '9')
                {
                    break;
                }
                stringbuffer1.append(c);
            }

            break;
        } while (true);
        s = stringbuffer.toString().toLowerCase();
        if (stringbuffer1.length() > 0)
        {
            try
            {
                // A number too large for int leaves the value at 0, which several commands treat
                // as "use the default".
                l = Integer.parseInt(stringbuffer1.toString());
            }
            catch (Exception _ex) { }
        }
        if (s.equals("gm"))
        {
            // An out-of-range map number is still reported as handled.
            if (l < MapInfo.mapNames.length && l >= 0)
            {
                Game.notice("Go to: " + MapInfo.mapNames[l]);
                MapInfo.goTo(l);
                return true;
            } else
            {
                return true;
            }
        }
        if (s.equals("u"))
        {
            if (l == 0)
            {
                l = 50;
            }
            Game.notice("Khinh không " + l);
            PlayerState.current().moveTo(PlayerState.current().x, PlayerState.current().y - l);
            return true;
        }
        if (s.equals("d"))
        {
            if (l == 0)
            {
                l = 50;
            }
            Game.notice("Độn thổ " + l);
            PlayerState.current().moveTo(PlayerState.current().x, PlayerState.current().y + l);
            return true;
        }
        if (s.equals("a"))
        {
            Game.notice("Thêm vị trí " + pathXs.size());
            pathXs.addElement(new Integer(PlayerState.current().x));
            pathYs.addElement(new Integer(PlayerState.current().y));
            return true;
        }
        if (s.equals("nda"))
        {
            Game.notice("Nhặt VP");
            skillMoveTo(-1, MapInfo.mapId);
            PlayerState.minIdType26 = 5;
            auto = true;
            PlayerState.pickType26 = true;
            autoPickUp = true;
            autoSkillFlag = true;
            PlayerState.pickItems = true;
            ConfigFlags.enabled = false;
            attackRange = 200;
            return true;
        }
        if (s.equals("da"))
        {
            if (l == 0)
            {
                PlayerState.refineStones = !PlayerState.refineStones;
                ChatOutput.show(PlayerState.refineStones ? "Đang luyện đá " + PlayerState.stoneTiers + ". Bật" : " Tắt luyện đá!");
                PlayerState.save();
                return true;
            }
            // "da1" matches none of the later commands and returns false.
            if (l >= 2)
            {
                PlayerState.refineStones = true;
                PlayerState.stoneTiers = l;
                ChatOutput.show("Bật luyện đá " + l);
                PlayerState.save();
                return true;
            }
        }
        if (s.equals("auto"))
        {
            if (auto)
            {
                ChatOutput.show("Bạn đang bật auto");
            } else
            if (auto)
            {
                ChatOutput.show("Bạn đang auto rồi đấy");
            } else
            if (!PlayerState.refineStones)
            {
                ChatOutput.show("Bạn chưa cài luyện đá");
            } else
            {
                auto = true;
                PlayerState.minIdType26 = 5;
                PlayerState.pickType26 = true;
                PlayerState.anyArea = false;
                PlayerState.altMode = false;
                PlayerState.pickItems = true;
                autoPickUp = true;
                autoSkillFlag = true;
                ConfigFlags.enabled = false;
                pickupRadius = 1;
                // Appends to the existing path and does not replace it.
                loadRoutePath();
                attackRange = 200;
                banda5.enabled = true;
                instance.skillMoveTo(-1, 55);
                Game.notice("Bật auto");
            }
            return true;
        }
        if (s.equals("p"))
        {
            // Only acts while type-26 pickup is on, but it is reported as handled either way.
            if (PlayerState.pickType26)
            {
                PlayerState.pickType26 = false;
                auto = false;
                PlayerState.anyArea = false;
                PlayerState.altMode = false;
                PlayerState.pickItems = false;
                autoPickUp = false;
                autoSkillFlag = false;
                ConfigFlags.enabled = true;
                PlayerState.refineStones = false;
                pathXs.removeAllElements();
                pathYs.removeAllElements();
                attackRange = -1;
                banda5.enabled = false;
                resetAllFlags();
                currentTask = null;
                Game.notice("Tắt auto");
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 33 waypoints in three columns: x 310 going up, 240 going down, 140 going up. Each column has
     * 11 rows with y from 1368 to 168 in steps of 120.
     */
    private void loadRoutePath()
    {
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(1368));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(1248));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(1128));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(1008));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(888));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(768));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(648));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(528));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(408));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(288));
        pathXs.addElement(new Integer(310));
        pathYs.addElement(new Integer(168));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(168));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(288));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(408));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(528));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(648));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(768));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(888));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(1008));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(1128));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(1248));
        pathXs.addElement(new Integer(240));
        pathYs.addElement(new Integer(1368));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(1368));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(1248));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(1128));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(1008));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(888));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(768));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(648));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(528));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(408));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(288));
        pathXs.addElement(new Integer(140));
        pathYs.addElement(new Integer(168));
    }

    /**
     * Appends 14 waypoints to the current path.
     */
    private void loadAltRoutePath()
    {
        pathXs.addElement(new Integer(162));
        pathYs.addElement(new Integer(120));
        pathXs.addElement(new Integer(247));
        pathYs.addElement(new Integer(120));
        pathXs.addElement(new Integer(363));
        pathYs.addElement(new Integer(120));
        pathXs.addElement(new Integer(513));
        pathYs.addElement(new Integer(120));
        pathXs.addElement(new Integer(898));
        pathYs.addElement(new Integer(167));
        pathXs.addElement(new Integer(1020));
        pathYs.addElement(new Integer(216));
        pathXs.addElement(new Integer(1352));
        pathYs.addElement(new Integer(216));
        pathXs.addElement(new Integer(1333));
        pathYs.addElement(new Integer(312));
        pathXs.addElement(new Integer(1052));
        pathYs.addElement(new Integer(264));
        pathXs.addElement(new Integer(865));
        pathYs.addElement(new Integer(264));
        pathXs.addElement(new Integer(712));
        pathYs.addElement(new Integer(312));
        pathXs.addElement(new Integer(460));
        pathYs.addElement(new Integer(264));
        pathXs.addElement(new Integer(320));
        pathYs.addElement(new Integer(264));
        pathXs.addElement(new Integer(177));
        pathYs.addElement(new Integer(264));
    }

    private static void sendChat(String target, String msg)
    {
        new ChatManager();
        // The message is logged locally under this player's name before it is sent.
        ChatManager.get().addMessage(target, PlayerState.current().playerName, msg);
        ServerSender.get().chatTo(target, msg);
    }

    public final void onChatCommand(String s, String s1)
    {
        PlayerState player = PlayerState.current();
        if (s1.toLowerCase().equals("xemxu"))
        {
            sendChat(s, dichvu);
            sendChat(s, "Yên: " + player.yen + " Xu: " + player.xu + " Lượng: " + player.luong);
            if (currentTask != null)
            {
                int gained = PlayerState.current().yen - currentTask.startYen;
                int seconds = (int)((System.currentTimeMillis() - currentTask.startedAt) / 1000L);
                sendChat(s, "Up " + gained + " trong " + formatDuration(seconds));
                // Zero elapsed seconds give 0.
                sendChat(s, "Trung bình 1h " + (seconds > 0 ? gained * 3600L / seconds : 0L));
            }
        } else
        if (s1.toLowerCase().equals("xemlv"))
        {
            long l;
            // l is in hundredths of a percent. Exp 12345 against a table value of 100000 gives
            // 1234, shown as "12.34%". l1 is zero-padded so 5 shows as "05".
            long l1 = (l = (PlayerState.current().expCap > 0L ? PlayerState.current().expCap : PlayerState.current().exp) * 10000L / Game.expTable[PlayerState.current().level]) % 100L;
            sendChat(s, dichvu);
            sendChat(s, "LV: " + player.level + " + " + (PlayerState.current().expCap > 0L ? "-" : "") + l / 100L + "." + (l1 < 10L ? "0" + l1 : String.valueOf(l1)) + "%");
            if (currentTask != null)
            {
                long l2 = PlayerState.current().expTotal - currentTask.startExp;
                // Gained exp as a percent of the current level's table value, for example 2500 of
                // 100000 is 2.5.
                float f = l2 * 10000.0F / Game.expTable[PlayerState.current().level] / 100.0F;
                int seconds = (int)((System.currentTimeMillis() - currentTask.startedAt) / 1000L);
                sendChat(s, "Up " + l2 + "-" + f + "% trong " + formatDuration(seconds));
                // Zero elapsed seconds give 0.
                sendChat(s, "Trung bình 1h " + (seconds > 0 ? f / seconds * 3600.0F : 0.0F) + "%");
            }
        } else
        if (s1.toLowerCase().equals("mapup"))
        {
            if (currentTask != null)
            {
                sendChat(s, dichvu);
                sendChat(s, "Tọa độ: " + PlayerState.current().x + "-" + PlayerState.current().y + " map: " + MapInfo.mapNames[MapInfo.mapId] + " khu: " + MapInfo.area);
            }
        } else
        if (s1.equals(Command.RESET))
        {
            resetAllFlags();
            currentTask = null;
            Scheduler.get().stopAuto();
        }
    }

    /**
     * The separator must be non-empty, or the counting loop never ends. Adjacent or trailing
     * separators yield empty tokens, and "" yields [""].
     */
    private static String[] splitTokens(String s, String s1)
    {
        int i = 0;
        int j = 0;
        int i1 = s1.length();
        for (int i2 = s.indexOf(s1, j); i2 != -1; i2 = s.indexOf(s1, j))
        {
            j = i2 + i1;
            i++;
        }

        String tokens[] = new String[i + 1];
        j = 0;
        int l = s.indexOf(s1);
        int j1;
        for (j1 = 0; l != -1; j1++)
        {
            tokens[j1] = s.substring(j, l);
            j = l + i1;
            l = s.indexOf(s1, j);
        }

        tokens[j1] = s.substring(j, s.length());
        return tokens;
    }

    public final void handleRemoteCommand(String s, String s1)
    {
        // Accepted only when following a leader, from the target name, and only while this player
        // is not the target.
        if (!PlayerState.followLeader || targetName == null || !s.equals(targetName) || PlayerState.current().playerName.equals(targetName))
        {
            return;
        }
        String tokens[] = splitTokens(s1, " ");
        try
        {
            if (tokens[0].equals("tsa"))
            {
                // While the trade task runs, tokens 1 and 2 retarget it instead of pushing a move.
                if (currentTask == tradeTask)
                {
                    tradeTask.targetMap = Integer.parseInt(tokens[1]);
                    tradeTask.targetArea = Integer.parseInt(tokens[2]);
                    return;
                }
                moveTask.setTarget(-1, Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));
                moveTask.remote = true;
                pushTask(moveTask);
            } else
            if (tokens[0].equals("ts"))
            {
                if (currentTask == tradeTask)
                {
                    tradeTask.targetMap = Integer.parseInt(tokens[1]);
                    tradeTask.targetArea = Integer.parseInt(tokens[2]);
                    return;
                }
                moveTask.setTarget(Integer.parseInt(tokens[3]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));
                moveTask.remote = true;
                pushTask(moveTask);
            } else
            if (tokens[0].equals("att"))
            {
                if (currentTask == tradeTask)
                {
                    tradeTask.targetMap = Integer.parseInt(tokens[1]);
                    tradeTask.targetArea = Integer.parseInt(tokens[2]);
                    return;
                }
                int i = Integer.parseInt(tokens[1]);
                int k = Integer.parseInt(tokens[3]);
                PlayerState.current();
                Skill skill;
                if ((skill = PlayerState.getSkill(1)) != null && skill.id == i)
                {
                    buffTask.prepare();
                } else
                {
                    buffTask.init(i, k);
                }
                buffTask.targetArea = Integer.parseInt(tokens[2]);
                buffTask.remote = true;
                pushTask(buffTask);
            } else
            {
                // map and khu only apply to a task that was started remotely. waitGr and notifyGr
                // only apply to a BuffTask.
                if (currentTask == null || !currentTask.remote)
                {
                    return;
                }
                if (tokens[0].equals("map"))
                {
                    currentTask.targetMap = Integer.parseInt(tokens[1]);
                    return;
                }
                if (tokens[0].equals("khu"))
                {
                    currentTask.targetArea = Integer.parseInt(tokens[1]);
                    return;
                }
                if (!(currentTask instanceof BuffTask))
                {
                    return;
                }
                if (tokens[0].equals("waitGr"))
                {
                    BuffTask.waitGroup = true;
                    return;
                }
                if (tokens[0].equals("notifyGr"))
                {
                    BuffTask.waitGroup = false;
                    return;
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * 65 gives "01:05", 3725 gives "1h2'", and 90061 gives "1d1h". Seconds are dropped once hours
     * appear, and minutes are dropped once days appear.
     */
    public static String formatDuration(int i)
    {
        int j = 0;
        if (i >= 60)
        {
            j = i / 60;
            i %= 60;
        }
        int k = 0;
        if (j >= 60)
        {
            k = j / 60;
            j %= 60;
        }
        int l = 0;
        if (k >= 24)
        {
            l = k / 24;
            k %= 24;
        }
        String s = "";
        if (l > 0)
        {
            s = s + l;
            s = s + "d";
            s = s + k + "h";
        } else
        if (k > 0)
        {
            s = s + k;
            s = s + "h";
            s = s + j + "'";
        } else
        {
            if (j > 9)
            {
                s = s + j;
            } else
            {
                s = s + "0" + j;
            }
            s = s + ":";
            if (i > 9)
            {
                s = s + i;
            } else
            {
                s = s + "0" + i;
            }
        }
        return s;
    }

    public static void cinitclone(){instance = new BotController();running = false;moveTask = new MoveTask();skillTask = new SkillTask();collectTask = new CollectTask();buffTask = new BuffTask();lootTask = new LootTask();tradeTask = new TradeTask();recheckPending = false;notifyPending = false;paused = false;waitingFlag = false;waitingSell = false;waitingItem = false;waitingMap = false;extraFlag = false;waitingBattle = false;waitingPause = false;waitingRoute = false;waitingCollect = false;waitingBuff = false;spareFlag = false;lock = new Object();partyAutoEnabled = false;targetName = null;partyNames = new IntList();keptItemIds = new short[30];attackRange = -1;pickupRadius = -1;pickupCount = -1;autoMode = -1;autoPickUp = false;autoSkillFlag = false;pathXs = new IntList();pathYs = new IntList();routeActive = false;skillIds = new int[0];levelLimitEnabled = false;levelLimit = 40;skipWait = false;maxRetries = 5;autoBuy = false;autoSell = false;autoRepair = false;expThreshold = 100;autoHeal = false;hpThreshold = 100;autoRest = false;mpBonus = 100;auto = false;dichvu = new String(new byte[] {
        91, 90, 65, 78, 71, 86, 80, 83, 93});
        // Every slot starts free, so the first added ids fill from index 0.
        for (int i = 0; i < keptItemIds.length; i++)
        {
            keptItemIds[i] = -1;
        }

    }public static void clears(){instance = null;running = false;thread = null;currentTask = null;screen = null;listener = null;moveTask = null;skillTask = null;collectTask = null;buffTask = null;lootTask = null;tradeTask = null;recheckPending = false;notifyPending = false;paused = false;waitingFlag = false;waitingSell = false;waitingItem = false;waitingMap = false;extraFlag = false;waitingBattle = false;waitingPause = false;waitingRoute = false;waitingCollect = false;waitingBuff = false;spareFlag = false;lock = null;savedLevel = 0;partyAutoEnabled = false;targetName = null;partyNames = null;keptItemIds = null;attackRange = 0;pickupRadius = 0;pickupCount = 0;autoMode = 0;autoPickUp = false;autoSkillFlag = false;counter = 0;pathXs = null;pathYs = null;routeActive = false;retryCount = 0;skillIds = null;levelLimitEnabled = false;levelLimit = 0;skipWait = false;maxRetries = 0;autoBuy = false;autoSell = false;autoRepair = false;expThreshold = 0;autoHeal = false;hpThreshold = 0;autoRest = false;mpBonus = 0;auto = false;dichvu = null;}
}
