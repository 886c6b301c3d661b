/*
 * Runs an automatic play loop for a game client on one worker thread. Each pass ticks the task on
 * top of a linked stack of GameTask objects, then handles skill and potential points, supply runs,
 * selling, stone combining and storage in town maps, looting the nearest ground item, party
 * invites and a stop when the experience goal is reached. Replies arrive on other threads and call
 * the wake methods, which notifyAll on the shared lock that the worker waits on with a timeout
 * after each request. Chat input comes through handleCommand, handleWhisper and handleTaskText,
 * which change settings or push tasks. All state is static: cinitclone sets it up when the class
 * loads, and clears resets it to null, zero or false.
 */
package unnamed;

import java.util.Vector;

// จัดการ AutoPlay — task stack, wait/notify flags, movement
public final class AutoPlayer implements Runnable {
    /**
     * The single instance created in cinitclone. start hands it to the worker thread as its
     * Runnable, and handleCommand uses it to queue tasks.
     */
    public static AutoPlayer instance;
    /**
     * Checked at the top of each pass of run. start sets it to true and stop sets it to false, so
     * a cleared flag ends the loop after the current pass.
     */
    private static boolean running;
    private static Thread workerThread;
    /**
     * Top of the task stack; each task's next field links to the task beneath it. When it is null,
     * run skips all task-dependent work but still loots, invites and checks the goal.
     */
    public static GameTask currentTask;
    public static ServerLink serverLink;
    public static ChatRouter chatRouter;
    /**
     * The task objects are single instances made in cinitclone. The queue methods reconfigure the
     * same object and push it again rather than creating a new one.
     */
    private static FightTask fightTask;
    private static SleepTask sleepTask;
    public static FarmTask farmTask;
    private static GroupTask groupTask;
    private static IdleTask idleTask;
    private static TradeTask tradeTask;
    /**
     * A one-shot request that run consumes when autoRefresh is on. run clears it even on a hunting
     * map, where no refresh is done.
     */
    public static boolean needsRefresh;

    // ── Wait/Notify flags ──
    // each flag is set before waiting on lock and cleared by its wake method
    private static boolean waitingCombine;
    public static boolean paused;
    /**
     * Set by waitReply. wakeReplyWaiters notifies only while this flag is true, then clears it.
     */
    public static boolean waitingReply;
    private static boolean waitingResult, waitingPurchase, waitingAnswer, waitingRequest, waitingCombineOpen;
    private static boolean waitingResume, waitingUnlock, waitingSkill, waitingPotential, waitingExtra;
    /**
     * Every wait and wake in this class synchronizes on this object. Because every wake uses
     * notifyAll, a wake for one flag also releases waiters that set a different flag.
     */
    private static Object lock;      // shared lock object
    private static int savedSkillLevel;   // skill level before adding points
    /**
     * The time of the last party invite, used to allow invites at most once per 15 s. It starts at
     * 0, so the first check passes at once.
     */
    private long lastInviteTime;

    /**
     * Gates party creation and invites in run. cinitclone sets it to false.
     */
    private static boolean partyMode;
    /**
     * The name of the party leader. When it is null, waitForParty returns at once and
     * isOwnerCommand and handleTaskText accept nothing.
     */
    public static String targetName;
    /**
     * Holds name Strings: every reader casts elementAt to String and compares with equals.
     */
    public static IntList partyNames;
    /**
     * A slot holding -1 is free. cinitclone fills all 30 slots with -1, and addItemCode grows the
     * array by 10 when none is free.
     */
    public static short[] itemCodes;
    /**
     * handleCommand sets this to 200 for "nda" and "auto", and to -1 for "p".
     */
    public static int minLevel;
    public static int maxLevel;
    public static int levelLimit;
    public static int zoneLimit;
    public static boolean autoLoot;
    public static boolean autoPickup;
    public static int pendingCount;
    /**
     * routeX and routeY are parallel lists: index i of each together makes one waypoint.
     * handleCommand and buildRouteA always append to both at once.
     */
    public static IntList routeX;
    public static IntList routeY;
    public static boolean routeActive;
    public static int stepIndex;
    /**
     * Filled by parseMapIds, which stores -1 for any part that is not a number.
     */
    public static int[] mapIds;
    /**
     * When true, run stops everything once experience reaches 98 % of the current level's table
     * value.
     */
    public static boolean stopAtGoal;
    public static int baseLevel;
    public static boolean extraToggle;
    public static int delay;
    public static boolean mainToggle;
    public static boolean altToggle;
    public static boolean firstLimitOn;
    public static int firstLimit;
    public static boolean secondLimitOn;
    public static int secondLimit;
    public static boolean thirdLimitOn;
    public static int thirdLimit;
    public static boolean auto;
    /**
     * Sent as the first line of every whisper reply. cinitclone builds it from a fixed byte array.
     */
    public static String dichvu;

    static { Static.regClass(33); cinitclone(); }

    // ── Wait/Notify helpers ──
    public static void wakeCombineWaiters()     { if (waitingCombine) { synchronized(lock) { lock.notifyAll(); } waitingCombine = false; } }
    /**
     * Each wait method sets its flag, then waits at most 2 s on the lock. The caller can't tell a
     * notify from a timeout, and an InterruptedException ends the wait without any sign.
     */
    public static void waitReply()              { waitingReply = true; synchronized(lock) { try { lock.wait(2000L); } catch (InterruptedException ie) {} } }
    public static void wakeReplyWaiters()       { if (waitingReply) { synchronized(lock) { lock.notifyAll(); } waitingReply = false; } }
    /**
     * Used after requests whose reply handler calls wakeResultWaiters.
     */
    public static void waitResult()             { waitingResult = true; synchronized(lock) { try { lock.wait(2000L); } catch (InterruptedException ie) {} } }
    public static void wakeResultWaiters()      { if (waitingResult) { synchronized(lock) { lock.notifyAll(); } waitingResult = false; } }
    /**
     * Used after each buyItem request, so a purchase waits at most 2 s before the loop moves on.
     */
    private static void waitPurchase()          { waitingPurchase = true; synchronized(lock) { try { lock.wait(2000L); } catch (InterruptedException ie) {} } }
    public static void wakePurchaseWaiters()    { if (waitingPurchase) { synchronized(lock) { lock.notifyAll(); } waitingPurchase = false; } }
    /**
     * Releases the worker from the untimed wait it enters while the player is paused in run.
     */
    public static void wakeResumeWaiters()      { if (waitingResume) { synchronized(lock) { lock.notifyAll(); } waitingResume = false; } }
    public static void waitAnswer()             { waitingAnswer = true; synchronized(lock) { try { lock.wait(2000L); } catch (InterruptedException ie) {} } }
    public static void wakeAnswerWaiters()      { if (waitingAnswer) { synchronized(lock) { lock.notifyAll(); } waitingAnswer = false; } }
    public static void afterCombine() {}
    /**
     * Ends the wait of up to 5 s that run starts after opening the combine menu.
     */
    public static void wakeCombineOpenWaiters() { if (waitingCombineOpen) { synchronized(lock) { lock.notifyAll(); } waitingCombineOpen = false; } }
    /**
     * Returns true when the wait ended in under 5000 ms by the wall clock, and false on a timeout.
     * For example, a wake after 1200 ms gives true, while no wake gives about 5000 ms and false.
     * If another thread clears the flag before the lock is taken, the wait is skipped.
     */
    private static boolean waitForUnlock() { waitingUnlock = true; long t = System.currentTimeMillis(); synchronized(lock) { try { if (waitingUnlock) lock.wait(5000L); } catch (InterruptedException ie) {} } return System.currentTimeMillis() - t < 5000L; }
    /**
     * Clears the flag inside the lock before notifying. A waiter that has not yet reached its
     * check inside the lock will therefore see false and skip the wait.
     */
    public static void wakeUnlockWaiters()      { if (waitingUnlock) { synchronized(lock) { waitingUnlock = false; lock.notifyAll(); } } }
    /**
     * Saves the level, waits up to 3 s, then reports whether the level rose. For example, level 3
     * before and 5 after gives true. GameTask.currentSkill must be non-null; run checks this
     * before calling.
     */
    private static boolean waitForSkillLevel()  { savedSkillLevel = GameTask.currentSkill.level; waitingSkill = true; synchronized(lock) { try { lock.wait(3000L); } catch (InterruptedException ie) {} } return GameTask.currentSkill.level > savedSkillLevel; }
    public static void wakeSkillWaiters()       { if (waitingSkill) { synchronized(lock) { lock.notifyAll(); } waitingSkill = false; } }
    /**
     * Ends the wait of up to 3 s that run starts after sending addPotential.
     */
    public static void wakePotentialWaiters()   { if (waitingPotential) { synchronized(lock) { lock.notifyAll(); } waitingPotential = false; } }
    public static void idleHook()               {}

    // true when every listed name is in the party, on the map and under 100 px away
    public static boolean allPartyPresent()
    {
        // An empty party always gives false, even if partyNames is empty. With members present and
        // no listed names, the loop never runs and the result is true. A listed member with no
        // character, or at a distance of 100 or more, fails at once; for example, a distance of 99
        // passes.
        if (GameUi.partyMembers.size() == 0) return false;
        for (int i = 0; i < partyNames.size(); i++)
        {
            String name = (String)partyNames.elementAt(i);
            boolean found = false;
            for (int j = 0; j < GameUi.partyMembers.size(); j++) {
                PartyMember pm = (PartyMember)GameUi.partyMembers.elementAt(j);
                if (!pm.name.equals(name)) continue;
                if (pm.character == null || Geometry.distance(pm.character.x, pm.character.y, PlayerState.getInstance().x, PlayerState.getInstance().y) >= 100) return false;
                found = true;
                break;
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Skips index 0, which run treats as the party leader, and checks members 1 to size-1. The
     * result is true when the name is none of them. Examples: a party of one gives true; [self, A]
     * with name A gives false and with name B gives true. A size of 0 or more than 6 gives false.
     */
    public static boolean isPartyFree(String name) {
        if (GameUi.partyMembers.size() == 1) return true;
        if (GameUi.partyMembers.size() == 2) { PartyMember pm1 = (PartyMember)GameUi.partyMembers.elementAt(1); return !pm1.name.equals(name); }
        if (GameUi.partyMembers.size() == 3) { PartyMember pm1 = (PartyMember)GameUi.partyMembers.elementAt(1); PartyMember pm2 = (PartyMember)GameUi.partyMembers.elementAt(2); return !pm1.name.equals(name) && !pm2.name.equals(name); }
        if (GameUi.partyMembers.size() == 4) { PartyMember pm1 = (PartyMember)GameUi.partyMembers.elementAt(1); PartyMember pm2 = (PartyMember)GameUi.partyMembers.elementAt(2); PartyMember pm3 = (PartyMember)GameUi.partyMembers.elementAt(3); return !pm1.name.equals(name) && !pm2.name.equals(name) && !pm3.name.equals(name); }
        if (GameUi.partyMembers.size() == 5) { PartyMember pm1 = (PartyMember)GameUi.partyMembers.elementAt(1); PartyMember pm2 = (PartyMember)GameUi.partyMembers.elementAt(2); PartyMember pm3 = (PartyMember)GameUi.partyMembers.elementAt(3); PartyMember pm4 = (PartyMember)GameUi.partyMembers.elementAt(4); return !pm1.name.equals(name) && !pm2.name.equals(name) && !pm3.name.equals(name) && !pm4.name.equals(name); }
        if (GameUi.partyMembers.size() == 6) { PartyMember pm1 = (PartyMember)GameUi.partyMembers.elementAt(1); PartyMember pm2 = (PartyMember)GameUi.partyMembers.elementAt(2); PartyMember pm3 = (PartyMember)GameUi.partyMembers.elementAt(3); PartyMember pm4 = (PartyMember)GameUi.partyMembers.elementAt(4); PartyMember pm5 = (PartyMember)GameUi.partyMembers.elementAt(5); return !pm1.name.equals(name) && !pm2.name.equals(name) && !pm3.name.equals(name) && !pm4.name.equals(name) && !pm5.name.equals(name); }
        return false;
    }

    /**
     * Polls every 2 s until allPartyPresent is true. It checks HP before each sleep and returns
     * when HP is 0 or less, so a dead character stops waiting; otherwise it can wait indefinitely.
     */
    public static void waitForParty()
    {
        if (targetName == null) return;
        while (true)
        {
            if (PlayerState.getInstance().hp <= 0) return;
            try { Thread.sleep(2000L); } catch (InterruptedException ie) {}
            if (allPartyPresent()) break;
        }
    }

    // ── State reset ──
    public static void resetAllFlags()
    {
        // notifyAll comes first, so every thread blocked on the lock wakes, including the untimed
        // pause wait. The flags are then cleared, so later wake calls do nothing until a new wait
        // sets its flag again.
        synchronized (lock) { lock.notifyAll(); }
        waitingCombine = waitingReply = waitingResult = waitingPurchase = false;
        waitingAnswer = waitingCombineOpen = false;
        waitingResume = waitingUnlock = waitingPotential = waitingRequest = false;
        waitingSkill = waitingExtra = false;
        paused = false;
        GameContext.busy = false;
        SkillCaster.reset();
    }

    /**
     * Does nothing while running. Otherwise it calls onStart on the current task before the new
     * thread starts, so the first tick sees a started task.
     */
    public final void start()
    {
        if (!running)
        {
            if (currentTask != null) currentTask.onStart();
            running = true;
            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    // ── Stop — interrupt workerThread ──
    public static void stop()
    {
        // Clearing running ends run after the current pass. resetAllFlags frees any lock wait, and
        // interrupt breaks a sleep. An interrupt during the end-of-pass sleep reaches run's outer
        // catch and ends the thread; one during a sleep inside a pass is printed, and the loop
        // then exits on the running check.
        running = false;
        if (workerThread != null) { resetAllFlags(); workerThread.interrupt(); }
    }

    // ── Task stack management ──
    private static void pushTask(GameTask task)
    {
        // The new task keeps the previous top as next, so popTask returns to it.
        task.next = currentTask;
        currentTask = task;
    }

    /**
     * Requires a non-null currentTask. Flags are reset first, so no wait belonging to the finished
     * task survives into the task beneath it.
     */
    public static void popTask()
    {
        resetAllFlags();
        currentTask = currentTask.next;
    }

    // ── Queue Tasks ──
    public final void queueSleep(int target, int mapId)
    {
        // The zone is -1 when PlayerState.anyZone is set and the current zone otherwise. The same
        // rule is used in queueFight.
        int zone = PlayerState.anyZone ? -1 : (int)GameContext.zone;
        sleepTask.configure(target, mapId, zone);
        pushTask(sleepTask);
    }

    public final void queueFight(int target, int mapId)
    {
        int zone = PlayerState.anyZone ? -1 : (int)GameContext.zone;
        fightTask.configure(target, mapId, zone);
        pushTask(fightTask);
    }

    public final void queueFarm()
    {
        // prepare is called before the push, so the task is ready when run next ticks it.
        farmTask.prepare();
        pushTask(farmTask);
    }

    public final void queueGroup()
    {
        groupTask.prepare();
        pushTask(groupTask);
    }

    private void queueTrade(boolean isExpMode, boolean isTimedMode)
    {
        // The trade task is bound to the map and zone the character is in when this is queued.
        tradeTask.configure(GameContext.mapId, GameContext.zone, isExpMode, isTimedMode);
        pushTask(tradeTask);
    }

    public static void clearTask()
    {
        // Drops the whole stack at once, unlike popTask, which removes only the top.
        resetAllFlags();
        currentTask = null;
    }

    // ── Party member detection ──
    public static boolean isOwnerCommand(String senderName)
    {
        // When this character is the target, commands come from listed party names. When it is
        // not, a command counts only if this character heads a party of two or more and the
        // sender's name equals targetName.
        if (targetName != null)
        {
            String charName;
            if ((charName = PlayerState.getInstance().name).equals(targetName))
            {
                // Here this character is the leader, so any listed party name may command it.
                if (isPartyName(senderName)) return true;
            }
            else if (GameUi.partyMembers.size() > 1 && charName.equals(((PartyMember)GameUi.partyMembers.firstElement()).name) && senderName.equals(targetName)) return true;
        }
        return false;
    }

    public static boolean isPartyName(String name)
    {
        // An exact, case-sensitive equals against each listed name. name must be non-null.
        for (int i = 0; i < partyNames.size(); i++)
            if (name.equals(partyNames.elementAt(i))) return true;
        return false;
    }

    // ── Item auto-merge trigger ──
    private static boolean hasCrowdedSlot()
    {
        // Checks item ids 0 to stoneLevel-2, the ids below the top stone level. It is true once
        // any of those ids fills 4 or more inventory slots, the fewest that a combine uses. For
        // example, stoneLevel 5 checks ids 0 to 3.
        for (int type = 0; type < PlayerState.stoneLevel - 1; type++)
        {
            int count = 0;
            PlayerState state = PlayerState.getInstance();
            for (int idx = 0; idx < state.items.length; idx++)
                if (state.items[idx] != null && state.items[idx].template.id == type) count++;
            if (count >= 4) return true;
        }
        return false;
    }

    /**
     * Counts slots whose template has type 18 at the given level. run calls it with potionLevel,
     * and a result of 0 triggers buying or travelling back.
     */
    private static int countItemsOfType(int level)
    {
        int count = 0;
        PlayerState state = PlayerState.getInstance();
        for (int idx = 0; idx < state.items.length; idx++)
        {
            ItemSlot slot;
            if ((slot = state.items[idx]) != null && slot.template.type == 18 && slot.template.level == level) count++;
        }
        return count;
    }

    public static void sleepMillis(long ms)
    {
        // Interruption is swallowed, so this cannot be used to stop the worker.
        try { Thread.sleep(ms); } catch (Exception e) {}
    }

    // ── MAIN LOOP ──
    public final void run()
    {
        // Any exception that escapes a pass, such as an interrupt during the end-of-pass sleep,
        // lands in the outer catch and ends the thread.
        try
        {
            while (running)
            {
                long tickStart = System.currentTimeMillis();
            // An exception inside a pass is printed and the loop carries on with the next pass.
            try
            {
                PlayerState state = PlayerState.getInstance();
                if (currentTask != null)
                {
                    // The task ticks first, so the checks below see the skill and state it has
                    // just set.
                    currentTask.tick();
                    // Copies the task's current skill to the player's selection only when the
                    // template ids differ.
                    if (GameTask.currentSkill != null && (state.selectedSkill == null || state.selectedSkill.template.id != GameTask.currentSkill.template.id))
                    { state.selectedSkill = GameTask.currentSkill; }

                    if (PlayerState.autoRefresh && needsRefresh)
                    {
                        needsRefresh = false;
                        if (!GameContext.isHuntingMap(GameContext.mapId)) { currentTask.refresh(); }
                    }

                    // ── Auto skill points ──
                    if (state.skillPoints > 0 && PlayerState.autoSkill && GameTask.currentSkill != null && GameTask.currentSkill.level < GameTask.currentSkill.template.maxLevel)
                    {
                        SkillTable sk = GameTask.currentSkill.template;
                        int maxPts = 0;
                        // Counts the levels above the current one that the character may learn and
                        // can pay for. Example: skill level 2, maxLevel 5, required levels 10, 20
                        // and 40 for levels 3 to 5, character level 25 and 5 points. Levels 3 and
                        // 4 pass and level 5 fails, so maxPts is 2.
                        for (int i = GameTask.currentSkill.level + 1; i <= sk.maxLevel && sk.levels[i].requiredLevel <= state.level && maxPts < state.skillPoints; i++) maxPts++;
                        if (maxPts > 0)
                        {
                            GameUi.showInfo("Cộng skill " + sk.name + " " + maxPts + " điểm");
                            PacketSender.getInstance().addSkillPoints(sk.id, maxPts);
                            // onSkillAdded runs only when the skill level actually rose within 3
                            // s.
                            if (waitForSkillLevel()) { TaskHandler.getInstance().onSkillAdded(); }
                        }
                    }

                    // ── Auto potential ──
                    if (state.potentialPoints > 0 && PlayerState.autoPotential)
                    {
                        int potType = state.usesAltPotential() ? 3 : 0;
                        // With 100 or more points, it sends 40 to type 2 and 60 to potType, 100 in
                        // all, whatever the total. For example, 250 points spends 100 now and the
                        // rest in later passes. Under 100, all points go to potType.
                        if (state.potentialPoints >= 100)
                        { GameUi.showInfo("Cộng tiềm năng"); PacketSender.getInstance().addPotential(2, 40); PacketSender.getInstance().addPotential(potType, 60); }
                        else { GameUi.showInfo("Cộng tiềm năng"); PacketSender.getInstance().addPotential(potType, state.potentialPoints); }
                        // The flag is set before the wait of up to 3 s, so wakePotentialWaiters
                        // can end it early.
                        waitingPotential = true;
                        synchronized (lock) { try { lock.wait(3000L); } catch (InterruptedException ie) {} }
                    }

                    // ── Out of supplies: travel back ──
                    if (GameContext.mapId != 138 && GameContext.isHuntingMap(GameContext.mapId)
                        && PlayerState.buyInTown && PlayerState.autoBuyPotion && PlayerState.potionLevel <= 50 && state.freeSlots() > 1)
                    {
                        // When no potion of the chosen level is left, it travels to map 0 and
                        // restarts SkillCaster.
                        if (countItemsOfType(PlayerState.potionLevel) == 0) { GameContext.travelTo(0); SkillCaster.restart(); }
                    }

                    // ── Towns: buy, sell, combine ──
                    if (GameContext.isCombineTown(GameContext.mapId) || GameContext.isCapsuleTown(GameContext.mapId))
                    {
                        // Buy supplies
                        int potionLevel = PlayerState.potionLevel;
                        // potionLevel is read again inside the condition, and buying needs more
                        // than 3 funds.
                        if (PlayerState.autoBuyPotion && state.freeSlots() > 1 && state.funds > 3 && (potionLevel = PlayerState.potionLevel) <= 50
                            && countItemsOfType(PlayerState.potionLevel) == 0)
                        {
                            // Buys 2, or 1 when any quest entry's template has type 0. The loop
                            // stops at the first such entry, so the count never drops below 1.
                            int buyCount = 2;
                            for (int i = 0; i < state.questEntries.size(); i++)
                                if (((QuestEntry)state.questEntries.elementAt(i)).template.type == 0) { buyCount--; break; }
                            GameUi.getInstance().openMenu(4, 0, 0);
                            // Level 50 maps to shop index 7; other levels use level/10, so level
                            // 30 buys index 3.
                            if (potionLevel == 50) PacketSender.getInstance().buyItem(9, 7, buyCount);
                            else PacketSender.getInstance().buyItem(9, potionLevel / 10, buyCount);
                            waitPurchase();
                        }

                        // Map 138: buy item 35/37 when missing
                        if (GameContext.mapId == 138 && state.freeSlots() > 1)
                        {
                            // Buys one item from shop index 6 when neither item 35 nor item 37 is
                            // held.
                            if (!state.hasItem(35) && !state.hasItem(37))
                            { GameUi.getInstance().openMenu(4, 0, 0); PacketSender.getInstance().buyItem(9, 6, 1); waitPurchase(); }
                        }

                        // Inventory almost full
                        if (state.freeSlots() < 10)
                        {
                            // Every inventory item that passes shouldSellItem is sold, one request
                            // per item, with no wait between them.
                            if (PlayerState.handleGear)
                            {
                                // The shop menu is opened once before the sell requests are sent.
                                GameUi.getInstance().openMenu(4, 0, 0);
                                for (int i = 0; i < state.items.length; i++)
                                {
                                    ItemSlot item;
                                    // For an item without details, shouldSellItem may send an info
                                    // request and wait up to 5 s, so a full inventory can make
                                    // this loop slow.
                                    if (shouldSellItem(item = state.items[i]))
                                    { GameUi.actionMode = 1; GameUi.getInstance().selectedItem = item; PacketSender.getInstance().sellItem(item.index, 1); }
                                }
                            }

                            // Combine stones
                            if (PlayerState.combineStones && state.funds > 9 && state.freeSlots() > 0 && hasCrowdedSlot())
                            {
                                boolean shouldUseCapsule;
                                // In a capsule town, it uses item 37 if held, else 35. When it has
                                // neither, it buys one, waits, sleeps 800 ms and looks again for
                                // 35 only.
                                if (shouldUseCapsule = GameContext.isCapsuleTown(GameContext.mapId))
                                {
                                    ItemSlot capsule;
                                    if ((capsule = state.findItem(37)) == null)
                                        capsule = state.findItem(35);
                                    if (capsule == null)
                                    {
                                        GameUi.getInstance().openMenu(4, 0, 0);
                                        PacketSender.getInstance().buyItem(9, 6, 1);
                                        waitPurchase();
                                        Thread.sleep(800L);
                                        capsule = state.findItem(35);
                                    }
                                    // The capsule is used with argument 5, then SkillCaster
                                    // restarts.
                                    if (capsule != null) { PacketSender.getInstance().useItem(capsule.index, 5); SkillCaster.restart(); }
                                }
                                if (GameContext.isCombineTown(GameContext.mapId))
                                {
                                    // Opens the combine menu and waits up to 5 s for
                                    // wakeCombineOpenWaiters before building merge batches.
                                    GameUi.getInstance().openMenu(6, 1, 1);
                                    waitingCombineOpen = true;
                                    synchronized(lock) { try { lock.wait(5000L); } catch (InterruptedException ie) {} }
                                    Vector merge = new Vector();
                                    // Each id below the top level is collected into merge, then
                                    // combined in batches while at least 4 remain.
                                    for (int type = 0; type < PlayerState.stoneLevel - 1; type++)
                                    {
                                        merge.removeAllElements();
                                        ItemSlot item;
                                        for (int i = 0; i < state.items.length; i++)
                                            if ((item = state.items[i]) != null && item.template.id == type) merge.addElement(item);
                                        while (merge.size() >= 4)
                                        {
                                            int count = 1; int t = type;
                                            // The batch grows by a factor of 4 (1, 4, 16) while
                                            // the next id stays below the top level, the cost at t
                                            // fits in yen, 4 times the batch fits the stones held,
                                            // and the batch is under 16. Example with stoneLevel 5
                                            // and enough yen: 10 stones give 4, while 20 stones
                                            // give 16.
                                            while (t < PlayerState.stoneLevel - 1 && GameUi.combineCosts[t] <= state.yen && count << 2 <= merge.size() && count < 16)
                                            { count <<= 2; t++; }
                                            // A count of 1 means no step passed (too little yen or
                                            // the top level reached), so the remaining stones of
                                            // this id are left alone.
                                            if (count == 1) break;
                                            GameUi.combineItems = new ItemSlot[24];
                                            for (int i = 0; i < count; i++)
                                            {
                                                ItemSlot srcItem = (ItemSlot)merge.elementAt(0);
                                                // Each stone is taken out of the local inventory
                                                // before the request is sent, and the oldest entries
                                                // in merge are used first.
                                                GameUi.combineItems[i] = srcItem; state.items[srcItem.index] = null; merge.removeElementAt(0);
                                            }
                                            PacketSender.getInstance().combineItems(GameUi.combineItems);
                                            // Waits up to 2 s for wakeCombineWaiters after the
                                            // combine request.
                                            waitingCombine = true;
                                            synchronized(lock) { try { lock.wait(2000L); } catch (InterruptedException ie) {} }
                                            // Whatever ItemSlot is in combineItems[0] after the
                                            // wait is put back into the inventory at its own
                                            // index. Slots of the other stones used stay empty.
                                            if (GameUi.combineItems[0] != null) state.items[GameUi.combineItems[0].index] = GameUi.combineItems[0];
                                        }
                                    }
                                    afterCombine();
                                }

                                // Opens storage only when it is not yet known, waiting up to 5 s
                                // for the unlock wake.
                                if (PlayerState.getInstance().storage == null)
                                { PacketSender.getInstance().openStorage(4); waitForUnlock(); }

                                GameUi.getInstance().openMenu(5, 0, 0);
                                // countToStore limits how many stones the loop below may store.
                                int emptySlots = state.countToStore();

                                // Store top-level stones
                                for (int i = 0; i < state.items.length; i++)
                                {
                                    ItemSlot item;
                                    // Only stones at the top id (stoneLevel-1) are stored, one
                                    // request each, until emptySlots reaches 0.
                                    if ((item = state.items[i]) != null && item.template.id == PlayerState.stoneLevel - 1 && emptySlots > 0) { PacketSender.getInstance().storeItem(item.index); emptySlots--; }
                                }

                                // Refresh the task after using the capsule
                                if (shouldUseCapsule) { currentTask.refresh(); }
                            }

                            // This runs in the low-space branch whether or not selling or
                            // combining happened. The loop then waits up to 5 s for the unlock
                            // wake before leaving the town step.
                            PacketSender.getInstance().finishShopping();
                            SkillCaster.getInstance().update();
                            waitForUnlock();
                        }
                    }
                    // end towns
                }
                // end task != null

                // ── Auto loot ──
                if (autoLoot)
                {
                    MapMonster nearestItem;
                    // Starting at 100 limits pickup to items closer than 100. Each nearer item
                    // that qualifies replaces the current choice.
                    int nearDist = 100;
                    nearestItem = null;
                    for (int i = 0; i < GameUi.groundItems.size(); i++)
                    {
                        MapMonster groundItem = (MapMonster)GameUi.groundItems.elementAt(i);
                        int dist = Geometry.distance(state.x, state.y, groundItem.x, groundItem.y);
                        // An item qualifies if it passes shouldKeepItem, or has id 218 while
                        // status type is 1. It also needs more than 2 free slots, or type 19, or
                        // be stackable and already held.
                        if ((nearDist == -1 || dist < nearDist) && (shouldKeepItem(groundItem.template) || state.status.type == 1 && groundItem.template.id == 218) && (state.freeSlots() > 2 || groundItem.template.type == 19 || groundItem.template.stackable && state.hasItem(groundItem.template.id)))
                        { nearDist = dist; nearestItem = groundItem; }
                    }
                    if (nearestItem != null)
                    {
                        // At most one pickup per pass, followed by a 50 ms pause.
                        PacketSender.getInstance().pickUp(nearestItem.id);
                        Thread.sleep(50L);
                    }
                }

                // ── party invite logic ──
                if (partyNames.size() != 0 && GameUi.partyMembers.size() == 0 && partyMode)
                    PacketSender.getInstance().createParty();

                // Invites only while this character leads (its id equals the first member's), and
                // the party has fewer members than the listed names plus one.
                if (partyMode && partyNames.size() != 0 && GameUi.partyMembers.size() > 0 && GameUi.partyMembers.size() < partyNames.size() + 1
                    && ((PartyMember)GameUi.partyMembers.firstElement()).id == PlayerState.getInstance().id)
                {
                    // A 15 s window. Each free name gets one invite and a 2 s sleep, and the
                    // timestamp changes only when an invite is sent, so a pass with no free name
                    // checks again next time.
                    if (System.currentTimeMillis() - lastInviteTime >= 15000L)
                    {
                        for (int i = 0; i < partyNames.size(); i++)
                        {
                            String name = (String)partyNames.elementAt(i);
                            if (isPartyFree(name))
                            {
                                PacketSender.getInstance().inviteToParty(name);
                                SleepTask.Sleep(2000L);
                                lastInviteTime = System.currentTimeMillis();
                            }
                        }
                    }
                }

                // ── Stop at goal ──
                // Stops at 98 % of the level's table value; for example, exp 980 of 1000 gives 98.
                if (stopAtGoal && (state.exp * 100L / GameUi.expTable[state.level]) >= 98L)
                { resetAllFlags(); currentTask = null; TaskHandler.getInstance().onGoalReached(); }

            }
            catch (Exception e) { e.printStackTrace(); }

            // Paused: wait until woken
            if (PlayerState.getInstance().paused)
            {
                // The resume flag is set before the lock, so wakeResumeWaiters will notify.
                waitingResume = true;
                // No timeout: unless the pause has already ended, the worker stays here until
                // wakeResumeWaiters or resetAllFlags notifies the lock.
                synchronized(lock) { try { if (PlayerState.getInstance().paused) lock.wait(); } catch (InterruptedException ie) {} }
            }

            // Tick at most every 100ms
            long elapsed = System.currentTimeMillis() - tickStart;
            // Keeps passes about 100 ms apart. For example, a 30 ms pass sleeps 70 ms and a 150 ms
            // pass sleeps 0.
            Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
            }
        }
        catch (Exception e) {}
    }

    // ── Map IDs string ──
    public static String formatMapIds()
    {
        // Joins the ids with single spaces and no trailing space; an empty array gives "".
        String result = "";
        for (int i = 0; i < mapIds.length; i++)
            result += (i == mapIds.length - 1) ? String.valueOf(mapIds[i]) : mapIds[i] + " ";
        return result;
    }

    /**
     * Example: "3 x 7" gives [3, -1, 7]. Two spaces in a row give an empty part, stored as -1, and
     * an empty input gives [-1].
     */
    public static void parseMapIds(String input)
    {
        String[] parts = splitString(input, " ");
        int[] parsed = new int[parts.length];
        for (int i = 0; i < parsed.length; i++)
        {
            try { parsed[i] = Integer.parseInt(parts[i]); }
            catch (Exception e) { parsed[i] = -1; }
        }
        mapIds = parsed;
    }

    // ── Item codes ──
    public static void addItemCode(short code)
    {
        // A code already present is ignored, and the first negative slot is reused. When the array
        // is full it grows by 10 with the new slots set to -1; for example, a full array of 30
        // grows to 40 and the code goes into slot 30.
        for (int i = 0; i < itemCodes.length; i++)
            if (itemCodes[i] == code) return;
        int emptyIdx = -1;
        for (int i = 0; i < itemCodes.length; i++)
            if (itemCodes[i] < 0) { emptyIdx = i; break; }
        if (emptyIdx == -1)
        {
            emptyIdx = itemCodes.length;
            short[] newArr = new short[itemCodes.length + 10];
            System.arraycopy(itemCodes, 0, newArr, 0, itemCodes.length);
            for (int i = itemCodes.length; i < newArr.length; i++) newArr[i] = -1;
            itemCodes = newArr;
        }
        itemCodes[emptyIdx] = code;
    }

    /**
     * Every matching slot becomes -1; the array never shrinks.
     */
    public static void removeItemCode(short code)
    {
        for (int i = 0; i < itemCodes.length; i++)
            if (itemCodes[i] == code) itemCodes[i] = -1;
    }

    /**
     * Moves each positive code into the first -1 slot at or before it. Example: [-1, 5, -1, 7]
     * becomes [5, 7, -1, -1]. A code of 0 is never moved, since only values above 0 are checked.
     */
    public static void compactItemCodes()
    {
        for (int i = 0; i < itemCodes.length; i++)
        {
            if (itemCodes[i] > 0)
                for (int j = 0; j <= i; j++)
                    if (itemCodes[j] == -1)
                    { itemCodes[j] = itemCodes[i]; itemCodes[i] = -1; break; }
        }
    }

    // ── Item keep helper ──
    public static boolean shouldKeepItem(ItemTemplate itemInfo)
    {
        // Any one setting-gated rule is enough to keep an item. The event rule needs type 27 and a
        // name starting with either of two prefixes that differ only in the case of one letter.
        if (
            (PlayerState.lootSpecial && itemInfo.type == 19) ||
            ((PlayerState.lootGear && (itemInfo.type == 16 || itemInfo.type == 17)) && itemInfo.level >= PlayerState.lootGearLevel) ||
            ((PlayerState.lootStones && itemInfo.type == 26) && (itemInfo.id >= PlayerState.lootStoneLevel - 1)) ||
            (PlayerState.handleGear && itemInfo.isEquipment() && itemInfo.level >= PlayerState.gearLevel) ||
            (PlayerState.lootMarked && itemInfo.isMarked()) ||
            (PlayerState.lootEventItems && itemInfo.type == 27 &&
                ((itemInfo.name.startsWith("V\u1eadt ph\u1ea9m s\u1ef1 ki\u1ec7n")) || itemInfo.name.startsWith("V\u1eadt ph\u1ea9m S\u1ef1 ki\u1ec7n")))
        ) return true;

        // Only positive codes count, so the free -1 slots never match an id.
        for (int i = 0; i < itemCodes.length; i++)
            if (itemCodes[i] > 0 && itemInfo.id == itemCodes[i]) return true;
        return false;
    }

    // ── Item sell condition ──
    public static boolean shouldSellItem(ItemSlot itemSlot)
    {
        // A null or locked item is never sold. Only types below 10 and types 29 to 32 can be sold;
        // every other type gives false.
        if (itemSlot == null || itemSlot.lockState > 0) return false;
        if (itemSlot.template.type < 10 || (itemSlot.template.type >= 29 && itemSlot.template.type <= 32))
        {
            // fetch item details first
            if (itemSlot.infoStamp == 0L)
            {
                PacketSender.getInstance().requestItemInfo(itemSlot.serverId, itemSlot.index);
                if (!waitForUnlock() || itemSlot.options == null) return false;
            }

            // An item with option 85 is always kept, before any of the grade checks below.
            if (itemSlot.hasOption(85)) return false;
            // Types 29 to 32 are sold only at grade 0.
            if (itemSlot.template.type >= 29 && itemSlot.template.type <= 32) return itemSlot.grade == 0;
            if (itemSlot.grade == 5) return true; // always sell

            // An option that is null, or whose kind is not 2, means sell. A type 1 item is decided
            // at its first option: with options 0 and 1 it sells only when it has neither 8 nor 9,
            // and otherwise it sells.
            for (int i = 0; i < itemSlot.options.size(); i++)
            {
                ItemStack stat = (ItemStack)itemSlot.options.elementAt(i);
                if (stat == null || stat.template.kind != 2) return true;
                if (itemSlot.template.type == 1)
                {
                    if (itemSlot.hasOption(0) && itemSlot.hasOption(1))
                        return !itemSlot.hasOption(8) && !itemSlot.hasOption(9);
                    return true;
                }
            }
            // An item whose options are all kind 2 is sold unless it has both 6 and 7, and a type
            // 8 item must also have 16.
            if (!itemSlot.hasOption(6) || !itemSlot.hasOption(7)) { return true; }
            if (itemSlot.template.type == 8 && !itemSlot.hasOption(16)) { return true; }
        }
        return false;
    }

    public static void moveToTarget()
    {
        PlayerState state = PlayerState.getInstance();
        // Holding item 37 or 35, it only moves to GameContext.groundY at the same x, pauses 100 ms
        // and returns without requestReturn.
        if (state.hasItem(37) || state.hasItem(35))
        {
            state.moveTo(state.x, GameContext.groundY);
            sleepMillis(100);
            return;
        }
        NpcInfo target;
        if ((target = GameUi.findNpc(13)) != null)
        {
            // When NPC 13 is within 200 on both axes, the character moves 200 away from it on x
            // (left when the NPC's x is above 200, right otherwise). requestReturn is then sent in
            // every case.
            if (
                (Math.abs(target.x - state.x) <= 200) &&
                (Math.abs(target.y - state.y) <= 200)
                        )
                                state.moveTo(target.x > 200 ? target.x - 200 : target.x + 200, target.y);
        }
        PacketSender.getInstance().requestReturn();
    }

    public final boolean handleCommand(String raw) throws InterruptedException
    {
        int num = 0;
        String cmd = null;
        StringBuffer numBuf = new StringBuffer();
        StringBuffer cmdBuf = new StringBuffer();
        // letters up to the first digit, then the digits that follow
        int i = 0;
        while (i < raw.length())
        {
            char c;
            if ((c = raw.charAt(i)) < '0' || c > '9') { cmdBuf.append(c); i++; continue; }
            for (; i < raw.length() && (c = raw.charAt(i)) >= '0' && c <= '9'; i++) numBuf.append(c);
            break;
        }
        cmd = cmdBuf.toString().toLowerCase();
        // A digit run too long for an int fails to parse, so num stays 0.
        if (numBuf.length() > 0)
        { try { num = Integer.parseInt(numBuf.toString()); } catch (Exception e) {} }

        if (cmd.equals("gm"))
        {
            // An out-of-range map number still returns true, so the command counts as handled with
            // no action.
            if (num < GameContext.mapNames.length && num >= 0)
            { GameUi.showInfo("Go to: " + GameContext.mapNames[num]); GameContext.goToMap(num); return true; }
            return true;
        }
        if (cmd.equals("u"))
        {
            // 0 becomes 50, so a bare "u" moves 50 up (y decreases) and a bare "d" moves 50 down.
            if (num == 0) num = 50;
            GameUi.showInfo("Khinh không " + num);
            PlayerState.getInstance().moveTo(PlayerState.getInstance().x, PlayerState.getInstance().y - num);
            return true;
        }
        if (cmd.equals("d"))
        {
            if (num == 0) num = 50;
            GameUi.showInfo("Độn thổ " + num);
            PlayerState.getInstance().moveTo(PlayerState.getInstance().x, PlayerState.getInstance().y + num);
            return true;
        }
        if (cmd.equals("a"))
        {
            // The message shows the index the new waypoint gets, since size is read before the
            // add.
            GameUi.showInfo("Thêm vị trí " + routeX.size());
            routeX.addElement(new Integer(PlayerState.getInstance().x));
            routeY.addElement(new Integer(PlayerState.getInstance().y));
            return true;
        }
        if (cmd.equals("nda"))
        {
            GameUi.showInfo("Nhặt VP"); queueSleep(-1, GameContext.mapId);
            PlayerState.lootStoneLevel = 5;
            auto = true; PlayerState.lootStones = true;
            autoLoot = true; autoPickup = true; PlayerState.lootEnabled = true;
            MovementFlags.manualControl = false;
            minLevel = 200;
            return true;
        }
        if (cmd.equals("da"))
        {
            // "da" with no number toggles stone combining; 2 or more switches it on at that level.
            // Both paths save settings.
            if (num == 0)
            { PlayerState.combineStones = !PlayerState.combineStones; ChatNotice.show(PlayerState.combineStones ? "Đang luyện đá " + PlayerState.stoneLevel + ". Bật" : " Tắt luyện đá!"); PlayerState.saveSettings(); return true; }
            // "da1" matches no branch here, falls through every later check and returns false.
            if (num >= 2)
            { PlayerState.combineStones = true; PlayerState.stoneLevel = num; ChatNotice.show("Bật luyện đá " + num); PlayerState.saveSettings(); return true; }
        }
        if (cmd.equals("auto"))
        {
            if (auto) ChatNotice.show("Bạn đang bật auto");
            else if (auto) ChatNotice.show("Bạn đang auto rồi đấy");
            else if (!PlayerState.combineStones) ChatNotice.show("Bạn chưa cài luyện đá");
            else
            {
                auto = true; PlayerState.lootStoneLevel = 5; PlayerState.lootStones = true;
                PlayerState.anyZone = false; PlayerState.followMode = false;
                PlayerState.lootEnabled = true; autoLoot = true; autoPickup = true;
                // buildRouteA appends to the route lists without clearing them first.
                MovementFlags.manualControl = false; maxLevel = 1; buildRouteA();
                minLevel = 200; banda5.active = true;
                // Queues a sleep task on map 55 with target -1 after enabling looting and the
                // route.
                instance.queueSleep(-1, 55); GameUi.showInfo("Bật auto");
            }
            return true;
        }
        if (cmd.equals("p"))
        {
            // Acts only while stone looting is on. It undoes "auto" and "nda", clears the route
            // and drops the whole task stack.
            if (PlayerState.lootStones)
            {
                PlayerState.lootStones = false; auto = false;
                PlayerState.anyZone = false; PlayerState.followMode = false;
                PlayerState.lootEnabled = false; autoLoot = false;
                autoPickup = false; MovementFlags.manualControl = true;
                PlayerState.combineStones = false; routeX.removeAllElements();
                routeY.removeAllElements(); minLevel = -1;
                banda5.active = false; resetAllFlags(); currentTask = null; GameUi.showInfo("Tắt auto");
            }
            return true;
        }
        // Unknown commands return false, so the caller can handle them another way.
        return false;
    }

    /**
     * Appends 33 waypoints in three columns 120 apart on y: x 310 from 1368 up to 168, x 240 from
     * 168 down to 1368, then x 140 from 1368 up to 168.
     */
    private void buildRouteA()
    {
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(1368));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(1248));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(1128));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(1008));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(888));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(768));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(648));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(528));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(408));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(288));
        routeX.addElement(new Integer(310)); routeY.addElement(new Integer(168));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(168));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(288));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(408));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(528));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(648));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(768));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(888));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(1008));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(1128));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(1248));
        routeX.addElement(new Integer(240)); routeY.addElement(new Integer(1368));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(1368));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(1248));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(1128));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(1008));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(888));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(768));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(648));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(528));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(408));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(288));
        routeX.addElement(new Integer(140)); routeY.addElement(new Integer(168));
    }

    /**
     * Appends 14 fixed waypoints.
     */
    private void buildRouteB()
    {
        routeX.addElement(new Integer(162)); routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(247)); routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(363)); routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(513)); routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(898)); routeY.addElement(new Integer(167));
        routeX.addElement(new Integer(1020)); routeY.addElement(new Integer(216));
        routeX.addElement(new Integer(1352)); routeY.addElement(new Integer(216));
        routeX.addElement(new Integer(1333)); routeY.addElement(new Integer(312));
        routeX.addElement(new Integer(1052)); routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(865)); routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(712)); routeY.addElement(new Integer(312));
        routeX.addElement(new Integer(460)); routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(320)); routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(177)); routeY.addElement(new Integer(264));
    }

    private static void sendChat(String to, String text)
    {
        // Logs the message in ChatRouter under this character's name, then sends it as a private
        // message.
        new ChatRouter(); ChatRouter.getInstance().addMessage(to, PlayerState.getInstance().name, text);
        PacketSender.getInstance().sendPrivateMessage(to, text);
    }

    public final void handleWhisper(String from, String cmd)
    {
        PlayerState state = PlayerState.getInstance();
        // The command words are compared case-insensitively, but the stop command must match
        // exactly.
        if (cmd.toLowerCase().equals("xemxu"))
        {
            sendChat(from, dichvu);
            sendChat(from, "Yên: " + state.yen + " Xu: " + state.xu + " Lượng: " + state.luong);
            if (currentTask != null)
            {
                // The yen gained since the task started, shown next to the elapsed time.
                int diff = PlayerState.getInstance().yen - currentTask.startYen;
                int sec = (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChat(from, "Up " + diff + " trong " + formatDuration(sec));
                // Zero elapsed seconds give 0.
                sendChat(from, "Trung bình 1h " + (sec > 0 ? diff * 3600L / sec : 0L));
            }
        }
        else if (cmd.toLowerCase().equals("xemlv"))
        {
            // expDiv is in hundredths of a percent. For example, exp 1234 of a table value of
            // 10000 gives 1234, shown as "12.34%"; a remainder of 5 prints as "05". A debt, when
            // present, is used instead and shown with a minus sign.
            long expDiv = (PlayerState.getInstance().expDebt > 0L ? PlayerState.getInstance().expDebt : PlayerState.getInstance().exp) * 10000L / GameUi.expTable[PlayerState.getInstance().level];
            long expMod = expDiv % 100L;
            sendChat(from, dichvu);
            sendChat(from, "LV: " + state.level + " + " + (PlayerState.getInstance().expDebt > 0L ? "-" : "") + (expDiv / 100L) + "." + (expMod < 10L ? "0" + expMod : String.valueOf(expMod)) + "%");
            if (currentTask != null)
            {
                long expDiff = 0L;
                // The gain as a percent of the current level's table value. For example, 500 of
                // 10000 gives 5.0.
                float expPct = (expDiff = PlayerState.getInstance().totalExp - currentTask.startExp) * 10000.0F / GameUi.expTable[PlayerState.getInstance().level] / 100.0F;
                int sec = (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChat(from, "Up " + expDiff + "-" + expPct + "% trong " + formatDuration(sec));
                // Zero elapsed seconds give 0.
                sendChat(from, "Trung bình 1h " + (sec > 0 ? (expPct / sec) * 3600.0F : 0.0F) + "%");
            }
        }
        else if (cmd.toLowerCase().equals("mapup"))
        {
            if (currentTask != null)
            {
                sendChat(from, dichvu);
                // Replies only while a task is running.
                sendChat(from, "Tọa độ: " + PlayerState.getInstance().x + "-" + PlayerState.getInstance().y + " map: " + GameContext.mapNames[GameContext.mapId] + " khu: " + GameContext.zone);
            }
        }
        else if (cmd.equals(CommandText.stopCommand))
        {
            // Acts as if the goal were reached: flags are reset, the stack is dropped and the
            // handler is told.
            resetAllFlags(); currentTask = null; TaskHandler.getInstance().onGoalReached();
        }
    }

    private static String[] splitString(String input, String delimiter)
    {
        int count = 0;
        int delimLen = delimiter.length();
        // The first pass counts delimiters so the array can be sized at count+1. Example: "a  b"
        // split on " " gives ["a", "", "b"], and input without a delimiter gives one element.
        int startIdx = input.indexOf(delimiter, 0);
        while (startIdx != -1)
        {
            startIdx += delimLen;
            startIdx = input.indexOf(delimiter, startIdx);
            count++;
        }
        String[] result = new String[count + 1];
        startIdx = input.indexOf(delimiter);
        int resIdx = 0; int prevIdx = 0;
        while (startIdx != -1)
        {
            result[resIdx] = input.substring(prevIdx, startIdx);
            prevIdx = startIdx + delimLen;
            startIdx = input.indexOf(delimiter, prevIdx);
            resIdx++;
        }
        result[resIdx] = input.substring(prevIdx, input.length());
        return result;
    }

    public final void handleTaskText(String from, String msg)
    {
        // Only the named leader can send these, only when leader commands are enabled, and only to
        // a character that is not the leader itself.
        if (!PlayerState.acceptLeaderCommands || targetName == null || !from.equals(targetName) || PlayerState.getInstance().name.equals(targetName))
            return;
        String[] parts = splitString(msg, " ");
        try
        {
            if (parts[0].equals("tsa"))
            {
                // While the trade task is on top, "tsa", "ts" and "att" only move it to the given
                // map and zone. Otherwise "tsa" pushes a fight task with target -1 and "ts" takes
                // the target from the fourth part.
                if (currentTask == tradeTask)
                { tradeTask.mapId = Integer.parseInt(parts[1]); tradeTask.zone = Integer.parseInt(parts[2]); }
                else
                { fightTask.configure(-1, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])); fightTask.fromLeader = true; pushTask(fightTask); }
            }
            else if (parts[0].equals("ts"))
            {
                if (currentTask == tradeTask)
                { tradeTask.mapId = Integer.parseInt(parts[1]); tradeTask.zone = Integer.parseInt(parts[2]); }
                else
                { fightTask.configure(Integer.parseInt(parts[3]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])); fightTask.fromLeader = true; pushTask(fightTask); }
            }
            else if (parts[0].equals("att"))
            {
                if (currentTask == tradeTask) { tradeTask.mapId = Integer.parseInt(parts[1]); tradeTask.zone = Integer.parseInt(parts[2]); }
                else
                {
                    int skillId = Integer.parseInt(parts[1]);
                    int skillPos = Integer.parseInt(parts[3]);
                    BuffInfo bi;
                    // When buff 1 comes from the named skill, the group task is prepared without
                    // arguments; otherwise it is prepared with that skill and position.
                    PlayerState.getInstance(); if ((bi = PlayerState.getBuff(1)) != null && bi.sourceId == skillId) groupTask.prepare();
                    else groupTask.prepare(skillId, skillPos);
                    groupTask.zone = Integer.parseInt(parts[2]); groupTask.fromLeader = true; pushTask(groupTask);
                }
            }
            else if (currentTask == null || !currentTask.fromLeader) { }
            else if (parts[0].equals("map")) { currentTask.mapId = Integer.parseInt(parts[1]); }
            else if (parts[0].equals("khu")) { currentTask.zone = Integer.parseInt(parts[1]); }
            else if (!(currentTask instanceof GroupTask)) { }
            else if (parts[0].equals("waitGr")) { GroupTask.groupWaiting = true; }
            else if (!parts[0].equals("notifyGr")) { }
            else { GroupTask.groupWaiting = false; }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public static String formatDuration(int seconds)
    {
        int min = 0;
        int hour = 0;
        int day = 0;
        // Each unit carries over once it reaches its limit. For example, 3725 s gives 62 min and
        // 5 s, then 1 h 2 min, shown as "1h2'". Under an hour the form is "mm:ss".
        if (seconds >= 60)
        { min = seconds / 60; seconds %= 60; }
        if (min >= 60)
        { hour = min / 60; min %= 60; }
        if (hour >= 24)
        { day = hour / 24; hour %= 24; }
        String result = "";
        // With days, minutes are dropped. For example, 90061 s gives 1 d 1 h 1 min 1 s, shown as
        // "1d1h", and 65 s shows as "01:05".
        if (day > 0)
        { result += day; result += "d"; result += hour; result += "h"; }
        else if (hour > 0)
        { result += hour; result += "h"; result += min; result += "'"; }
        else
        {
            if (min > 9) result += min;
            else result += "0" + min;
            result += ":";
            if (seconds > 9) result += seconds;
            else result += "0" + seconds;
        }
        return result;
    }

    // ── Static init ──
    public static void cinitclone()
    {
        // Runs from the static initializer after Static.regClass. The lock is created before any
        // method can wait on it, and itemCodes is filled with -1 at the end.
        instance = new AutoPlayer();
        running = false;
        fightTask = new FightTask();
        sleepTask = new SleepTask();
        farmTask = new FarmTask();
        groupTask = new GroupTask();
        idleTask = new IdleTask();
        tradeTask = new TradeTask();
        needsRefresh = false;

        // ── Wait/Notify flags ──
        waitingCombine = paused = waitingReply = waitingResult = waitingPurchase = false;
        waitingAnswer = waitingRequest = waitingCombineOpen = waitingResume = false;
        waitingUnlock = waitingSkill = waitingPotential = waitingExtra = false;
        lock = new Object();

        partyMode = false;
        targetName = null;
        partyNames = new IntList();
        itemCodes = new short[30];
        minLevel = -1;
        maxLevel = -1;
        levelLimit = -1;
        zoneLimit = -1;
        autoLoot = false;
        autoPickup = false;
        routeX = new IntList();
        routeY = new IntList();
        routeActive = false;
        mapIds = new int[0];
        stopAtGoal = false;
        baseLevel = 40;
        extraToggle = false;
        delay = 5;
        mainToggle = false;
        altToggle = false;
        firstLimitOn = false;
        firstLimit = 100;
        secondLimitOn = false;
        secondLimit = 100;
        thirdLimitOn = false;
        thirdLimit = 100;
        auto = false;
        // Built from a fixed byte array with the platform default charset.
        dichvu = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});

        // init itemCodes
        for (int i = 0; i < itemCodes.length; i++) itemCodes[i] = -1;
    }

    /**
     * Resets every static to null, zero or false, including the lock and the task objects. Several
     * values differ from cinitclone's, such as minLevel 0 instead of -1 and itemCodes null.
     */
    public static void clears()
    {
        instance = null;
        running = false;
        workerThread = null;
        currentTask = null;
        serverLink = null;
        chatRouter = null;
        fightTask = null;
        sleepTask = null;
        farmTask = null;
        groupTask = null;
        idleTask = null;
        tradeTask = null;
        needsRefresh = false;

        // ── Wait/Notify flags ──
        waitingCombine = paused = waitingReply = waitingResult = waitingPurchase = false;
        waitingAnswer = waitingRequest = waitingCombineOpen = waitingResume = false;
        waitingUnlock = waitingSkill = waitingPotential = waitingExtra = false;
        lock = null;
        savedSkillLevel = 0;

        partyMode = false;
        targetName = null;
        partyNames = null;
        itemCodes = null;
        minLevel = 0;
        maxLevel = 0;
        levelLimit = 0;
        zoneLimit = 0;
        autoLoot = false;
        autoPickup = false;
        pendingCount = 0;
        routeX = null;
        routeY = null;
        routeActive = false;
        stepIndex = 0;
        mapIds = null;
        stopAtGoal = false;
        baseLevel = 0;
        extraToggle = false;
        delay = 0;
        mainToggle = false;
        altToggle = false;
        firstLimitOn = false;
        firstLimit = 0;
        secondLimitOn = false;
        secondLimit = 0;
        thirdLimitOn = false;
        thirdLimit = 0;
        auto = false;
        dichvu = null;
    }
}
