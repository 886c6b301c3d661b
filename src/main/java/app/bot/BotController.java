/*
 * Drives game automation from one background thread. Each pass ticks the current task, spends
 * skill and potential points, and buys, sells, merges and stores items on certain maps. It also
 * picks up nearby wanted map objects, builds a party and stops at 98% experience. Tasks form a
 * stack linked through Task.previous: the starter methods push one reused instance per task kind,
 * and popTask or clearTask unwinds it. All state is static and shared. The loop raises a waiting
 * flag and waits on a single lock with a timeout, and the matching notify method wakes it and
 * clears the flag.
 */
package app.bot;

import java.util.Vector;

/**
 * Runnable whose run method is the bot loop. All fields except lastTeamCheck are static, so every
 * instance shares the same tasks, flags and lock.
 */
public final class BotController implements Runnable {

    // Core singleton and state
    public static BotController instance;
    /**
     * Loop condition for run. start5 only creates a thread while it is false, and stop clears it
     * so the loop ends after its current pass.
     */
    private static boolean running;
    /**
     * Created by start5. stop only resets flags and interrupts when this is non-null.
     */
    private static Thread botThread;

    // Current task and reusable task instances
    public static Task currentTask;
    public static Settings settings;
    public static Messenger messenger;
    /**
     * Created once in cinitclone and reused. Each starter reinitialises one through setup, prepare
     * or configure before pushing it, so only one configuration of each kind exists at a time.
     */
    private static AttackTask attackTask;
    private static SkillTask skillTask;
    public static ShopTask shopTask;
    private static WaitTask waitTask;
    private static RestTask restTask;
    private static MoveTask moveTask;

    // Wait flags
    public static boolean skillPending;
    /**
     * Raised by the merge step before its 2 s wait. notifyBag wakes the loop only while it is set.
     */
    private static boolean bagWaiting;
    public static boolean paused;
    public static boolean moveWaiting;
    private static boolean skillWaiting;
    private static boolean attackWaiting;
    private static boolean itemWaiting;
    private static boolean spareWaiting;
    private static boolean dialogWaiting;
    /**
     * Raised before the untimed pause wait at the end of each loop pass. That wait ends only
     * through notifyPause, resetAllFlags or an interrupt.
     */
    private static boolean pauseWaiting;
    /**
     * waitTimeout rechecks this inside the lock. If notifyTimeout clears it first, the wait is
     * skipped instead of lasting 5 s.
     */
    private static boolean timeoutWaiting;
    /**
     * Raised by waitLevelUp. notifyLevel clears it after waking the loop.
     */
    private static boolean levelWaiting;
    /**
     * Raised after potential points are spent in run, before a 3 s wait. notifyStamina ends that
     * wait early.
     */
    private static boolean staminaWaiting;
    private static boolean extraWaiting;

    // Synchronization
    private static Object lock;
    /**
     * Skill level captured by waitLevelUp before its wait and compared with the level afterwards.
     */
    private static int savedLevel;

    // Team / party
    private static boolean teamMode;
    /**
     * Time of the last sent invite. run only sends new invites 15 s or more after it. It is the
     * only per-instance field, so it belongs to the instance running the loop.
     */
    private long lastTeamCheck;
    /**
     * Leader name. While it is null, waitUntilReady, isLeaderTarget and handleRemoteCommand return
     * without acting.
     */
    public static String followTarget; // name of the leader
    /**
     * Holds String names, which are cast back with (String) when read.
     */
    public static PointList allyNames;  // allied player names

    // Item template ids always accepted by shouldKeep (free slots are -1)
    public static short[] keptItemIds;

    // Training settings
    public static int radius;
    /**
     * These training values start at -1 in cinitclone. The auto command sets mode to 1 and radius
     * to 200, and p puts radius back to -1.
     */
    public static int mode;
    public static int slot;
    public static int index;

    // Auto control
    public static boolean hunting;
    public static boolean trainingAuto;

    // Saved positions
    public static int counter;
    /**
     * pathX and pathY are parallel lists, where entry i of each forms one point, so every append
     * and clear touches both. The a command and loadPathA append to them, and p empties them.
     */
    public static PointList pathX;  // X coords of saved positions
    public static PointList pathY;  // Y coords of saved positions

    public static boolean autoAttackOn;
    public static int tickCount;

    /**
     * Written as space-separated text by joinPointIds and read back by parsePointIds, which stores
     * -1 for any token that does not parse.
     */
    public static int[] pointIds;

    // Feature flags
    public static boolean stopOnFull;  // stop when experience reaches 98%
    public static int threshold;

    public static boolean stepEnabled;
    public static int stepSize;
    public static boolean featureEnabled;
    public static boolean extraFeatureEnabled;
    public static boolean limitEnabled;
    public static int limit;
    public static boolean energyLimitEnabled;
    public static int energyLimit;
    public static boolean extraPointsEnabled;
    public static int extraPoints;

    // Auto mode toggle
    public static boolean auto;

    // Service label sent before chat replies
    public static String dichvu;

    // -----------------------------------------------------------------------
    // Wait / notify helpers on the shared lock
    // -----------------------------------------------------------------------

    /** Wakes the thread if bagWaiting is set. */
    public static void notifyBag() {
        // Notifies while holding the lock, as Object.notifyAll requires, then clears the flag
        // outside it. When the flag is false the call does nothing.
        if (bagWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            bagWaiting = false;
        }
    }

    /** Sets moveWaiting and waits up to 2s on the lock. */
    public static void waitMove() {
        // The flag goes up before the lock is taken. The 2 s timeout bounds the wait, so the call
        // returns even when no notifyMove arrives.
        moveWaiting = true;
        synchronized (lock) {
            // Swallowing the interrupt clears the thread's interrupt status. The loop still ends
            // after stop, because stop clears running before interrupting.
            try { lock.wait(2000L); } catch (InterruptedException e) {}
            return;
        }
    }

    /** Wakes the thread if moveWaiting is set. */
    public static void notifyMove() {
        if (moveWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            moveWaiting = false;
        }
    }

    /** Sets skillWaiting and waits up to 2s on the lock. */
    public static void waitSkill() {
        // Same pattern as waitMove: raises skillWaiting, then waits at most 2 s for notifySkill or
        // any other notify on the shared lock.
        skillWaiting = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) {}
            return;
        }
    }

    /** Wakes the thread if skillWaiting is set. */
    public static void notifySkill() {
        if (skillWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            skillWaiting = false;
        }
    }

    /** Sets attackWaiting and waits up to 2s on the lock. */
    private static void waitAttack() {
        // Used by run after item requests to give the reply up to 2 s. notifyAttack ends the wait
        // early.
        attackWaiting = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) {}
            return;
        }
    }

    /** Wakes the thread if attackWaiting is set. */
    public static void notifyAttack() {
        if (attackWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            attackWaiting = false;
        }
    }

    /** Wakes the thread that was paused. */
    public static void notifyPause() {
        // Pairs with the untimed pause wait in run. Unless this, resetAllFlags or an interrupt
        // wakes it, a paused loop stays blocked.
        if (pauseWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            pauseWaiting = false;
        }
    }

    /** Sets itemWaiting and waits up to 2s on the lock. */
    public static void waitItem() {
        // Raises itemWaiting and waits at most 2 s. notifyItem ends the wait early.
        itemWaiting = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) {}
            return;
        }
    }

    /** Wakes the thread if itemWaiting is set. */
    public static void notifyItem() {
        if (itemWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            itemWaiting = false;
        }
    }

    /** Does nothing. */
    public static void notifySpare() {
    }

    /** Wakes the thread if dialogWaiting is set. */
    public static void notifyDialog() {
        // Ends the wait of up to 5 s that the merge step starts after opening its panel.
        if (dialogWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            dialogWaiting = false;
        }
    }

    /** Waits up to 5s on the lock. Returns true if woken before the timeout. */
    private static boolean waitTimeout() {
        // The elapsed time decides the result, not the flag. Woken after 1200 ms gives 1200 <
        // 5000, so true; a full timeout gives 5000 or more, so false. A notify that clears the
        // flag before the lock is taken skips the wait and returns true at once. Any other notify
        // on the shared lock also counts as a wake-up.
        timeoutWaiting = true;
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            try { if (timeoutWaiting) lock.wait(5000L); } catch (InterruptedException e) {}
        }
        return System.currentTimeMillis() - startTime < 5000L;
    }

    /** Wakes the thread if timeoutWaiting is set. */
    public static void notifyTimeout() {
        if (timeoutWaiting) {
            // Clearing the flag inside the lock pairs with the recheck in waitTimeout, so a
            // wake-up sent before the wait begins is not lost.
            synchronized (lock) { timeoutWaiting = false; lock.notifyAll(); }
        }
    }

    /** Waits up to 3s for the current skill's level to increase. Returns true if it did. */
    private static boolean waitLevelUp() {
        // Task.currentSkill must be non-null. The result compares levels, not whether a notify
        // came: saved level 3 and level 4 afterwards gives true, while a timeout with the level
        // still at 3 gives false.
        savedLevel = Task.currentSkill.level;
        levelWaiting = true;
        synchronized (lock) {
            try { lock.wait(3000L); } catch (InterruptedException e) {}
        }
        return Task.currentSkill.level > savedLevel;
    }

    /** Wakes the thread if levelWaiting is set. */
    public static void notifyLevel() {
        if (levelWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            levelWaiting = false;
        }
    }

    /** Wakes the thread if staminaWaiting is set. */
    public static void notifyStamina() {
        if (staminaWaiting) {
            synchronized (lock) { lock.notifyAll(); }
            staminaWaiting = false;
        }
    }

    /** Does nothing. */
    public static void notifyExtra() {
    }

    // -----------------------------------------------------------------------
    // Party / team helpers
    // -----------------------------------------------------------------------

    /**
     * Returns true if every ally is in the party and within 100px
     * of the local player.
     */
    public static boolean allPlayersReady() {
        // An empty party fails even when no allies are listed. With a non-empty party and an empty
        // ally list, the loop below never runs and the result is true.
        if (GameManager.party.size() == 0) {
            return false;
        }
        // Each ally must match a party entry by name, have a character and stand at a distance
        // below 100 from the local player. A distance of 99 passes and 100 fails.
        for (int i = 0; i < allyNames.size(); i++) {
            final String allyName = (String) allyNames.elementAt(i);
            boolean found = false;
            for (int j = 0; j < GameManager.party.size(); j++) {
                final PlayerEntry playerEntry = (PlayerEntry) GameManager.party.elementAt(j);
                if (playerEntry.name.equals(allyName)) {
                    if (playerEntry.character == null ||
                        100 <= Geometry.distance(playerEntry.character.x, playerEntry.character.y,
                                            Player.getInstance().x, Player.getInstance().y)) {
                        return false;  // member too far away
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;  // member not found in party list
            }
        }
        return true;
    }

    /**
     * Returns true if {@code name} is not among party entries 1..5.
     */
    public static boolean isNotInParty(String name) {
        // Entry 0 is never compared, so a name held only there still counts as not in the party.
        // Sizes 2 to 6 check entries 1 up to size-1, and size 1 returns true. Example: party [me,
        // A, B] with name B gives false.
        if (GameManager.party.size() == 1) {
            return true;
        }
        if (GameManager.party.size() == 2) {
            final PlayerEntry pe1 = (PlayerEntry) GameManager.party.elementAt(1);
            return !pe1.name.equals(name);
        }
        if (GameManager.party.size() == 3) {
            final PlayerEntry pe1 = (PlayerEntry) GameManager.party.elementAt(1);
            final PlayerEntry pe2 = (PlayerEntry) GameManager.party.elementAt(2);
            return !pe1.name.equals(name) && !pe2.name.equals(name);
        }
        if (GameManager.party.size() == 4) {
            final PlayerEntry pe1 = (PlayerEntry) GameManager.party.elementAt(1);
            final PlayerEntry pe2 = (PlayerEntry) GameManager.party.elementAt(2);
            final PlayerEntry pe3 = (PlayerEntry) GameManager.party.elementAt(3);
            return !pe1.name.equals(name) && !pe2.name.equals(name) && !pe3.name.equals(name);
        }
        if (GameManager.party.size() == 5) {
            final PlayerEntry pe1 = (PlayerEntry) GameManager.party.elementAt(1);
            final PlayerEntry pe2 = (PlayerEntry) GameManager.party.elementAt(2);
            final PlayerEntry pe3 = (PlayerEntry) GameManager.party.elementAt(3);
            final PlayerEntry pe4 = (PlayerEntry) GameManager.party.elementAt(4);
            return !pe1.name.equals(name) && !pe2.name.equals(name) &&
                   !pe3.name.equals(name) && !pe4.name.equals(name);
        }
        if (GameManager.party.size() == 6) {
            final PlayerEntry pe1 = (PlayerEntry) GameManager.party.elementAt(1);
            final PlayerEntry pe2 = (PlayerEntry) GameManager.party.elementAt(2);
            final PlayerEntry pe3 = (PlayerEntry) GameManager.party.elementAt(3);
            final PlayerEntry pe4 = (PlayerEntry) GameManager.party.elementAt(4);
            final PlayerEntry pe5 = (PlayerEntry) GameManager.party.elementAt(5);
            return !pe1.name.equals(name) && !pe2.name.equals(name) &&
                   !pe3.name.equals(name) && !pe4.name.equals(name) &&
                   !pe5.name.equals(name);
        }
        // Reached for an empty party or one with more than six entries.
        return false;
    }

    /**
     * Blocks the calling thread until all party members are ready,
     * or until the player's hp drops to 0.
     */
    public static void waitUntilReady() {
        if (followTarget == null) {
            return;  // no team mode
        }
        // Polls every 2 s until the party is ready or hp is at or below zero. Interrupts are
        // swallowed, so stop does not end this loop.
        while (true) {
            if (Player.getInstance().hp <= 0) {
                return;
            }
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {}
            if (allPlayersReady()) {
                return;
            }
        }
    }

    /**
     * Resets all wait flags and wakes every waiting thread.
     */
    public static void resetAllFlags() {
        // notifyAll comes first so any current wait on the lock returns. Then every waiting flag
        // is cleared, so later notify calls do nothing until a new wait raises one. paused,
        // WorldMap.moving and the Automation state are cleared as well.
        synchronized (lock) { lock.notifyAll(); }
        moveWaiting = false; skillWaiting = false; attackWaiting = false;
        itemWaiting = false; spareWaiting = false; pauseWaiting = false;
        bagWaiting = false; dialogWaiting = false; paused = false;
        timeoutWaiting = false; levelWaiting = false; staminaWaiting = false;
        extraWaiting = false; WorldMap.moving = false;
        Automation.reset();
    }

    // -----------------------------------------------------------------------
    // Task control
    // -----------------------------------------------------------------------

    /**
     * Starts the bot's background thread if not already running.
     */
    public final void start5() {
        // A second call while running does nothing. The current task's begin runs before the
        // thread starts, so the first tick sees a task that has already begun.
        if (!running) {
            if (currentTask != null) {
                currentTask.begin();
            }
            running = true;
            botThread = new Thread(this);
            botThread.start();
        }
    }

    /** Stops the bot — sets running=false and interrupts the thread. */
    public static void stop() {
        // running is cleared first. Once resetAllFlags wakes any lock wait and the interrupt
        // breaks any sleep, the loop finds it false and exits.
        running = false;
        if (botThread != null) {
            resetAllFlags();
            botThread.interrupt();
        }
    }

    // -----------------------------------------------------------------------
    // Internal task lifecycle
    // -----------------------------------------------------------------------

    /** Pushes a task onto the current-task stack. */
    private static void pushTask(Task task) {
        // Links the new task to the one it covers, and popTask follows previous back to it.
        task.previous = currentTask;
        currentTask = task;
    }

    /** Pops the current task and resets all flags. */
    public static void popTask() {
        // currentTask must be non-null here. Flags are reset before unwinding so that no wait
        // armed for the popped task stays raised.
        resetAllFlags();
        currentTask = currentTask.previous;
    }

    // -----------------------------------------------------------------------
    // Sub-task starters
    // -----------------------------------------------------------------------

    /**
     * Sets up the shared AttackTask with {@code target}, {@code mapId} and the current
     * zone (-1 when any zone is allowed) and pushes it as the current task.
     */
    public final void attackAt(int target, int mapId) {
        attackTask.setup(target, mapId, Player.anyZone ? -1 : (int) WorldMap.zone);
        pushTask(attackTask);
    }

    /**
     * Sets up the shared SkillTask with {@code target}, {@code mapId} and the current
     * zone (-1 when any zone is allowed) and pushes it as the current task.
     */
    public final void skillAt(int target, int mapId) {
        skillTask.setup(target, mapId, Player.anyZone ? -1 : (int) WorldMap.zone);
        pushTask(skillTask);
    }

    /** Pushes the shared ShopTask as the current task. */
    public final void startShop() {
        // prepare reinitialises the shared ShopTask before it goes on the stack.
        shopTask.prepare();
        pushTask(shopTask);
    }

    /** Pushes the shared WaitTask as the current task. */
    public final void startRest() {
        // prepare resets the shared WaitTask first. handleRemoteCommand pushes the same instance
        // for att commands.
        waitTask.prepare();
        pushTask(waitTask);
    }

    /**
     * Configures the shared MoveTask with the current map and zone and pushes it.
     */
    private void startMove(boolean isRandom, boolean isZone) {
        // Map and zone are read from WorldMap at call time. The two flags go to configure
        // unchanged.
        moveTask.configure(WorldMap.mapId, WorldMap.zone, isRandom, isZone);
        pushTask(moveTask);
    }

    /** Hard-resets the task stack — clears the current task entirely. */
    public static void clearTask() {
        // Drops the whole stack at once instead of following previous links, after waking any
        // wait.
        resetAllFlags();
        currentTask = null;
    }

    // -----------------------------------------------------------------------
    // Player-role queries
    // -----------------------------------------------------------------------

    /** Returns true if {@code name} is an ally of this leader, or the leader seen by the party head. */
    public static boolean isLeaderTarget(String name) {
        // Two cases qualify. If the local player is the leader, any ally name does. If the local
        // player heads a party of two or more, only the leader's name does. Every other case gives
        // false.
        if (followTarget == null) {
            return false;
        }
        final String myName = Player.getInstance().name;
        if (myName.equals(followTarget)) {
            // I am the leader; name is a known ally
            if (isAlly(name)) {
                return true;
            }
        } else if (GameManager.party.size() > 1 && myName.equals(((PlayerEntry) GameManager.party.firstElement()).name) && name.equals(followTarget)) {
            // I'm the party head; name is my follow target
            return true;
        }
        return false;
    }

    /** Returns true if {@code name} matches any member in the ally list. */
    public static boolean isAlly(String name) {
        // Linear scan with equals, so name must be non-null. An empty ally list gives false.
        for (int i = 0; i < allyNames.size(); i++) {
            if (name.equals(allyNames.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Returns true if the bag holds 4+ items with the same template id below the stone level. */
    private static boolean hasFourOfGroup() {
        // Checks template ids 0 up to stoneLevel-2. With stoneLevel 5 it scans ids 0, 1, 2 and 3.
        // A stoneLevel of 1 or less checks nothing and returns false. Four is also the smallest
        // group the merge step will merge.
        for (int i = 0; i < Player.stoneLevel - 1; i++) {
            final int group = i;
            int count = 0;
            final Player me = Player.getInstance();
            for (int j = 0; j < me.bag.length; j++) {
                if (me.bag[j] != null && me.bag[j].template.id == group) {
                    count++;
                }
            }
            if (count >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts bag items of template type 18 whose template level equals {@code itemLevel}.
     */
    private static int countItemsOfType(int itemLevel) {
        // Null bag slots are skipped. Each non-null slot with template type 18 and a matching
        // template level adds one.
        int count = 0;
        final Player me = Player.getInstance();
        for (int i = 0; i < me.bag.length; i++) {
            final Item item = me.bag[i];
            if (item != null && item.template.type == 18 && item.template.level == itemLevel) {
                count++;
            }
        }
        return count;
    }

    // -----------------------------------------------------------------------
    // Utility
    // -----------------------------------------------------------------------

    /** Thread.sleep wrapper that swallows any exception. */
    public static void sleepMillis(long millis) {
        // Interrupts and other exceptions end the sleep early without being reported, so callers
        // cannot tell a short sleep from a full one.
        try {
            Thread.sleep(millis);
            return;
        } catch (Exception e) {
        }
    }

    // -----------------------------------------------------------------------
    // Main bot loop
    // -----------------------------------------------------------------------

    /**
     * Main bot thread. Runs the current task, spends points, handles the bag,
     * items on the map and the party, and keeps looping at most every 100 ms.
     */
    public final void run() {
        try {
        // Each pass repeats until running is false. The outer try ends the method on any exception
        // thrown outside the inner try, such as an interrupt during the closing sleep.
        while (running) {
            long startTime = System.currentTimeMillis();
            // The inner catch prints and continues. A failure in one step skips the rest of that
            // pass, but the pause check and the period sleep still run.
            try {
                final Player player = Player.getInstance();

                // ---- 1. Process current task ----
                if (currentTask != null) {
                    currentTask.tick();
                    // Keeps the player's selected skill in step with the task's skill. The
                    // comparison is by template id, so another Skill object of the same template
                    // is left in place.
                    if (Task.currentSkill != null && (player.selectedSkill == null ||
                        player.selectedSkill.template.id != Task.currentSkill.template.id)) {
                        player.selectedSkill = Task.currentSkill;
                    }
                    // skillPending is only consumed when autoRestart is on, and the restart itself
                    // is skipped on field maps.
                    if (Player.autoRestart && skillPending) {
                        skillPending = false;
                        if (!WorldMap.isFieldMap(WorldMap.mapId)) {
                            currentTask.restart();
                        }
                    }
                    // Spend skill points on the current skill
                    if (player.skillPoints > 0 && Player.autoSkillPoints && Task.currentSkill != null &&
                        Task.currentSkill.level < Task.currentSkill.template.maxLevel) {
                        // Counts how many consecutive levels the player may buy. Example: skill
                        // level 3, maxLevel 6, required player levels 30, 40 and 50 for skill
                        // levels 4 to 6, player level 45 and 5 points. Levels 4 and 5 pass, level
                        // 6 needs 50, so 2 points are sent. levels is indexed by skill level and
                        // must reach maxLevel.
                        final SkillDef skillDef = Task.currentSkill.template;
                        int points = 0;
                        int level = Task.currentSkill.level + 1;
                        while (level <= skillDef.maxLevel &&
                               skillDef.levels[level].requiredLevel <= player.level && points < player.skillPoints) {
                            points++; level++;
                        }
                        if (points > 0) {
                            GameManager.log("Cộng skill " + skillDef.name + " " + points + " điểm");
                            PacketSender.getInstance().addSkillPoints(skillDef.id, points);
                            // TaskRunner is refreshed only when the level actually rose within 3
                            // s.
                            if (waitLevelUp()) TaskRunner.getInstance().refresh();
                        }
                    }
                    // Spend potential points
                    if (player.potentialPoints > 0 && Player.autoPotential) {
                        // The stat group is 3 when usesSecondStat is true, else 0. Each pass
                        // spends at most 100 points. With 250 points it sends 40 to group 2 and 60
                        // to the stat group, leaving 150 for later passes. Below 100, all points
                        // go to the stat group.
                        final int statGroup = player.usesSecondStat() ? 3 : 0;
                        if (player.potentialPoints >= 100) {
                            GameManager.log("Cộng tiềm năng");
                            PacketSender.getInstance().addPotential(2, 40);
                            PacketSender.getInstance().addPotential(statGroup, 60);
                        } else {
                            GameManager.log("Cộng tiềm năng");
                            PacketSender.getInstance().addPotential(statGroup, player.potentialPoints);
                        }
                        // Waits up to 3 s so the point change can arrive before the next pass
                        // reads potentialPoints again.
                        staminaWaiting = true;
                        synchronized (lock) {
                            try { lock.wait(3000L); } catch (InterruptedException ex) {}
                        }
                    }
                    // Leave the field map when no type-18 item of the buy level is left
                    if (WorldMap.mapId != 138 && WorldMap.isFieldMap(WorldMap.mapId) &&
                        Player.autoReturn && Player.autoBuy && Player.buyLevel <= 50 && player.freeSlots() > 1) {
                        if (countItemsOfType(Player.buyLevel) == 0) {
                            WorldMap.returnTo(0);
                            Automation.trigger();
                        }
                    }
                    if (WorldMap.isMergeMap(WorldMap.mapId) || WorldMap.isStoneMap(WorldMap.mapId)) {
                        int buyLevel = Player.buyLevel;
                        // Request type-18 items of the buy level
                        if (Player.autoBuy && player.freeSlots() > 1 && player.rank > 3 &&
                            (buyLevel = Player.buyLevel) <= 50 && countItemsOfType(Player.buyLevel) == 0) {
                            // buyLevel is reassigned inside the condition above. The requested
                            // index is buyLevel / 10, except that 50 maps to 7, so buy level 30
                            // asks for index 3. The count starts at 2 and drops to 1 when any
                            // effect has data kind 0.
                            int itemCount = 2;
                            for (int i = 0; i < player.effects.size(); i++) {
                                if (((Action) player.effects.elementAt(i)).data.kind == 0) {
                                    itemCount--; break;
                                }
                            }
                            // The panel is opened before the request, and waitAttack then gives
                            // the reply up to 2 s.
                            GameManager.getInstance().showPanel(4, 0, 0);
                            if (buyLevel == 50) PacketSender.getInstance().requestItem(9, 7, itemCount);
                            else                PacketSender.getInstance().requestItem(9, buyLevel / 10, itemCount);
                            waitAttack();
                        }
                        // Request item 35 on map 138 when neither 35 nor 37 is held
                        if (WorldMap.mapId == 138 && player.freeSlots() > 1 &&
                            !player.hasItem(35) && !player.hasItem(37)) {
                            // Runs only on map 138, and only when the player holds neither item 35
                            // nor item 37.
                            GameManager.getInstance().showPanel(4, 0, 0);
                            PacketSender.getInstance().requestItem(9, 6, 1);
                            waitAttack();
                        }
                        // Fewer than 10 free slots runs selling, stone training and the closing
                        // steps. The panel close, Automation resume and 5 s wait run even when
                        // neither feature is on.
                        if (player.freeSlots() < 10) {
                            // Sell filtered equipment
                            if (Player.equipmentFilter) {
                                GameManager.getInstance().showPanel(4, 0, 0);
                                // Null slots reach shouldSell, which returns false for them.
                                for (int i = 0; i < player.bag.length; i++) {
                                    final Item item = player.bag[i];
                                    // shouldSell may block up to 5 s per item while item details are
                                    // fetched, so this loop can take several seconds.
                                    if (shouldSell(item)) {
                                        // actionType and selectedItem are set before each sell
                                        // request, one item at a time.
                                        GameManager.actionType = 1;
                                        GameManager.getInstance().selectedItem = item;
                                        PacketSender.getInstance().sellItem(item.index, 1);
                                    }
                                }
                            }
                            // Stone training
                            if (Player.stoneTraining && player.rank > 9 &&
                                player.freeSlots() > 0 && hasFourOfGroup()) {
                                // Reached with rank above 9, a free slot and a four-item group.
                                // The stone-map step and the merge-map step can each run, then
                                // storing follows.
                                final boolean onStoneMap = WorldMap.isStoneMap(WorldMap.mapId);
                                if (onStoneMap) {
                                    // Item 37 is preferred over 35. If neither is held, one is
                                    // requested and the reply gets up to 2 s plus 800 ms, after
                                    // which only item 35 is looked up again.
                                    Item stone = player.findItem(37);
                                    if (stone == null) stone = player.findItem(35);
                                    if (stone == null) {
                                        GameManager.getInstance().showPanel(4, 0, 0);
                                        PacketSender.getInstance().requestItem(9, 6, 1);
                                        waitAttack();
                                        Thread.sleep(800L);
                                        stone = player.findItem(35);
                                    }
                                    if (stone != null) {
                                        // The chosen item is used with argument 5, then Automation
                                        // is triggered.
                                        PacketSender.getInstance().useItem(stone.index, 5);
                                        Automation.trigger();
                                    }
                                }
                                if (WorldMap.isMergeMap(WorldMap.mapId)) {
                                    GameManager.getInstance().showPanel(6, 1, 1);
                                    // After the panel request, notifyDialog gets up to 5 s before
                                    // merging starts.
                                    dialogWaiting = true;
                                    synchronized (lock) {
                                        try { lock.wait(5000L); } catch (InterruptedException ex) {}
                                    }
                                    // Merge items with the same template id in groups of 4 or 16
                                    final Vector group = new Vector();
                                    for (int i = 0; i < Player.stoneLevel - 1; i++) {
                                        group.removeAllElements();
                                        for (int j = 0; j < player.bag.length; j++) {
                                            final Item item = player.bag[j];
                                            if (item != null && item.template.id == i) {
                                                group.addElement(item);
                                            }
                                        }
                                        // count grows by factors of 4, up to 16, one level per
                                        // step. Each step needs the next level's cost to be
                                        // affordable and the group to be large enough. Example: 20
                                        // items of id 0, stoneLevel 5, enough yen: count goes 1,
                                        // 4, 16, then the cap stops it, so 16 items merge. The
                                        // next round has 4 left and merges 4. If mergeCost at id i
                                        // exceeds yen, count stays 1 and that id is left.
                                        while (group.size() >= 4) {
                                            int count = 1;
                                            int plusLevel = i;
                                            while (plusLevel < Player.stoneLevel - 1 &&
                                                   GameManager.mergeCost[plusLevel] <= player.yen &&
                                                   (count << 2) <= group.size() && count < 16) {
                                                count <<= 2; plusLevel++;
                                            }
                                            if (count == 1) break;
                                            // A fresh 24-slot array is filled from the front. Each
                                            // chosen item is also removed from the bag at its own
                                            // index and from the group.
                                            GameManager.mergeSlots = new Item[24];
                                            for (int k = 0; k < count; k++) {
                                                final Item item = (Item) group.elementAt(0);
                                                GameManager.mergeSlots[k] = item;
                                                player.bag[item.index] = null;
                                                group.removeElementAt(0);
                                            }
                                            PacketSender.getInstance().mergeItems(GameManager.mergeSlots);
                                            // Waits up to 2 s for notifyBag before mergeSlots is
                                            // read back.
                                            bagWaiting = true;
                                            synchronized (lock) {
                                                try { lock.wait(2000L); } catch (InterruptedException ex) {}
                                            }
                                            // If slot 0 still holds an item after the wait, it
                                            // goes back into the bag at that item's index.
                                            if (GameManager.mergeSlots[0] != null) {
                                                player.bag[GameManager.mergeSlots[0].index] = GameManager.mergeSlots[0];
                                            }
                                        }
                                    }
                                    notifySpare();
                                }
                                // Without a companion, one is summoned and the reply gets up to 5
                                // s.
                                if (Player.getInstance().companion == null) {
                                    PacketSender.getInstance().summon(4);
                                    waitTimeout();
                                }
                                // Store items of the top stone level
                                GameManager.getInstance().showPanel(5, 0, 0);
                                // Stores only items with the top id, stoneLevel-1, up to the store
                                // space counted before the loop.
                                int itemCount = player.storeSpace();
                                for (int i = 0; i < player.bag.length; i++) {
                                    final Item item = player.bag[i];
                                    if (item != null &&
                                        item.template.id == Player.stoneLevel - 1 && itemCount > 0) {
                                        PacketSender.getInstance().storeItem(item.index);
                                        itemCount--;
                                    }
                                }
                                // On the stone map the task restarts after storing.
                                if (onStoneMap) currentTask.restart();
                            }
                            PacketSender.getInstance().closePanel();
                            Automation.getInstance().resume();
                            waitTimeout();
                        }
                    }
                }

                // ---- 2. Target the nearest wanted map object ----
                if (hunting) {
                    // Only objects strictly closer than 100 qualify, and on ties the earlier one
                    // stays. Wanted means shouldKeep accepts it, or the job id is 1 and the
                    // template id is 218. Room means more than 2 free slots, type 19, or a
                    // stackable id already held. One pickup is sent per pass.
                    int bestDistance = 100;
                    MobTarget bestTarget = null;
                    for (int i = 0; i < GameManager.mapObjects.size(); i++) {
                        final MobTarget target = (MobTarget) GameManager.mapObjects.elementAt(i);
                        final int distance = Geometry.distance(player.x, player.y, target.x, target.y);
                        if ((bestDistance == -1 || distance < bestDistance) &&
                            (shouldKeep(target.template) || (player.job.id == 1 && target.template.id == 218)) &&
                            (player.freeSlots() > 2 || target.template.type == 19 ||
                             (target.template.stackable && player.hasItem(target.template.id)))) {
                            bestDistance = distance;
                            bestTarget = target;
                        }
                    }
                    if (bestTarget != null) {
                        PacketSender.getInstance().pickUp(bestTarget.id);
                        // Short pause after a pickup request. An interrupt here lands in the inner
                        // catch, and the loop then rechecks running.
                        Thread.sleep(50L);
                    }
                }

                // ---- 3. Party handling ----
                if (allyNames.size() != 0 && GameManager.party.size() == 0 && teamMode) {
                    // Creates a party when allies are listed, no party exists and team mode is on.
                    PacketSender.getInstance().createParty();
                }
                // Only the party head, whose first entry id matches the local player, invites. It
                // does so only while the party has fewer entries than allies plus one, and only 15
                // s or more after the last invite. Each invite is followed by a 2 s sleep.
                if (teamMode && allyNames.size() != 0 &&
                    GameManager.party.size() > 0 && GameManager.party.size() < allyNames.size() + 1 &&
                    ((PlayerEntry) GameManager.party.firstElement()).id == Player.getInstance().id &&
                    System.currentTimeMillis() - lastTeamCheck >= 15000L) {
                    for (int i = 0; i < allyNames.size(); i++) {
                        final String allyName = (String) allyNames.elementAt(i);
                        if (isNotInParty(allyName)) {
                            PacketSender.getInstance().inviteToParty(allyName);
                            SkillTask.Sleep(2000L);
                            lastTeamCheck = System.currentTimeMillis();
                        }
                    }
                }

                // ---- 4. Stop when experience reaches 98% ----
                if (stopOnFull) {
                    // Integer percentage: exp 4,900 of 5,000 gives 98, which clears the task and
                    // stops TaskRunner. 4,899 gives 97 and the loop continues.
                    final long expPercent = player.exp * 100L /
                        GameManager.expTable[player.level];
                    if (expPercent >= 98L) {
                        resetAllFlags();
                        currentTask = null;
                        TaskRunner.getInstance().stop();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // ---- 5. Pause check ----
            if (Player.getInstance().botPaused) {
                // Untimed wait. botPaused is read again inside the lock, so a resume that already
                // happened skips the wait.
                pauseWaiting = true;
                synchronized (lock) {
                    try { if (Player.getInstance().botPaused) lock.wait(); } catch (InterruptedException ex) {}
                }
            }

            // ---- 6. Enforce minimum loop period (100 ms) ----
            final long elapsed = System.currentTimeMillis() - startTime;
            // Pads each pass to 100 ms: a 30 ms pass sleeps 70 ms, and a 150 ms pass sleeps 0.
            Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
        }
        } catch (Exception ex) {
            // Interrupted or failed: leave the loop
        }
    }

    // -----------------------------------------------------------------------
    // Persistence helpers
    // -----------------------------------------------------------------------

    /** Serialize pointIds[] to a space-delimited string. */
    public static String joinPointIds() {
        // Example: {3, 7, -1} gives "3 7 -1", with no trailing space after the last value.
        String result = "";
        for (int i = 0; i < pointIds.length; i++) {
            result = result + (i == pointIds.length - 1 ?
                String.valueOf(pointIds[i]) : pointIds[i] + " ");
        }
        return result;
    }

    /** Parse a space-delimited string into pointIds[]. */
    public static void parsePointIds(String text) {
        // Tokens come from splitString, so two adjacent spaces yield an empty token, which becomes
        // -1. Example: "1 x 4" gives {1, -1, 4}.
        final String[] parts = splitString(text, " ");
        final int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i]);
            } catch (Exception ex) {
                result[i] = -1;
            }
        }
        pointIds = result;
    }

    /** Add an item template id to the keptItemIds array. */
    public static void addKeptItemId(short itemId) {
        // already present?
        for (int i = 0; i < keptItemIds.length; i++) {
            if (keptItemIds[i] == itemId) return;
        }
        // A negative entry marks a free slot, and the first one found is reused. With none, the
        // array grows by 10 and the new tail is set to -1, so a full array of 30 becomes 40 with
        // the id at index 30.
        int freeIndex = -1;
        for (int i = 0; i < keptItemIds.length; i++) {
            if (keptItemIds[i] < 0) { freeIndex = i; break; }
        }
        if (freeIndex == -1) {
            freeIndex = keptItemIds.length;
            final short[] newArr = new short[keptItemIds.length + 10];
            System.arraycopy(keptItemIds, 0, newArr, 0, keptItemIds.length);
            for (int i = keptItemIds.length; i < newArr.length; i++) {
                newArr[i] = -1;
            }
            keptItemIds = newArr;
        }
        keptItemIds[freeIndex] = itemId;
    }

    /** Remove an item id from keptItemIds (sets to -1). */
    public static void removeKeptItemId(short itemId) {
        for (int i = 0; i < keptItemIds.length; i++) {
            // Clears every matching slot, not only the first.
            if (keptItemIds[i] == itemId) keptItemIds[i] = -1;
        }
    }

    /** Compact the keptItemIds array — moves each positive id into the first free slot before it. */
    public static void compactKeptItemIds() {
        // Moves each positive id to the first -1 slot at or before it. Example: {-1, 5, -1, 7}
        // becomes {5, -1, -1, 7}, then {5, 7, -1, -1}. Zero entries neither move nor receive ids.
        for (int i = 0; i < keptItemIds.length; i++) {
            if (keptItemIds[i] > 0) {
                for (int j = 0; j <= i; j++) {
                    if (keptItemIds[j] == -1) {
                        keptItemIds[j] = keptItemIds[i];
                        keptItemIds[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Item filtering
    // -----------------------------------------------------------------------

    /**
     * Returns true if the item template matches an enabled filter
     * or is listed in keptItemIds.
     */
    public static boolean shouldKeep(ItemTemplate itemDef) {
        // The filters are ORed, so one enabled match keeps the item. Type 26 accepts ids from
        // type26MinId-1 upward, so with 5, ids 4 and up pass. Event items must be type 27 and
        // start with one of two capitalisations of the same name prefix.
        if ((Player.keepType19 && itemDef.type == 19) ||
            (Player.keepTypes16And17 && (itemDef.type == 16 || itemDef.type == 17) && itemDef.level >= Player.types16And17MinLevel) ||
            (Player.keepType26 && itemDef.type == 26 && itemDef.id >= Player.type26MinId - 1) ||
            (Player.equipmentFilter && itemDef.isGear() && itemDef.level >= Player.equipmentMinLevel) ||
            (Player.keepFlagged && itemDef.isSpecial()) ||
            (Player.keepEventItems && itemDef.type == 27 &&
             (itemDef.name.startsWith("Vật phẩm sự kiện") ||
              itemDef.name.startsWith("Vật phẩm Sự kiện")))) {
            return true;
        }
        // Listed template id
        for (int i = 0; i < keptItemIds.length; i++) {
            // Only positive entries count, so slots marked -1 never match.
            if (keptItemIds[i] > 0 && itemDef.id == keptItemIds[i]) return true;
        }
        return false;
    }

    /**
     * Returns true if the bag item passes the sell checks. Requests the
     * item's details from the server first if they were never loaded.
     */
    public static boolean shouldSell(Item item) {
        // Null and locked items are never sold.
        if (item == null || item.lockedTime > 0) return false;
        // only template types below 10 and 29-32 are considered
        if (item.template.type >= 10 &&
            (item.template.type < 29 || item.template.type > 32)) {
            // Example: types 12 and 28 end here with false, while types 5 and 30 continue.
            return false;
        }
        // Request item details if never loaded
        if (item.loadedAt == 0L) {
            // An unloaded item triggers a details request and a wait of up to 5 s. A timeout, or
            // options still null afterwards, keeps the item.
            PacketSender.getInstance().requestItemInfo(item.source, item.index);
            if (!waitTimeout() || item.options == null)
                return false;
        }
        // Option 85 keeps the item whatever else it has.
        if (item.hasOption(85)) return false;

        // Types 29 to 32 sell only at upgrade level 0. For any other type, upgrade level 5 sells.
        if (item.template.type >= 29 && item.template.type <= 32) {
            return item.upgradeLevel == 0;
        }
        if (item.upgradeLevel == 5) return true;

        int count = 2;
        // The first option decides at once in two cases. Any option whose template type is not 2
        // means sell. For template type 1, the first standard option ends the check: it sells
        // unless options 0 and 1 are both present, and even then sells when options 8 and 9 are
        // both absent.
        for (int i = 0; i < item.options.size(); i++) {
            final ItemOption opt = (ItemOption) item.options.elementAt(i);
            final boolean isStd = opt != null && opt.template.type == 2;
            if (!isStd) return true;
            if (item.template.type == 1) {
                if (item.hasOption(0) && item.hasOption(1)) return !item.hasOption(8) && !item.hasOption(9);
                return true;
            }
        }
        // Reached with only standard options or none. The item sells unless it has both options 6
        // and 7, and type 8 also needs option 16 to be kept.
        if (!item.hasOption(6) || !item.hasOption(7)) return true;
        if (item.template.type == 8 && !item.hasOption(16)) return true;
        return false;
    }

    // -----------------------------------------------------------------------
    // Map navigation helper
    // -----------------------------------------------------------------------

    /**
     * With item 37 or 35 held, moves to the map's bottom row; otherwise steps
     * 200px away from character 13 when it is within 200px and sends an interaction.
     */
    public static void reposition() {
        final Player player = Player.getInstance();
        // Holding item 37 or 35 moves straight to WorldMap.bottomY at the same x.
        if (player.hasItem(37) || player.hasItem(35)) {
            player.moveTo(player.x, WorldMap.bottomY);
            sleepMillis(100L);
        } else {
            final Player target = GameManager.findCharacter(13);
            // Character 13 counts as near within 200 on each axis.
            if (target != null &&
                Math.abs(target.x - player.x) <= 200 &&
                Math.abs(target.y - player.y) <= 200) {
                // The new x is 200 to the left when the target's x exceeds 200, else 200 to the
                // right. Target x 150 gives 350, and x 500 gives 300.
                player.moveTo(target.x > 200 ? target.x - 200 : target.x + 200,
                           target.y);
            }
            // The interaction is sent whether or not a move happened.
            PacketSender.getInstance().interact();
        }
    }

    // -----------------------------------------------------------------------
    // Text command processing
    // -----------------------------------------------------------------------

    /**
     * Parses a command word followed by an optional number and executes it:
     * "gm N" (go to map N), "u N" / "d N" (move up / down N px, default 50),
     * "a" (save position), "nda", "da [N]", "auto" and "p" (stop).
     */
    public final boolean followLeader(String input) throws InterruptedException {
        final StringBuffer wordBuf = new StringBuffer();
        final StringBuffer digitBuf = new StringBuffer();
        boolean found = false;
        // Non-digit characters before the first digit form the word, the first run of digits is
        // the number, and the rest is dropped. Example: u120x gives word u and number 120. A space
        // stays in the word, so gm 12 gives gm plus a space, which matches no command.
        for (int i = 0; i < input.length(); i++) {
            final char ch = input.charAt(i);
            if (ch < '0' || ch > '9') {
                wordBuf.append(ch);
            } else {
                for (int j = i; j < input.length(); j++) {
                    final char digit = input.charAt(j);
                    if (digit < '0' || digit > '9') {
                        break;
                    }
                    digitBuf.append(digit);
                }
                break;
            }
        }
        input = wordBuf.toString().toLowerCase();
        // A missing or overflowing number leaves 0. For gm that means map 0, and for u and d it
        // means the 50 px default.
        int number = 0;
        if (digitBuf.length() > 0) {
            try {
                number = Integer.parseInt(digitBuf.toString());
            } catch (Exception ex) {}
        }
        if (input.equals("gm")) {
            // Out-of-range map numbers are ignored but still count as a recognised command.
            if (number < WorldMap.mapNames.length && number >= 0) {
                GameManager.log("Go to: " + WorldMap.mapNames[number]);
                WorldMap.goToMap(number);
            }
            found = true;
        } else if (input.equals("u")) {
            if (number == 0) { number = 50; }
            GameManager.log("Khinh kông " + number);
            // Up subtracts from y and down adds to it.
            Player.getInstance().moveTo(
                Player.getInstance().x,
                Player.getInstance().y - number);
            found = true;
        } else if (input.equals("d")) {
            if (number == 0) { number = 50; }
            GameManager.log("Độn thổ " + number);
            Player.getInstance().moveTo(
                Player.getInstance().x,
                Player.getInstance().y + number);
            found = true;
        } else if (input.equals("a")) {
            // The logged number is the index the new point will get, read before the append.
            GameManager.log("Thêm vị trí " + pathX.size());
            pathX.addElement(new Integer(Player.getInstance().x));
            pathY.addElement(new Integer(Player.getInstance().y));
            found = true;
        } else if (input.equals("nda")) {
            GameManager.log("Nhặt VP");
            // Starts a skill task with target -1 on the current map, then switches on the pickup
            // and training flags.
            skillAt(-1, WorldMap.mapId);
            Player.type26MinId = 5;
            auto         = true;
            Player.keepType26          = true;
            hunting             = true;
            trainingAuto             = true;
            Player.autoExtra                 = true;
            Tracker.enabled          = false;
            radius               = 200;
            found                = true;
        } else if (input.equals("da")) {
            // With no number, da toggles training. A number of 2 or more sets the level and turns
            // training on. da1 matches no branch and returns false.
            if (number == 0) {
                Player.stoneTraining = !Player.stoneTraining;
                Notifier.show(
                    Player.stoneTraining ?
                    ("Đang luyện đá " + Player.stoneLevel + ". Bật") :
                    " Tắt luyện đá!");
                Player.saveSettings();
                found = true;
            } else if (number >= 2) {
                Player.stoneTraining = true;
                Player.stoneLevel  = number;
                Notifier.show("Bật luyện đá " + number);
                Player.saveSettings();
                found = true;
            }
        } else if (input.equals("auto")) {
            if (auto) {
                Notifier.show("Bạn đang bật auto");
            } else {
                if (auto) {
                    Notifier.show("Bạn đang auto rồi đấy");
                } else if (!Player.stoneTraining) {
                    Notifier.show("Bạn chưa cài luyện đá");
                } else {
                    // Reached only when auto is off and stone training is set. It appends the
                    // fixed path through loadPathA without clearing earlier points, then starts a
                    // skill task on map 55 through the shared instance.
                    auto         = true;
                    Player.type26MinId = 5;
                    Player.keepType26                = true;
                    Player.anyZone              = false;
                    Player.autoWait             = false;
                    Player.autoExtra               = true;
                    hunting         = true;
                    trainingAuto         = true;
                    Tracker.enabled  = false;
                    mode           = 1;
                    loadPathA();
                    radius           = 200;
                    banda5.enabled  = true;
                    instance.skillAt(-1, 55);
                    GameManager.log("Bật auto");
                }
            }
            found = true;
        } else if (input.equals("p")) {
            // p only undoes the state while keepType26 is on, but it always reports the command as
            // recognised.
            if (Player.keepType26) {
                Player.keepType26              = false;
                auto         = false;
                Player.anyZone  = false;
                Player.autoWait  = false;
                Player.autoExtra   = false;
                hunting     = false;
                trainingAuto     = false;
                Tracker.enabled = true;
                Player.stoneTraining      = false;
                pathX.removeAllElements();
                pathY.removeAllElements();
                radius           = -1;
                banda5.enabled  = false;
                resetAllFlags();
                currentTask      = null;
                GameManager.log("Tắt auto");
            }
            found = true;
        }
        return found;
    }

    /** Path coordinates used by the "auto" command. */
    private void loadPathA() {
        // 33 points in three columns of 11, each step 120 px. x 310 goes from y 1368 up to 168, x
        // 240 goes back down, and x 140 goes up again.
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(1368));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(1248));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(1128));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(1008));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(888));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(768));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(648));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(528));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(408));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(288));
        pathX.addElement(new Integer(310));
        pathY.addElement(new Integer(168));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(168));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(288));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(408));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(528));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(648));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(768));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(888));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(1008));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(1128));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(1248));
        pathX.addElement(new Integer(240));
        pathY.addElement(new Integer(1368));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(1368));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(1248));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(1128));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(1008));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(888));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(768));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(648));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(528));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(408));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(288));
        pathX.addElement(new Integer(140));
        pathY.addElement(new Integer(168));
    }

    /** A second set of path coordinates. */
    private void loadPathB() {
        // 14 points at varying x and y, appended in visiting order.
        pathX.addElement(new Integer(162));
        pathY.addElement(new Integer(120));
        pathX.addElement(new Integer(247));
        pathY.addElement(new Integer(120));
        pathX.addElement(new Integer(363));
        pathY.addElement(new Integer(120));
        pathX.addElement(new Integer(513));
        pathY.addElement(new Integer(120));
        pathX.addElement(new Integer(898));
        pathY.addElement(new Integer(167));
        pathX.addElement(new Integer(1020));
        pathY.addElement(new Integer(216));
        pathX.addElement(new Integer(1352));
        pathY.addElement(new Integer(216));
        pathX.addElement(new Integer(1333));
        pathY.addElement(new Integer(312));
        pathX.addElement(new Integer(1052));
        pathY.addElement(new Integer(264));
        pathX.addElement(new Integer(865));
        pathY.addElement(new Integer(264));
        pathX.addElement(new Integer(712));
        pathY.addElement(new Integer(312));
        pathX.addElement(new Integer(460));
        pathY.addElement(new Integer(264));
        pathX.addElement(new Integer(320));
        pathY.addElement(new Integer(264));
        pathX.addElement(new Integer(177));
        pathY.addElement(new Integer(264));
    }

    // -----------------------------------------------------------------------
    // Chat command handler
    // -----------------------------------------------------------------------

    /**
     * Sends a private message and records it in the Messenger.
     */
    private static void sendChat(String target, String text) {
        new Messenger();
        // The message is recorded under the target, with the local player as sender, before the
        // packet is sent.
        Messenger.getInstance().addMessage(target, Player.getInstance().name, text);
        PacketSender.getInstance().sendChat(target, text);
    }

    /**
     * Handles {@code xemxu}, {@code xemlv}, {@code mapup}
     * and the {@link Command#stopKeyword} text received from {@code target}.
     */
    public final void handleChatCommand(String target, String command) {
        final Player player = Player.getInstance();
        // xemxu, xemlv and mapup match in any letter case, while the stop keyword must match
        // exactly.
        if (command.toLowerCase().equals("xemxu")) {
            sendChat(target, dichvu);
            sendChat(target,
                "Yên: " + player.yen +
                " Xu: " + player.coins +
                " Lượng: " + player.gold);
            if (currentTask != null) {
                // The gain is yen now minus the yen when the task started, and elapsed is whole
                // seconds since that start. Multiplying by 3600L below makes the product a long.
                final int yenGained = Player.getInstance().yen - currentTask.startYen;
                final int elapsed =
                    (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChat(target, "Up " + yenGained + " trong " + formatTime(elapsed));
                // Gain times 3600, then per second. Example: 7000 yen over 1800 s gives 14000.
                // Zero elapsed seconds give 0.
                sendChat(target, "Trung bình 1h " + (elapsed > 0 ? yenGained * 3600L / elapsed : 0L));
            }
        } else if (command.toLowerCase().equals("xemlv")) {
            // A positive experience debt replaces current exp and is shown with a minus sign.
            final long currentXp =
                player.expDebt > 0L ? player.expDebt : player.exp;
            // The percentage is in hundredths: exp 1234 of 5000 gives 1234 * 10000 / 5000 = 2468,
            // printed as 24.68. A remainder below 10 gets a leading zero, so 5 prints as 05.
            final long expPercent =
                (currentXp * 10000L) /
                GameManager.expTable[Player.getInstance().level];
            final long decimal = expPercent % 100L;
            sendChat(target, dichvu);
            sendChat(target,
                "LV: " + player.level +
                " + " + (player.expDebt > 0L ? "-" : "") +
                expPercent / 100L + "." +
                (decimal < 10L ? "0" + decimal : String.valueOf(decimal)) + "%");
            if (currentTask != null) {
                final long gainedXp =
                    Player.getInstance().totalExp - currentTask.startExp;
                // Gain as a percentage of the current level's requirement: 2500 of 5000 gives 2500
                // * 10000 / 5000 / 100 = 50.0.
                final float percentPerLevel =
                    gainedXp * 10000.0F /
                    GameManager.expTable[Player.getInstance().level] / 100.0F;
                final int elapsed =
                    (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChat(target, "Up " + gainedXp + "-" + percentPerLevel + "% trong " +
                    formatTime(elapsed));
                // Zero elapsed seconds give 0.
                sendChat(target, "Trung bình 1h " +
                    (elapsed > 0 ? percentPerLevel / elapsed * 3600.0F : 0.0F) + "%");
            }
        } else if (command.toLowerCase().equals("mapup")) {
            // The position is only reported while a task is set.
            if (currentTask != null) {
                sendChat(target, dichvu);
                sendChat(target,
                    "Tọa độ: " + Player.getInstance().x +
                    "-" + Player.getInstance().y +
                    " map: " + WorldMap.mapNames[WorldMap.mapId] +
                    " khu: " + WorldMap.zone);
            }
        } else if (command.equals(Command.stopKeyword)) {
            // Same stop as at 98% experience in run: clears the stack and stops TaskRunner.
            resetAllFlags();
            currentTask = null;
            TaskRunner.getInstance().stop();
        }
    }

    // -----------------------------------------------------------------------
    // Leader command processing
    // -----------------------------------------------------------------------

    /**
     * Split {@code s} by {@code delimiter} into a String array.
     */
    private static String[] splitString(String s, String delimiter) {
        // Works in two passes: the first counts delimiters to size the array, and the second cuts
        // between them. Splitting a, two spaces, b on one space gives a, an empty part and b. A
        // trailing delimiter leaves an empty last part.
        int count = 0;
        final int delimLen = delimiter.length();
        int pos = s.indexOf(delimiter, 0);
        while (pos != -1) {
            pos += delimLen;
            pos = s.indexOf(delimiter, pos);
            count++;
        }
        final String[] result = new String[count + 1];
        pos = s.indexOf(delimiter);
        int from = 0;
        int i = 0;
        while (pos != -1) {
            result[i] = s.substring(from, pos);
            from = pos + delimLen;
            pos = s.indexOf(delimiter, from);
            i++;
        }
        // The text after the last delimiter, or the whole string when none occurs, fills the final
        // slot.
        result[i] = s.substring(from, s.length());
        return result;
    }

    /**
     * Process incoming leader commands from {@code from}.
     * Recognised: {@code tsa <map> <zone>}, {@code ts <map> <zone> <target>},
     * {@code att <skill> <zone> <value>}, {@code map <id>},
     * {@code khu <zone>}, {@code waitGr}, {@code notifyGr}.
     */
    public final void handleRemoteCommand(String from, String message) {
        // Acts only for a follower: following must be on, a leader set, the sender must be that
        // leader, and the local player must not be it.
        if (!Player.followEnabled || followTarget == null) return;
        if (!from.equals(followTarget)) return;
        if (Player.getInstance().name.equals(followTarget)) return;
        final String[] parts = splitString(message, " ");
        try {
            if (parts[0].equals("tsa")) {
                // While the move task is current, tsa, ts and att only retarget its map and zone
                // from parts 1 and 2 instead of starting a new task.
                if (currentTask == moveTask) {
                    moveTask.mapId = Integer.parseInt(parts[1]);
                    moveTask.zone = Integer.parseInt(parts[2]);
                } else {
                    // tsa attacks with target -1 on map parts[1] and zone parts[2]. ts takes its
                    // target from parts[3].
                    attackTask.setup(-1,
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
                    attackTask.followsLeader = true;
                    pushTask(attackTask);
                }
            } else if (parts[0].equals("ts")) {
                if (currentTask == moveTask) {
                    moveTask.mapId = Integer.parseInt(parts[1]);
                    moveTask.zone = Integer.parseInt(parts[2]);
                } else {
                    attackTask.setup(Integer.parseInt(parts[3]),
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
                    attackTask.followsLeader = true;
                    pushTask(attackTask);
                }
            } else if (parts[0].equals("att")) {
                if (currentTask == moveTask) {
                    moveTask.mapId = Integer.parseInt(parts[1]);
                    moveTask.zone = Integer.parseInt(parts[2]);
                } else {
                    // parts[1] is the skill group, parts[2] the zone and parts[3] the id. When
                    // skill slot 1 already has that template, the wait task is prepared with
                    // defaults. Otherwise prepareFor sets the group and id.
                    final int skillGroup = Integer.parseInt(parts[1]);
                    final int skillId = Integer.parseInt(parts[3]);
                    Player.getInstance();
                    final Skill primarySkill = Player.getSkill(1);
                    if (primarySkill != null && primarySkill.templateId == skillGroup) {
                        waitTask.prepare();
                    } else {
                        waitTask.prepareFor(skillGroup, skillId);
                    }
                    waitTask.zone = Integer.parseInt(parts[2]);
                    waitTask.followsLeader = true;
                    pushTask(waitTask);
                }
            } else if (currentTask != null && currentTask.followsLeader) {
                if (parts[0].equals("map")) {
                    currentTask.mapId = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("khu")) {
                    currentTask.zone = Integer.parseInt(parts[1]);
                } else if (currentTask instanceof WaitTask) {
                    if      (parts[0].equals("waitGr")) WaitTask.groupWaiting = true;
                    else if (parts[0].equals("notifyGr")) WaitTask.groupWaiting = false;
                }
            }
        } catch (Exception ex) {
            // A message with too few parts or a non-numeric value lands here, so it is printed and
            // otherwise ignored.
            ex.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // Time formatter
    // -----------------------------------------------------------------------

    /**
     * Converts seconds to a "XdXh" / "XhX'" / "MM:SS" string.
     *
     * <p>Examples: 3665 → "1h1'", 300 → "05:00", 90061 → "1d1h"
     */
    public static String formatTime(int seconds) {
        // More examples: 59 gives 00:59, 3600 gives 1h0', and 86400 gives 1d0h.
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        int hours = 0;
        // Minutes become hours from 60, and hours become days from 24. Days drop minutes and
        // seconds, and hours drop seconds.
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }
        int days = 0;
        if (hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }
        String result = "";
        if (days > 0) {
            result = result + days;
            result = result + "d";
            result = result + hours + "h";
        } else if (hours > 0) {
            result = result + hours;
            result = result + "h";
            result = result + minutes + "'";
        } else {
            if (minutes > 9) {
                result = result + minutes;
            } else {
                result = result + "0" + minutes;
            }
            result = result + ":";
            if (seconds > 9) {
                result = result + seconds;
            } else {
                result = result + "0" + seconds;
            }
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // Initialization and cleanup
    // -----------------------------------------------------------------------

    /**
     * Initializes the static fields to their default values.
     */
    public static void cinitclone() {
        // Must run before any wait or notify, because it creates the lock. botThread keeps its
        // current value.
        instance          = new BotController();
        running          = false;
        attackTask       = new AttackTask();
        skillTask         = new SkillTask();
        shopTask          = new ShopTask();
        waitTask         = new WaitTask();
        restTask         = new RestTask();
        moveTask         = new MoveTask();
        skillPending       = false;
        bagWaiting           = false;
        paused            = false;
        moveWaiting           = false;
        skillWaiting         = false;
        attackWaiting        = false;
        itemWaiting          = false;
        spareWaiting              = false;
        dialogWaiting        = false;
        pauseWaiting         = false;
        timeoutWaiting       = false;
        levelWaiting         = false;
        staminaWaiting       = false;
        extraWaiting         = false;
        lock               = new Object();
        teamMode          = false;
        followTarget     = null;
        allyNames        = new PointList();
        keptItemIds      = new short[30];
        radius         = -1;
        mode            = -1;
        slot           = -1;
        index          = -1;
        hunting         = false;
        trainingAuto     = false;
        pathX           = new PointList();
        pathY           = new PointList();
        autoAttackOn     = false;
        pointIds          = new int[0];
        stopOnFull     = false;
        threshold          = 40;
        stepEnabled               = false;
        stepSize             = 5;
        featureEnabled               = false;
        extraFeatureEnabled               = false;
        limitEnabled               = false;
        limit       = 100;
        energyLimitEnabled               = false;
        energyLimit              = 100;
        extraPointsEnabled               = false;
        extraPoints           = 100;
        auto               = false;
        dichvu        = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});
        // Java zeroes new arrays, so each slot is set to -1 here. addKeptItemId treats only
        // negative entries as free, so zeros would never be reused.
        for (int i = 0; i < keptItemIds.length; i++) {
            keptItemIds[i] = -1;
        }
    }

    /**
     * Resets all static fields to their default values and clears
     * every cached task and collection.
     */
    public static void clears() {
        // Nulls the lock, both path lists, the ally list and the kept ids. Any wait, notify or use
        // of those lists then throws until cinitclone runs again. The loop thread is not
        // interrupted; only running is cleared.
        instance                = null;
        running                 = false;
        botThread               = null;
        currentTask             = null;
        settings                = null;
        messenger                 = null;
        attackTask              = null;
        skillTask                = null;
        shopTask                 = null;
        waitTask                = null;
        restTask                = null;
        moveTask                = null;
        skillPending              = false;
        bagWaiting                  = false;
        paused                   = false;
        moveWaiting                  = false;
        skillWaiting                = false;
        attackWaiting               = false;
        itemWaiting                 = false;
        spareWaiting                    = false;
        dialogWaiting                = false;
        pauseWaiting                 = false;
        timeoutWaiting               = false;
        levelWaiting                 = false;
        staminaWaiting               = false;
        extraWaiting                 = false;
        lock                      = null;
        savedLevel                = 0;
        teamMode                 = false;
        followTarget             = null;
        allyNames                 = null;
        keptItemIds             = null;
        radius                = 0;
        mode                 = 0;
        slot                 = 0;
        index                = 0;
        hunting                = false;
        trainingAuto                = false;
        counter                  = 0;
        pathX                   = null;
        pathY                   = null;
        autoAttackOn              = false;
        tickCount                 = 0;
        pointIds                 = null;
        stopOnFull            = false;
        threshold                 = 0;
        stepEnabled                 = false;
        stepSize                 = 0;
        featureEnabled               = false;
        extraFeatureEnabled                 = false;
        limitEnabled                 = false;
        limit                = 0;
        energyLimitEnabled               = false;
        energyLimit                 = 0;
        extraPointsEnabled               = false;
        extraPoints              = 0;
        auto                  = false;
        dichvu          = null;
    }

    static {
        // Class loading calls Static.regClass and then cinitclone, so all defaults are set before
        // first use.
        Static.regClass(33);
        cinitclone();
    }
}
