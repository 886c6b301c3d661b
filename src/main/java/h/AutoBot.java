/*
 * AutoBot runs a background loop about every 100 ms. Each pass ticks the task on top of a stack of
 * BotTask objects and then does upkeep: it keeps the selected skill, spends skill and potential
 * points, buys, sells, merges and stores items in certain maps, picks up nearby ground items,
 * manages party invitations and stops near the end of a level. All state is static. One shared
 * lock object and a set of pendingWait flags let the loop block in a timed wait until a matching
 * wake method notifies it. Chat and remote commands change flags, push tasks or report progress by
 * private chat. initStatics runs from the static initializer before any other use, and
 * clearStatics nulls everything back.
 */
package h;

import java.util.Vector;

public final class AutoBot implements Runnable {
    /**
     * Created by initStatics. handleChatCommand uses it to queue the route move for the "auto"
     * command.
     */
    public static AutoBot instance;
    /**
     * Loop condition of run. start8 sets it and stop clears it, so the loop ends after the current
     * pass.
     */
    private static boolean running;
    private static Thread thread;
    /**
     * Top of the task stack. run ticks only this task, and pushTask and popTask move it along the
     * next links.
     */
    public static BotTask currentTask;
    public static GameHandler owner;
    public static ChatService sessionHandle;
    /**
     * The task fields below each hold one shared instance that is reconfigured and pushed again on
     * every queue call.
     */
    private static MoveTask moveTask;
    private static SleepTask altMoveTask;
    public static PickTask pickTask;
    private static GroupTask groupTask;
    private static IdleTask idleTask;
    private static FeedTask feedTask;
    /**
     * Consumed once per pass in run when autoReturn is on. It then resets the current task outside
     * safe maps.
     */
    public static boolean needsRefresh;
    /**
     * Set before the post-merge wait in run. wakeSkillWait uses it to decide whether to notify.
     */
    private static boolean skillWaitPending;
    public static boolean paused;
    public static boolean pendingWaitF;
    private static boolean pendingWaitO;
    private static boolean pendingWaitP;
    private static boolean pendingWaitQ;
    private static boolean pendingWaitR;
    private static boolean pendingWaitS;
    private static boolean pendingWaitT;
    private static boolean pendingWaitU;
    private static boolean pendingWaitV;
    private static boolean pendingWaitW;
    private static boolean pendingReset;
    /**
     * Single monitor for every wait and notify in this class. Each pendingWait flag records which
     * wait is outstanding, but notifyAll wakes every thread waiting here.
     */
    private static Object lock;
    /**
     * Skill level captured by awaitLevelGain before its wait, and compared afterwards.
     */
    private static int savedSkillLevel;
    /**
     * Instance field that throttles party invitations in run to one round per 15 seconds.
     */
    private long lastCheckTime;
    /**
     * Gates party creation and party invitations in run.
     */
    private static boolean autoEnabled;
    public static String targetName;
    public static ObjectList targetNames;
    /**
     * Item ids that shouldPickItem always accepts. A value of -1 marks a free slot, and
     * addKeptItem grows the array by 10 when it is full.
     */
    public static short[] keptItems;
    public static int autoRange;
    public static int autoStep;
    public static int lastRegion;
    public static int lastZone;
    public static boolean farming;
    public static boolean pickingUp;
    public static int pendingCount;
    /**
     * stepX and stepY are parallel lists, so index i in both gives one route point.
     */
    public static ObjectList stepX;
    public static ObjectList stepY;
    public static boolean inactive;
    public static int tickCount;
    /**
     * Filled by parseStatValues. Entries that could not be parsed hold -1.
     */
    public static int[] statValues;
    public static boolean stopAtLevelPercent;
    public static int threshold;
    public static boolean verbose;
    public static int retryLimit;
    public static boolean debugMode;
    public static boolean skipMode;
    public static boolean stopWhenDone;
    public static int maxFarm;
    public static boolean safeMode;
    public static int hpThreshold;
    public static boolean recheck;
    public static int mpThreshold;
    public static boolean auto;
    public static String dichvu;
    
    public AutoBot() {
    }
    
    /**
     * Notifies only when the flag is set, so a stray call does not wake the loop. The flag is
     * cleared after the notify so a second call is a no-op.
     */
    public static void wakeSkillWait() {
        if (skillWaitPending) {
            synchronized (lock) { lock.notifyAll(); }
            skillWaitPending = false;
        }
    }
    
    /**
     * Sets the flag, then waits at most 2 s. A wake and a timeout return the same way, so callers
     * cannot tell which happened. On timeout the flag stays true until a wake call or resetWaits.
     */
    public static void awaitPendingF() {
        pendingWaitF = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) { }
        }
    }
    
    /**
     * Notifies only when awaitPendingF set the flag, then clears it.
     */
    public static void wakePendingF() {
        if (pendingWaitF) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitF = false;
        }
    }
    
    /**
     * Same pattern as awaitPendingF: the O flag and a 2 s limit.
     */
    public static void awaitPendingO() {
        pendingWaitO = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) { }
        }
    }
    
    /**
     * Notifies only when the O flag is set, then clears it.
     */
    public static void wakePendingO() {
        if (pendingWaitO) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitO = false;
        }
    }

    /**
     * Used by run after each shop purchase. The loop continues after a wake or after 2 s.
     */
    private static void awaitPendingP() {
        pendingWaitP = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) { }
        }
    }

    /**
     * Notifies only when awaitPendingP set the flag, then clears it.
     */
    public static void wakePendingP() {
        if (pendingWaitP) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitP = false;
        }
    }

    /**
     * Releases the untimed wait that run enters while the character is suspended.
     */
    public static void wakePendingT() {
        if (pendingWaitT) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitT = false;
        }
    }
    
    /**
     * Same pattern as awaitPendingF: the Q flag and a 2 s limit.
     */
    public static void awaitPendingQ() {
        pendingWaitQ = true;
        synchronized (lock) {
            try { lock.wait(2000L); } catch (InterruptedException e) { }
        }
    }
    
    /**
     * Notifies only when the Q flag is set, then clears it.
     */
    public static void wakePendingQ() {
        if (pendingWaitQ) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitQ = false;
        }
    }
    
    public static void idleHook() {
    }
    
    /**
     * Releases the 5 s wait that run enters after opening the merge panel.
     */
    public static void wakePendingS() {
        if (pendingWaitS) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitS = false;
        }
    }
    
    /**
     * Returns true only when woken before 5 s have passed. Because wakePendingU clears the flag
     * while holding the lock, the check inside the lock skips the wait if the wake already came.
     * For example, a wake after 1200 ms gives true, and a timeout at 5000 ms gives false.
     */
    private static boolean awaitTimedU() {
        pendingWaitU = true;
        long startMillis = System.currentTimeMillis();
        synchronized (lock) {
            try { if (pendingWaitU) lock.wait(5000L); } catch (InterruptedException e) { }
        }
        long elapsed = System.currentTimeMillis() - startMillis;
        return elapsed < 5000L;
    }
    
    /**
     * Clears the flag and notifies in one locked step, so awaitTimedU sees a consistent flag.
     */
    public static void wakePendingU() {
        if (pendingWaitU) {
            synchronized (lock) { pendingWaitU = false; lock.notifyAll(); }
        }
    }
    
    /**
     * Requires BotTask.skill to be non-null. It stores the current level, waits up to 3 s, and
     * reports true only if the level rose meanwhile, for example from 4 to 6.
     */
    private static boolean awaitLevelGain() {
        savedSkillLevel = BotTask.skill.level;
        pendingWaitV = true;
        synchronized (lock) {
            try { lock.wait(3000L); } catch (InterruptedException e) { }
        }
        return BotTask.skill.level > savedSkillLevel;
    }
    
    /**
     * Notifies only when awaitLevelGain set the V flag, then clears it.
     */
    public static void wakePendingV() {
        if (pendingWaitV) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitV = false;
        }
    }
    
    /**
     * Releases the 3 s wait that run enters after spending potential points.
     */
    public static void wakePendingW() {
        if (pendingWaitW) {
            synchronized (lock) { lock.notifyAll(); }
            pendingWaitW = false;
        }
    }
    
    public static void onStop() {
    }
    
    /**
     * Every name in targetNames must appear in the party, with a loaded character less than 100
     * from this character. An empty party gives false, while an empty targetNames list with a
     * non-empty party gives true.
     */
    public static boolean allMembersReady() {
        if (GameState.party.size() == 0) {
            return false;
        }
        // The labelled continue moves on to the next name once that name's member passes. Falling
        // out of the inner loop means the name is absent, which fails the check.
        targets: for (int i = 0; i < targetNames.size(); ++i) {
            String name = (String) targetNames.elementAt(i);
            for (int j = 0; j < GameState.party.size(); ++j) {
                GroupMember member = (GroupMember) GameState.party.elementAt(j);
                if (member.name.equals(name)) {
                    if (member.character == null || MathUtil.distance(member.character.x, member.character.y, Char.getInstance().x, Char.getInstance().y) >= 100) {
                        return false;
                    }
                    continue targets;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Compares the name only with party entries 1 to size-1, so entry 0 is never checked. A party
     * of one gives true, and a party of 0 or more than 6 gives false.
     */
    public static boolean isNotGroupMember(String name) {
        if (GameState.party.size() == 1) {
            return true;
        } else if (GameState.party.size() == 2) {
            GroupMember g1 = (GroupMember) GameState.party.elementAt(1);
            return !g1.name.equals(name);
        } else if (GameState.party.size() == 3) {
            GroupMember g1 = (GroupMember) GameState.party.elementAt(1);
            GroupMember g2 = (GroupMember) GameState.party.elementAt(2);
            return !g1.name.equals(name) && !g2.name.equals(name);
        } else if (GameState.party.size() == 4) {
            GroupMember g1 = (GroupMember) GameState.party.elementAt(1);
            GroupMember g2 = (GroupMember) GameState.party.elementAt(2);
            GroupMember g3 = (GroupMember) GameState.party.elementAt(3);
            return !g1.name.equals(name) && !g2.name.equals(name) && !g3.name.equals(name);
        } else if (GameState.party.size() == 5) {
            GroupMember g1 = (GroupMember) GameState.party.elementAt(1);
            GroupMember g2 = (GroupMember) GameState.party.elementAt(2);
            GroupMember g3 = (GroupMember) GameState.party.elementAt(3);
            GroupMember g4 = (GroupMember) GameState.party.elementAt(4);
            return !g1.name.equals(name) && !g2.name.equals(name) && !g3.name.equals(name) && !g4.name.equals(name);
        } else if (GameState.party.size() == 6) {
            GroupMember g1 = (GroupMember) GameState.party.elementAt(1);
            GroupMember g2 = (GroupMember) GameState.party.elementAt(2);
            GroupMember g3 = (GroupMember) GameState.party.elementAt(3);
            GroupMember g4 = (GroupMember) GameState.party.elementAt(4);
            GroupMember g5 = (GroupMember) GameState.party.elementAt(5);
            return !g1.name.equals(name) && !g2.name.equals(name) && !g3.name.equals(name) && !g4.name.equals(name) && !g5.name.equals(name);
        }
        return false;
    }
    
    /**
     * Returns at once when targetName is null. Otherwise it sleeps 2 s before each check, so it
     * always waits at least once. It polls until allMembersReady holds or hp drops to 0.
     */
    public static void waitForGroup() {
        if (targetName == null) return;
        while (Char.getInstance().hp > 0) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) { }
            if (allMembersReady()) break;
        }
    }
    
    /**
     * Notifies first so any thread in a timed wait is released. Then it clears every flag so later
     * wake calls do nothing. It also clears Config.busy and the action queue.
     */
    public static void resetWaits() {
        synchronized (lock) { lock.notifyAll(); }
        pendingWaitF = false;
        pendingWaitO = false;
        pendingWaitP = false;
        pendingWaitQ = false;
        pendingWaitR = false;
        pendingWaitT = false;
        skillWaitPending = false;
        pendingWaitS = false;
        paused = false;
        pendingWaitU = false;
        pendingWaitV = false;
        pendingWaitW = false;
        pendingReset = false;
        Config.busy = false;
        ActionQueue.clear();
    }
    
    /**
     * The running guard makes a second call while the loop runs do nothing. onStart runs on the
     * current task before the thread starts.
     */
    public final void start8() {
        if (!running) {
            if (currentTask != null) {
                currentTask.onStart();
            }
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * Clearing running ends the loop. The interrupt breaks a pending sleep, and resetWaits first
     * releases the lock waits.
     */
    public static void stop() {
        running = false;
        if (thread != null) {
            resetWaits();
            thread.interrupt();
        }
    }
    
    // tasks form a stack linked through BotTask.next
    private static void pushTask(BotTask task) {
        task.next = currentTask;
        currentTask = task;
    }
    
    /**
     * Requires a non-null current task. It releases waits before dropping back to the task below.
     */
    public static void popTask() {
        resetWaits();
        currentTask = currentTask.next;
    }
    
    /**
     * The zone is -1 when any zone is allowed, otherwise the current zone. moveTask is a single
     * shared instance, so queueing again overwrites its target and pushes the same object again.
     */
    public final void queueMove(int target, int mapId) {
        int zone = Char.anyZone ? -1 : (int) Config.zone;
        moveTask.setTarget(target, mapId, zone);
        pushTask(moveTask);
    }
    
    /**
     * Same as queueMove, but uses the shared altMoveTask instance.
     */
    public final void queueAltMove(int target, int mapId) {
        int zone = Char.anyZone ? -1 : (int) Config.zone;
        altMoveTask.setTarget(target, mapId, zone);
        pushTask(altMoveTask);
    }
    
    /**
     * Prepares the shared pick task and puts it on top of the stack.
     */
    public final void queuePick() {
        pickTask.prepare();
        pushTask(pickTask);
    }
    
    /**
     * Prepares the shared group task and puts it on top of the stack.
     */
    public final void queueGroupTask() {
        groupTask.prepare();
        pushTask(groupTask);
    }
    
    /**
     * The feed task is set up for the current map and zone with the two given flags.
     */
    private void queueFeed(boolean feedFlag1, boolean feedFlag2) {
        feedTask.setup(Config.mapId, Config.zone, feedFlag1, feedFlag2);
        pushTask(feedTask);
    }
    
    /**
     * Releases waits and empties the stack, so run only does upkeep until a new task is queued.
     */
    public static void clearTask() {
        resetWaits();
        currentTask = null;
    }
    
    /**
     * Returns false without a target. When this character is the target, any name in targetNames
     * qualifies. Otherwise it is true only when this character is the first party member and the
     * name is the target.
     */
    public static boolean isLeaderTurn(String name) {
        if (targetName == null) return false;
        for (int i = 0; i < GameState.party.size(); ++i) {
            GroupMember gm = (GroupMember) GameState.party.elementAt(i);
            if (gm.name.equals(name)) {
                break;
            }
        }
        String myName = Char.getInstance().name;
        if (myName.equals(targetName)) {
            if (isInTargetList(name)) return true;
        } else if (GameState.party.size() > 1) {
            String leaderName = ((GroupMember) GameState.party.firstElement()).name;
            if (myName.equals(leaderName) && name.equals(targetName)) return true;
        }
        return false;
    }
    
    /**
     * Uses String.equals against each list element, so the match is exact and case-sensitive.
     */
    public static boolean isInTargetList(String name) {
        for (int i = 0; i < targetNames.size(); ++i) {
            if (name.equals(targetNames.elementAt(i))) return true;
        }
        return false;
    }
    
    /**
     * Checks template ids 0 to stoneLevel-2 in turn and returns at the first id with 4 or more bag
     * items. For example, stoneLevel 5 checks ids 0 to 3.
     */
    private static boolean hasMergeableGroup() {
        for (int kind = 0; kind < Char.stoneLevel - 1; ++kind) {
            Char p = Char.getInstance();
            int count = 0;
            for (int i = 0; i < p.items.length; ++i) {
                if (p.items[i] != null && p.items[i].template.id == kind) {
                    count++;
                }
            }
            if (count >= 4) return true;
        }
        return false;
    }
    
    /**
     * Counts bag items of template type 18 whose template level equals kind. Callers use it to
     * decide whether to buy more.
     */
    private static int countItemsOfKind(int kind) {
        int count = 0;
        Char p = Char.getInstance();
        for (int i = 0; i < p.items.length; ++i) {
            InventoryItem item = p.items[i];
            if (item != null && item.template.type == 18 && item.template.level == kind) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Swallows any exception, including an interrupt, so the caller just continues.
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) { }
    }
    
    /**
     * Each pass runs one task tick and then the upkeep steps in a fixed order. Every step works on
     * the same player snapshot and may block on the lock.
     */
    public final void run() {
        try {
            while (running) {
                // Start time of the pass, used at the end to pace the loop to about 100 ms.
                long loopStartMillis = System.currentTimeMillis();
                try {
                    Char player = Char.getInstance();
                    if (currentTask != null) {
                        // The task acts first, so the skill override below corrects whatever skill
                        // the tick selected.
                        currentTask.tick();
                        // With a task skill set, the selected skill is compared by template id and
                        // replaced with the task skill when it is missing or different.
                        if (BotTask.skill != null && (player.selectedSkill == null || player.selectedSkill.template.id != BotTask.skill.template.id)) {
                            player.selectedSkill = BotTask.skill;
                        }
                        // needsRefresh is consumed even in safe maps, where no reset happens.
                        if (Char.autoReturn && needsRefresh) {
                            needsRefresh = false;
                            if (!Config.isSafeMap(Config.mapId)) {
                                currentTask.reset();
                            }
                        }
                        // Counts how many levels can be bought. It stops at maxLevel, at the first
                        // level whose required level exceeds the player's, or when points run out.
                        // For example, skill level 3 with levels 4 and 5 allowed, level 6 not, and
                        // 5 points gives count 2.
                        if (player.skillPoints > 0 && Char.autoSkillPoints && BotTask.skill != null && BotTask.skill.level < BotTask.skill.template.maxLevel) {
                            SkillData skill = BotTask.skill.template;
                            int count = 0;
                            int level = BotTask.skill.level + 1;
                            while (level <= skill.maxLevel && skill.levels[level].requiredLevel <= player.level) {
                                if (count >= player.skillPoints) break;
                                level++;
                                count++;
                            }
                            if (count > 0) {
                                GameState.log("Cộng skill " + skill.name + " " + count + " điểm");
                                PacketSender.getInstance().addSkillPoint(skill.id, count);
                                // The UI is refreshed only when the level actually rose within the
                                // 3 s wait.
                                if (awaitLevelGain()) {
                                    UiController.getInstance().onSkillChanged();
                                }
                            }
                        }
                        // pointType is 3 when prefersSpirit holds, else 0.
                        if (player.potentialPoints > 0 && Char.autoPotential) {
                            int pointType = player.prefersSpirit() ? 3 : 0;
                            // With 100 or more points, exactly 40 go to type 2 and 60 to
                            // pointType, whatever the total. Below 100, all points go to
                            // pointType.
                            if (player.potentialPoints >= 100) {
                                GameState.log("Cộng tiềm năng");
                                PacketSender.getInstance().addPotential(2, 40);
                                PacketSender.getInstance().addPotential(pointType, 60);
                            } else {
                                GameState.log("Cộng tiềm năng");
                                PacketSender.getInstance().addPotential(pointType, player.potentialPoints);
                            }
                            // The loop waits up to 3 s for wakePendingW before continuing.
                            pendingWaitW = true;
                            synchronized (lock) {
                                try { lock.wait(3000L); } catch (InterruptedException e) { }
                            }
                        }
                        // In safe maps, with auto shop and auto buy on, a level of 50 or less,
                        // more than one free slot and none of that kind held, the character
                        // travels and its movement is stopped.
                        if (Config.mapId != 138) {
							if (Config.isSafeMap(Config.mapId) && Char.autoGoShop && Char.autoBuyItem && Char.buyItemLevel <= 50 && player.freeSlots() > 1 && countItemsOfKind(Char.buyItemLevel) == 0) {
								Config.travel(0);
								ActionQueue.stopMoving();
							}
                        }
                        // Buying, selling, merging and storing run only in maps with a blacksmith
                        // or in clan maps.
                        if (Config.hasBlacksmith(Config.mapId) || Config.isClanMap(Config.mapId)) {
                            int bagItemKind = Char.buyItemLevel;
                            int itemCount = 0;
                            if (Char.autoBuyItem && player.freeSlots() > 1 && player.stage > 3) {
                                bagItemKind = Char.buyItemLevel;
                                // Buying needs auto buy, more than one free slot, a stage above 3,
                                // a level of 50 or less and none of the kind in the bag.
                                if (bagItemKind <= 50) {
                                    itemCount = countItemsOfKind(Char.buyItemLevel);
                                    // itemCount starts at 2 and drops to 1 when an effect of
                                    // template type 0 is active. It is used only when none of the
                                    // kind are in the bag.
                                    if (itemCount == 0) {
                                        itemCount = 2;
                                        for (int i = 0; i < player.effects.size(); ++i) {
                                            SkillCast cast = (SkillCast) player.effects.elementAt(i);
                                            if (cast.template.type == 0) {
                                                itemCount -= 1;
                                                break;
                                            }
                                        }
                                        GameState.getInstance().openPanel(4, 0, 0);
                                        // Level 50 maps to shop entry 7, and any other level to
                                        // level/10. For example, 30 gives entry 3.
                                        if (bagItemKind == 50) {
                                            PacketSender.getInstance().buyItem(9, 7, itemCount);
                                        } else {
                                            PacketSender.getInstance().buyItem(9, bagItemKind / 10, itemCount);
                                        }
                                        awaitPendingP();
                                    }
                                }
                            }
                            // In this map, with room and neither item 35 nor item 37 held, one
                            // item from shop entry 6 is bought.
                            if (Config.mapId == 138 && player.freeSlots() > 1 && !player.hasItem(35) && !player.hasItem(37)) {
                                GameState.getInstance().openPanel(4, 0, 0);
                                PacketSender.getInstance().buyItem(9, 6, 1);
                                awaitPendingP();
                            }
                            // Fewer than 10 free slots triggers selling, merging, storing and a
                            // bag refresh.
                            if (player.freeSlots() < 10) {
                                if (Char.autoEquip) {
                                    GameState.getInstance().openPanel(4, 0, 0);
                                    // Each sale sets actionType and selectedItem before the packet
                                    // is sent.
                                    for (int i = 0; i < player.items.length; ++i) {
                                        InventoryItem item;
                                        // shouldSellItem may block up to 5 s per item while item
                                        // info is fetched, so a full bag can stall this loop for a
                                        // while.
                                        if (shouldSellItem(item = player.items[i])) {
                                            GameState.actionType = 1;
                                            GameState.getInstance().selectedItem = item;
                                            PacketSender.getInstance().sellItem(item.index, 1);
                                        }
                                    }
                                }
                                // Merging needs craftStone on, a stage above 9, at least one free
                                // slot and some stone id with 4 or more copies.
                                if (Char.craftStone && player.stage > 9 && player.freeSlots() > 0 && hasMergeableGroup()) {
                                    boolean isClanMap = Config.isClanMap(Config.mapId);
                                    InventoryItem acorn = null;
                                    // In clan maps item 37 is preferred, then 35. If neither is
                                    // held, item 35 is bought and looked up again after 800 ms.
                                    // The item found is used with argument 5.
                                    if (isClanMap) {
                                        acorn = player.findItem(37);
                                        if (acorn == null) {
                                            acorn = player.findItem(35);
                                        }
                                        if (acorn == null) {
                                            GameState.getInstance().openPanel(4, 0, 0);
                                            PacketSender.getInstance().buyItem(9, 6, 1);
                                            awaitPendingP();
                                            Thread.sleep(800L);
                                            acorn = player.findItem(35);
                                        }
                                        if (acorn != null) {
                                            PacketSender.getInstance().useItem(acorn.index, 5);
                                            ActionQueue.stopMoving();
                                        }
                                    }
                                    if (Config.hasBlacksmith(Config.mapId)) {
                                        // The panel is opened and the loop waits up to 5 s for
                                        // wakePendingS before reading the bag.
                                        GameState.getInstance().openPanel(6, 1, 1);
                                        pendingWaitS = true;
                                        synchronized (lock) {
                                            try { lock.wait(5000L); } catch (InterruptedException e) { }
                                        }
                                        Vector group = new Vector();
                                        for (int kind = 0; kind < Char.stoneLevel - 1; ++kind) {
                                            // group is refilled for each stone id with all bag
                                            // items of that template id.
                                            group.removeAllElements();
                                            for (int i = 0; i < player.items.length; ++i) {
                                                if (player.items[i] != null && player.items[i].template.id == kind) {
                                                    group.addElement(player.items[i]);
                                                }
                                            }
                                            while (group.size() >= 4) {
                                                // merge 4 or 16 stones at once, as far as the yen and the group size allow
                                                int mergeCount = 1;
                                                int targetKind = kind;
                                                while (targetKind < Char.stoneLevel - 1) {
                                                    int mergeCost = GameState.mergeCosts[targetKind];
                                                    if (mergeCost > player.yen) break;
                                                    mergeCount <<= 2;
                                                    if (mergeCount > group.size()) { mergeCount >>= 2; break; }
                                                    if (mergeCount >= 16) { mergeCount = 16; break; }
                                                    targetKind++;
                                                }
                                                if (mergeCount == 1) break;
                                                // A fresh 24-slot array is filled from the front of
                                                // the group. Each chosen item is cleared from the
                                                // local bag.
                                                GameState.mergeItems = new InventoryItem[24];
                                                for (int i = 0; i < mergeCount; ++i) {
                                                    InventoryItem item = (InventoryItem) group.elementAt(0);
                                                    GameState.mergeItems[i] = item;
                                                    player.items[item.index] = null;
                                                    group.removeElementAt(0);
                                                }
                                                PacketSender.getInstance().mergeItems(GameState.mergeItems);
                                                // Waits up to 2 s for wakeSkillWait. Whatever
                                                // mergeItems[0] then holds is put back into the bag
                                                // at its own index.
                                                skillWaitPending = true;
                                                synchronized (lock) {
                                                    try { lock.wait(2000L); } catch (InterruptedException e) { }
                                                }
                                                if (GameState.mergeItems[0] != null) {
                                                    player.items[GameState.mergeItems[0].index] = GameState.mergeItems[0];
                                                }
                                            }
                                        }
                                        idleHook();
                                    }
                                    // When no box is loaded, it asks for one and waits up to 5 s.
                                    if (Char.getInstance().box == null) {
                                        PacketSender.getInstance().openBox(4);
                                        awaitTimedU();
                                    }
                                    GameState.getInstance().openPanel(5, 0, 0);
                                    // At most sellCount items are stored. Only stones of the top
                                    // id, stoneLevel-1, are stored.
                                    int storageLeft = player.sellCount();
                                    for (int i = 0; i < player.items.length; ++i) {
                                        InventoryItem item = player.items[i];
                                        if (item != null && item.template.id == Char.stoneLevel - 1 && storageLeft > 0) {
                                            PacketSender.getInstance().storeItem(item.index);
                                            storageLeft--;
                                        }
                                    }
                                    if (isClanMap) {
                                        currentTask.reset();
                                    }
                                }
                                // Every trip through this block ends with a bag refresh, resumed
                                // actions and a wait of up to 5 s.
                                PacketSender.getInstance().refreshBag();
                                ActionQueue.getInstance().resume();
                                awaitTimedU();
                            }
                        }
                    }
                    if (farming) {
                        // best starts at 100, so only items closer than 100 are taken. Among equal
                        // distances the earlier item wins, and at most one item is picked per
                        // pass.
                        int best = 100;
                        MonsterEntry bestMobj = null;
                        for (int i = 0; i < GameState.groundItems.size(); ++i) {
                            MonsterEntry mobj = (MonsterEntry) GameState.groundItems.elementAt(i);
                            int dist = MathUtil.distance(player.x, player.y, mobj.x, mobj.y);
                            // An item qualifies by the pick rules or, for class id 1, by item id
                            // 218. It also needs more than two free slots, or to be money of type
                            // 19, or to be stackable and already held.
                            if ((best == -1 || dist < best) && 
                                (shouldPickItem(mobj.item) || (player.classInfo.id == 1 && mobj.item.id == 218)) && 
                                (player.freeSlots() > 2 || mobj.item.type == 19 || (mobj.item.stackable && player.hasItem(mobj.item.id)))) {
                                bestMobj = mobj;
                                best = dist;
                            }
                        }
                        if (bestMobj != null) {
                            PacketSender.getInstance().pickItem(bestMobj.id);
                            // Short pause after a pick request before the loop continues.
                            Thread.sleep(50L);
                        }
                    }
                    // With targets configured and no party, a party is created, and this repeats
                    // every pass until one exists.
                    if (targetNames.size() != 0 && GameState.party.size() == 0 && autoEnabled) {
                        PacketSender.getInstance().createParty();
                    }
                    // Invites are sent only when this character leads the party, the party is
                    // smaller than the targets plus one, and 15 s have passed. Each invite sleeps
                    // 2 s, and the timer restarts only when an invite was sent.
                    if (autoEnabled && targetNames.size() != 0 && GameState.party.size() > 0 && 
                        GameState.party.size() < targetNames.size() + 1 && 
                        ((GroupMember) GameState.party.firstElement()).id == Char.getInstance().charId && 
                        System.currentTimeMillis() - lastCheckTime >= 15000L) {
                        for (int i = 0; i < targetNames.size(); ++i) {
                            String name = (String) targetNames.elementAt(i);
                            if (isNotGroupMember(name)) {
                                PacketSender.getInstance().inviteParty(name);
                                SleepTask.Sleep(2000L);
                                lastCheckTime = System.currentTimeMillis();
                            }
                        }
                    }
                    if (stopAtLevelPercent) {
                        // Integer percent of the current level. For example, exp 4900 of 5000
                        // gives 98, which stops the bot. Stopping clears the task and tells the
                        // UI.
                        long expPercent = player.exp * 100L / GameState.expTable[player.level];
                        if (expPercent >= 98L) {
                            resetWaits();
                            currentTask = null;
                            UiController.getInstance().onAutoStopped();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in a pass is printed and skipped, so the suspension check and
                    // pacing still run.
                    ex.printStackTrace();
                }
                if (Char.getInstance().suspended) {
                    // Waits with no timeout until wakePendingT or resetWaits notifies. The check
                    // inside the lock skips the wait if suspension already ended.
                    pendingWaitT = true;
                    synchronized (lock) {
                        try { if (Char.getInstance().suspended) lock.wait(); } catch (InterruptedException e) { }
                    }
                }
                long elapsed = System.currentTimeMillis() - loopStartMillis;
                // Pads each pass to 100 ms. A pass of 30 ms sleeps 70, and one of 100 ms or more
                // does not sleep. An interrupt here leaves run through the outer catch.
                Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Joins the values with single spaces and no trailing space. For example, {1, -1, 3} gives "1
     * -1 3", and an empty array gives "".
     */
    public static String joinStatValues() {
        String result = "";
        for (int i = 0; i < statValues.length; ++i) {
            int val = statValues[i];
            if (i == statValues.length - 1) {
                result = result + String.valueOf(val);
            } else {
                result = result + String.valueOf(val) + " ";
            }
        }
        return result;
    }
    
    /**
     * Splits at each single space. Parts that do not parse become -1, so "5 x 7" gives {5, -1, 7}
     * and "" gives {-1}.
     */
    public static void parseStatValues(String text) {
        String[] parts = splitString(text, " ");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            try {
                values[i] = Integer.parseInt(parts[i]);
            } catch (Exception ex) {
                values[i] = -1;
            }
        }
        statValues = values;
    }
    
    /**
     * An id already present is ignored. Otherwise the first negative slot is reused.
     */
    public static void addKeptItem(short itemId) {
        for (int i = 0; i < keptItems.length; ++i) {
            short existing = keptItems[i];
            if (existing == itemId) return;
        }
        int freeSlot = -1;
        for (int i = 0; i < keptItems.length; ++i) {
            if (keptItems[i] < 0) {
                freeSlot = i;
                break;
            }
        }
        // When no slot is free, the array grows by 10 slots set to -1 and the id goes into the
        // first new slot. For example, a full array of 30 grows to 40 and the id lands at index
        // 30.
        if (freeSlot == -1) {
            freeSlot = keptItems.length;
            short[] newArr = new short[keptItems.length + 10];
            System.arraycopy(keptItems, 0, newArr, 0, keptItems.length);
            for (int i = keptItems.length; i < newArr.length; ++i) {
                newArr[i] = -1;
            }
            keptItems = newArr;
        }
        keptItems[freeSlot] = itemId;
    }
    
    /**
     * Every matching slot becomes -1. The array is never shrunk.
     */
    public static void removeKeptItem(short itemId) {
        for (int i = 0; i < keptItems.length; ++i) {
            if (keptItems[i] == itemId) {
                keptItems[i] = -1;
            }
        }
    }
    
    /**
     * Moves each positive id into the first -1 slot at or before it. For example, {-1, 5, -1, 7}
     * becomes {5, -1, -1, 7} and then {5, 7, -1, -1}.
     */
    public static void compactKeptItems() {
        for (int i = 0; i < keptItems.length; ++i) {
            if (keptItems[i] > 0) {
                for (int j = 0; j <= i; ++j) {
                    if (keptItems[j] == -1) {
                        keptItems[j] = keptItems[i];
                        keptItems[i] = -1;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Any single rule returning true is enough. Ids listed in keptItems are picked up.
     */
    public static boolean shouldPickItem(GroundItem item) {
        if (Char.pickMoney && item.type == 19) return true;
        if (Char.pickPotions && (item.type == 16 || item.type == 17) && item.level >= Char.potionMinLevel) return true;
        // For example, stoneMinId 5 accepts stone ids 4 and above.
        if (Char.pickStones && item.type == 26 && item.id >= Char.stoneMinId - 1) return true;
        if (Char.autoEquip && item.isEquipment() && item.level >= Char.equipMinLevel) return true;
        if (Char.pickSpecial && item.isSpecial()) return true;
        if (Char.pickEvent && item.type == 27) {
            // Event items are recognised by name prefix, in two capitalisations.
            if (item.name.startsWith("Vật phẩm sự kiện") || item.name.startsWith("Vật phẩm Sự kiện")) {
                return true;
            }
        }
        // Only positive entries are compared, so -1 free slots never match.
        for (int i = 0; i < keptItems.length; ++i) {
            if (keptItems[i] > 0 && item.id == keptItems[i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Null, upgraded items and template types 10 or higher are kept, except types 29 to 32.
     */
    public static boolean shouldSellItem(InventoryItem item) {
        if (item == null) return false;
        if (item.upgrade > 0) return false;
        if (item.template.type >= 10 && (item.template.type < 29 || item.template.type > 32)) return false;
        // Item info not loaded yet is requested, and the item is kept if no answer comes within 5
        // s or it carries no options.
        if (item.infoTime == 0L) {
            PacketSender.getInstance().requestItemInfo(item.containerType, item.index);
            if (!awaitTimedU() || item.options == null) return false;
        }
        // Option 85 always keeps the item. For types 29 to 32, only grade 0 is sold, and grade 5
        // is always sold.
        if (item.hasOption(85)) return false;
        if (item.template.type >= 29 && item.template.type <= 32) {
            return item.grade == 0;
        }
        if (item.grade == 5) return true;
        // The first option that is null or not of option type 2 means sell.
        for (int i = 0; i < item.options.size(); ++i) {
            ItemAttribute attr = (ItemAttribute) item.options.elementAt(i);
            if (attr == null || attr.option.type != 2) {
                return true;
            }
            // For template type 1 the first option decides. With options 0 and 1 the item is sold
            // only if it has neither 8 nor 9; otherwise it is sold.
            if (item.template.type == 1) {
                if (item.hasOption(0) && item.hasOption(1)) {
                    return !item.hasOption(8) && !item.hasOption(9);
                }
                return true;
            }
        }
        // After the loop, the item is kept only with both options 6 and 7, and type 8 also needs
        // option 16.
        if (!item.hasOption(6) || !item.hasOption(7)) return true;
        if (item.template.type == 8 && !item.hasOption(16)) return true;
        return false;
    }
    
    /**
     * Without item 37 or 35, it opens the NPC menu. If NPC 13 is within 200 on both axes, the
     * character first moves 200 to its side: left when npc.x is above 200, else right. Holding
     * either item instead moves the character to spawnY and pauses 100 ms.
     */
    public static void approachNpc() {
        Char p = Char.getInstance();
        if (!p.hasItem(37) && !p.hasItem(35)) {
            Char npc = GameState.findNpc(13);
            if (npc != null && Math.abs(npc.x - p.x) <= 200 && Math.abs(npc.y - p.y) <= 200) {
                int destX = npc.x > 200 ? npc.x - 200 : npc.x + 200;
                p.moveTo(destX, npc.y);
            }
            PacketSender.getInstance().openNpcMenu();
        } else {
            p.moveTo(p.x, Config.spawnY);
            sleepQuietly(100L);
        }
    }
    
    /**
     * Leading non-digits form the lowercased command and the digits after them form the number;
     * anything later is ignored. For example, "GM12x" gives "gm" and 12. Digits too long for an
     * int leave the number at 0. Returns true when a command matched.
     */
    public final boolean handleChatCommand(String command) throws InterruptedException {
        int number = 0;
        StringBuffer letters = new StringBuffer();
        StringBuffer digits = new StringBuffer();
        int pos = 0;
        char ch;
        while (pos < command.length() && ((ch = command.charAt(pos)) < '0' || ch > '9')) {
            letters.append(ch);
            pos++;
        }
        while (pos < command.length()) {
            ch = command.charAt(pos);
            if (ch < '0' || ch > '9') break;
            digits.append(ch);
            pos++;
        }
        command = letters.toString().toLowerCase();
        String numStr = digits.toString();
        if (numStr.length() > 0) {
            try { number = Integer.parseInt(numStr); } catch (Exception e) { }
        }
        if (command.equals("gm")) {
            // An out-of-range map number is ignored, but the command still counts as handled.
            if (number < Config.mapNames.length && number >= 0) {
                GameState.log("Go to: " + Config.mapNames[number]);
                Config.goToMap(number);
            }
            return true;
        } else if (command.equals("u")) {
            // A missing number defaults to 50, so "u" moves the character 50 up by decreasing y.
            if (number == 0) number = 50;
            GameState.log("Khinh không " + number);
            Char p = Char.getInstance();
            p.moveTo(p.x, p.y - number);
            return true;
        } else if (command.equals("d")) {
            // Same default of 50, moving down by increasing y.
            if (number == 0) number = 50;
            GameState.log("Độn thổ " + number);
            Char p = Char.getInstance();
            p.moveTo(p.x, p.y + number);
            return true;
        } else if (command.equals("a")) {
            // The logged count is the index the new point will take.
            GameState.log("Thêm vị trí " + stepX.size());
            stepX.addElement(new Integer(Char.getInstance().x));
            stepY.addElement(new Integer(Char.getInstance().y));
            return true;
        } else if (command.equals("nda")) {
            GameState.log("Nhặt VP");
            // Queues the route move in the current map and turns on stone picking from id 4 with a
            // range of 200.
            queueAltMove(-1, Config.mapId);
            Char.stoneMinId = 5;
            auto = true;
            Char.pickStones = true;
            farming = true;
            pickingUp = true;
            Char.autoPickAll = true;
            SettingsFlags.manual = false;
            autoRange = 200;
            return true;
        } else if (command.equals("da")) {
            // "da" or "da0" toggles stone crafting. "da2" and above switch it on at that level.
            // "da1" matches nothing and returns false.
            if (number == 0) {
                Char.craftStone = !Char.craftStone;
                MessageLog.show(Char.craftStone ? "Đang luyện đá " + Char.stoneLevel + ". Bật" : " Tắt luyện đá!");
                Char.saveSettings();
                return true;
            } else if (number >= 2) {
                Char.craftStone = true;
                Char.stoneLevel = number;
                MessageLog.show("Bật luyện đá " + number);
                Char.saveSettings();
                return true;
            }
        }
        if (command.equals("auto")) {
            // Auto starts only when stone crafting is set up. Route A is appended to the existing
            // points, not replacing them, and the move goes to map 55.
            if (!auto) {
                if (auto) {
                    MessageLog.show("Bạn đang auto rồi đấy");
                } else if (!Char.craftStone) {
                    MessageLog.show("Bạn chưa cài luyện đá");
                } else {
                    auto = true;
                    Char.stoneMinId = 5;
                    Char.pickStones = true;
                    Char.anyZone = false;
                    Char.followMode = false;
                    Char.autoPickAll = true;
                    farming = true;
                    pickingUp = true;
                    SettingsFlags.manual = false;
                    autoStep = 1;
                    loadRouteA();
                    autoRange = 200;
                    banda5.active = true;
                    instance.queueAltMove(-1, 55);
                    GameState.log("Bật auto");
                }
            } else {
                MessageLog.show("Bạn đang bật auto");
            }
            return true;
        } else if (command.equals("p")) {
            // Acts only when stone picking is on. It turns the auto flags off, clears the route
            // and empties the task stack.
            if (Char.pickStones) {
                Char.pickStones = false;
                auto = false;
                Char.anyZone = false;
                Char.followMode = false;
                Char.autoPickAll = false;
                farming = false;
                pickingUp = false;
                SettingsFlags.manual = true;
                Char.craftStone = false;
                stepX.removeAllElements();
                stepY.removeAllElements();
                autoRange = -1;
                banda5.active = false;
                resetWaits();
                currentTask = null;
                GameState.log("Tắt auto");
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Appends 33 points in three columns at x 310, 240 and 140. Each column runs 11 steps of 120
     * in y between 1368 and 168, alternating direction so the path snakes.
     */
    private void loadRouteA() {
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(1368));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(1248));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(1128));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(1008));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(888));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(768));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(648));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(528));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(408));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(288));
        stepX.addElement(new Integer(310));
        stepY.addElement(new Integer(168));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(168));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(288));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(408));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(528));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(648));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(768));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(888));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(1008));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(1128));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(1248));
        stepX.addElement(new Integer(240));
        stepY.addElement(new Integer(1368));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(1368));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(1248));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(1128));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(1008));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(888));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(768));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(648));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(528));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(408));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(288));
        stepX.addElement(new Integer(140));
        stepY.addElement(new Integer(168));
    }
    
    /**
     * Appends 14 points: outward along y 120 to 312 to x 1352, then back along y 264 to 312 to x
     * 177.
     */
    private void loadRouteB() {
        stepX.addElement(new Integer(162));
        stepY.addElement(new Integer(120));
        stepX.addElement(new Integer(247));
        stepY.addElement(new Integer(120));
        stepX.addElement(new Integer(363));
        stepY.addElement(new Integer(120));
        stepX.addElement(new Integer(513));
        stepY.addElement(new Integer(120));
        stepX.addElement(new Integer(898));
        stepY.addElement(new Integer(167));
        stepX.addElement(new Integer(1020));
        stepY.addElement(new Integer(216));
        stepX.addElement(new Integer(1352));
        stepY.addElement(new Integer(216));
        stepX.addElement(new Integer(1333));
        stepY.addElement(new Integer(312));
        stepX.addElement(new Integer(1052));
        stepY.addElement(new Integer(264));
        stepX.addElement(new Integer(865));
        stepY.addElement(new Integer(264));
        stepX.addElement(new Integer(712));
        stepY.addElement(new Integer(312));
        stepX.addElement(new Integer(460));
        stepY.addElement(new Integer(264));
        stepX.addElement(new Integer(320));
        stepY.addElement(new Integer(264));
        stepX.addElement(new Integer(177));
        stepY.addElement(new Integer(264));
    }
    
    /**
     * Records the message in the chat log under the target, then sends it as a private chat.
     */
    private static void sendChat(String target, String message) {
        new ChatService();
        ChatService.getInstance().addMessage(target, Char.getInstance().name, message);
        PacketSender.getInstance().sendPrivateChat(target, message);
    }
    
    public final void onChatCommand(String sender, String command) {
        Char player = Char.getInstance();
        // Reports yen, xu and luong. When a task runs, it also reports the yen gained since the
        // task started.
        if (command.toLowerCase().equals("xemxu")) {
            sendChat(sender, dichvu);
            sendChat(sender, "Yên: " + player.yen + " Xu: " + player.xu + " Lượng: " + player.luong);
            if (currentTask != null) {
                // For example, a gain of 7200 yen over 1800 s reports 14400 per hour. Zero
                // elapsed seconds give 0.
                int yenGain = Char.getInstance().yen - currentTask.startYen;
                int seconds = (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChat(sender, "Up " + yenGain + " trong " + formatDuration(seconds));
                sendChat(sender, "Trung bình 1h " + (seconds > 0 ? (long) yenGain * 3600 / seconds : 0L));
            }
        } else if (command.toLowerCase().equals("xemlv")) {
            // The level percent is kept in hundredths. For example, exp 1234 of 10000 gives 1234,
            // shown as "12.34". A remainder of 5 is padded to "05". When expDown is positive it is
            // used instead and marked with "-".
            long expTotal = Char.getInstance().expDown > 0L ? Char.getInstance().expDown : Char.getInstance().exp;
            long subPercent = expTotal * 10000L / GameState.expTable[Char.getInstance().level];
            long remainder = subPercent % 100L;
            sendChat(sender, dichvu);
            sendChat(sender, "LV: " + player.level + " + " + (Char.getInstance().expDown > 0L ? "-" : "") + (subPercent / 100L) + "." + (remainder < 10L ? "0" + remainder : String.valueOf(remainder)) + "%");
            if (currentTask != null) {
                long expGain = Char.getInstance().totalExp - currentTask.startExp;
                // Percent of the current level's exp gained since the task started, as a float.
                float expPercent = expGain * 10000.0F / GameState.expTable[Char.getInstance().level] / 100.0F;
                int seconds = (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChat(sender, "Up " + expGain + "-" + expPercent + "% trong " + formatDuration(seconds));
                // Zero elapsed seconds give 0.
                sendChat(sender, "Trung bình 1h " + (seconds > 0 ? expPercent / (float)seconds * 3600.0F : 0.0F) + "%");
            }
        } else if (command.toLowerCase().equals("mapup")) {
            // Reports position, map name and zone only while a task runs.
            if (currentTask != null) {
                sendChat(sender, dichvu);
                sendChat(sender, "Tọa độ: " + Char.getInstance().x + "-" + Char.getInstance().y + " map: " + Config.mapNames[Config.mapId] + " khu: " + Config.zone);
            }
        } else if (command.equals(CommandConstants.stopCommand)) {
            // Stops the bot just as reaching 98 percent does.
            resetWaits();
            currentTask = null;
            UiController.getInstance().onAutoStopped();
        }
    }
    
    // splits s at every occurrence of separator, keeping empty parts
    private static String[] splitString(String s, String separator) {
        // separator must not be empty: an empty separator never advances the search. For example,
        // "a  b" with " " gives {"a", "", "b"}, and "" gives {""}.
        int count = 0;
        int separatorLength = separator.length();
        int i = s.indexOf(separator, 0);
        while (i != -1) {
            i += separatorLength;
            i = s.indexOf(separator, i);
            count++;
        }
        String[] results = new String[count + 1];
        i = s.indexOf(separator);
        int j = 0;
        int part = 0;
        while (i != -1) {
            results[part] = s.substring(j, i);
            j = i + separatorLength;
            i = s.indexOf(separator, j);
            part++;
        }
        results[part] = s.substring(j, s.length());
        return results;
    }
    
    public final void onRemoteCommand(String sender, String command) {
        // Accepted only with remote control on, from the configured target, and only when this
        // character is not the target itself.
        if (!Char.remoteControl || targetName == null || !sender.equals(targetName) || Char.getInstance().name.equals(targetName)) return;
        String[] parts = splitString(command, " ");
        try {
            // "tsa map zone" moves to the map with no target. While feeding, it only redirects the
            // feed map and zone.
            if (parts[0].equals("tsa")) {
                if (currentTask == feedTask) {
                    feedTask.mapId = Integer.parseInt(parts[1]);
                    feedTask.zoneId = Integer.parseInt(parts[2]);
                } else {
                    moveTask.setTarget(-1, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    moveTask.remote = true;
                    pushTask(moveTask);
                }
            } else if (parts[0].equals("ts")) {
                if (currentTask == feedTask) {
                    feedTask.mapId = Integer.parseInt(parts[1]);
                    feedTask.zoneId = Integer.parseInt(parts[2]);
                } else {
                    moveTask.setTarget(Integer.parseInt(parts[3]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    moveTask.remote = true;
                    pushTask(moveTask);
                }
            } else if (parts[0].equals("att")) {
                if (currentTask == feedTask) {
                    feedTask.mapId = Integer.parseInt(parts[1]);
                    feedTask.zoneId = Integer.parseInt(parts[2]);
                } else {
                    int skillGroup = Integer.parseInt(parts[1]);
                    int skillId = Integer.parseInt(parts[3]);
                    Char.getInstance();
                    ItemTemplate skill = Char.getEquipped(1);
                    // When the skill in slot 1 has the given id, the group task is prepared
                    // without arguments.
                    if (skill != null && skill.id == skillGroup) {
                        groupTask.prepare();
                    } else {
                        groupTask.prepare(skillGroup, skillId);
                    }
                    groupTask.zoneId = Integer.parseInt(parts[2]);
                    groupTask.remote = true;
                    pushTask(groupTask);
                }
            } else if (currentTask != null && currentTask.remote) {
                if (parts[0].equals("map")) {
                    currentTask.mapId = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("khu")) {
                    currentTask.zoneId = Integer.parseInt(parts[1]);
                } else if (currentTask instanceof GroupTask) {
                    if (parts[0].equals("waitGr")) {
                        GroupTask.waitingGroup = true;
                    } else if (parts[0].equals("notifyGr")) {
                        GroupTask.waitingGroup = false;
                    }
                }
            }
        } catch (Exception e) {
            // Missing parts or non-numeric values end up here and are only printed.
            e.printStackTrace();
        }
    }
    
    /**
     * Each unit carries over once it reaches its limit. For example, 60 gives "01:00", 125 gives
     * "02:05", 3725 gives "1h2'", and 90061 gives "1d1h".
     */
    public static String formatDuration(int seconds) {
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        int hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        int days = 0;
        if (hours >= 24) {
            days = hours / 24;
            hours = hours % 24;
        }
        String result = "";
        // With days, minutes and seconds are dropped. With hours, seconds are dropped and minutes
        // are not padded, so 3605 gives "1h0'".
        if (days > 0) {
            result = result + days;
            result += "d";
            result += hours + "h";
        } else if (hours > 0) {
            result = result + hours;
            result += "h";
            result += minutes + "'";
        } else {
            if (minutes > 9) {
                result = result + minutes;
            } else {
                result += "0" + minutes;
            }
            result += ":";
            if (seconds > 9) {
                result = result + seconds;
            } else {
                result += "0" + seconds;
            }
        }
        return result;
    }

    /**
     * Restores every default and fills all 30 kept-item slots with -1 so they read as free.
     */
    public static void initStatics() {
        instance = new AutoBot();
        running = false;
        moveTask = new MoveTask();
        altMoveTask = new SleepTask();
        pickTask = new PickTask();
        groupTask = new GroupTask();
        idleTask = new IdleTask();
        feedTask = new FeedTask();
        needsRefresh = false;
        skillWaitPending = false;
        paused = false;
        pendingWaitF = false;
        pendingWaitO = false;
        pendingWaitP = false;
        pendingWaitQ = false;
        pendingWaitR = false;
        pendingWaitS = false;
        pendingWaitT = false;
        pendingWaitU = false;
        pendingWaitV = false;
        pendingWaitW = false;
        pendingReset = false;
        lock = new Object();
        autoEnabled = false;
        targetName = null;
        targetNames = new ObjectList();
        keptItems = new short[30];
        autoRange = -1;
        autoStep = -1;
        lastRegion = -1;
        lastZone = -1;
        farming = false;
        pickingUp = false;
        stepX = new ObjectList();
        stepY = new ObjectList();
        inactive = false;
        statValues = new int[0];
        stopAtLevelPercent = false;
        threshold = 40;
        verbose = false;
        retryLimit = 5;
        debugMode = false;
        stopWhenDone = false;
        maxFarm = 100;
        skipMode = false;
        hpThreshold = 100;
        safeMode = false;
        recheck = false;
        mpThreshold = 100;
        auto = false;
        // The text sent first in every chat report, built from a fixed byte array.
        dichvu = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});
        // Marks all 30 slots free, since addKeptItem and shouldPickItem treat negative entries as
        // empty.
        for (int i = 0; i < keptItems.length; ++i) {
            keptItems[i] = -1;
        }
    }

    /**
     * Nulls the lock, the lists and the tasks. Any wait, wake, loop pass or command after this
     * throws until initStatics runs again.
     */
    public static void clearStatics() {
        instance = null;
        running = false;
        thread = null;
        currentTask = null;
        owner = null;
        sessionHandle = null;
        moveTask = null;
        altMoveTask = null;
        pickTask = null;
        groupTask = null;
        idleTask = null;
        feedTask = null;
        needsRefresh = false;
        skillWaitPending = false;
        paused = false;
        pendingWaitF = false;
        pendingWaitO = false;
        pendingWaitP = false;
        pendingWaitQ = false;
        pendingWaitR = false;
        pendingWaitS = false;
        pendingWaitT = false;
        pendingWaitU = false;
        pendingWaitV = false;
        pendingWaitW = false;
        pendingReset = false;
        lock = null;
        savedSkillLevel = 0;
        autoEnabled = false;
        targetName = null;
        targetNames = null;
        keptItems = null;
        autoRange = 0;
        autoStep = 0;
        lastRegion = 0;
        lastZone = 0;
        farming = false;
        pickingUp = false;
        pendingCount = 0;
        stepX = null;
        stepY = null;
        inactive = false;
        tickCount = 0;
        statValues = null;
        stopAtLevelPercent = false;
        threshold = 0;
        verbose = false;
        retryLimit = 0;
        debugMode = false;
        skipMode = false;
        stopWhenDone = false;
        maxFarm = 0;
        safeMode = false;
        hpThreshold = 0;
        recheck = false;
        mpThreshold = 0;
        auto = false;
        dichvu = null;
    }

    static {
        // Runs when the class is first loaded, so the defaults are set before any static member is
        // used.
        Static.regClass(33);
        initStatics();
    }
}
