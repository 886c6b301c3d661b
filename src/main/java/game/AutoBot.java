/*
 * Runs a background loop that, about every 100 ms, updates the current action task. Around that
 * update it spends skill and potential points, restocks and sells in villages and towns, combines
 * and stores stones, picks up ground items, forms the party and checks an experience stop
 * condition. Tasks sit in a singly linked stack built through each task's next field: the schedule
 * methods reconfigure one of several preallocated task objects and push it, and popTask restores
 * the one beneath. Blocking waits share one monitor; each wait raises its own flag so the matching
 * resume call notifies only while that wait is pending, and resetWaitFlags wakes every waiter and
 * lowers every flag. Chat and whisper handlers parse text commands that change settings, push
 * tasks or send status reports, and cinitclone builds all the static state that clears later
 * drops.
 */
package game;

import java.util.Vector;

public final class AutoBot implements Runnable {

    /**
     * The single bot object created by cinitclone; the "auto" chat command schedules its move
     * through this reference.
     */
    public static AutoBot instance;
    /**
     * Loop condition of run; start spawns a thread only while this is false, and stop lowers it so
     * the loop ends after the current tick.
     */
    private static boolean running;
    private static Thread thread;
    /**
     * Top of the task stack. Null means nothing to run, so each tick skips the whole task block
     * and goes straight to pickup, party and pacing.
     */
    public static ActionTask currentTask;

    public static Connection connection;
    public static Session session;

    /**
     * Task objects are created once and reused: scheduling calls setTarget or prepare on the
     * shared instance and pushes that same object, rather than building a new task each time.
     */
    private static MoveTask moveTask;
    private static AltMoveTask altMoveTask;
    public static CombatTask combatTask;
    private static WaitTask waitTask;
    private static IdleTask idleTask;
    private static DangerTask dangerTask;

    /**
     * Consumed by run: when autoReturn is on, run lowers it and restarts the current task unless
     * the map is a field map.
     */
    public static boolean useRequested;
    /**
     * Raised by run while it waits for a combine result, so wakeItemWait notifies only during that
     * wait.
     */
    private static boolean itemWaitFlag;
    public static boolean paused;

    /**
     * Each of these flags marks one kind of wait on lock as pending; its resume method notifies
     * only while the flag is up, so a resume with no matching wait pending does nothing.
     */
    public static boolean flagFWait;
    private static boolean flagOWait;
    private static boolean flagPWait;
    private static boolean flagQWait;
    private static boolean flagRWait;
    private static boolean flagSWait;
    private static boolean flagTWait;
    private static boolean flagUWait;
    private static boolean flagVWait;
    private static boolean flagWWait;
    private static boolean flagXWait;

    /**
     * The one monitor that every wait and notify in this class uses; each wait releases it, so
     * waits on different flags can still be woken by the same notifyAll.
     */
    private static Object lock;
    /**
     * Skill level recorded by waitForLevelGain just before it waits, so the level read after the
     * wait can be compared with it.
     */
    private static int levelSnapshot;

    /**
     * Per-instance time of the last party invite, which spaces invite rounds at least 15 seconds
     * apart.
     */
    private long lastPartyInviteTime;
    private static boolean autoPartyEnabled;

    /**
     * Name of the leader being followed. When null, waitUntilReady returns at once and
     * isTargetActive is false; onWhisperCommand obeys only whispers from this name.
     */
    public static String targetName;
    /**
     * Names expected in the party; they are matched by exact string equality against the names in
     * GameScreen.party.
     */
    public static IntList partyList;
    /**
     * Table of item template ids to pick up, where -1 marks a free slot; it starts with 30 free
     * slots and grows by 10 when full.
     */
    public static short[] wantedItemIds;

    public static int targetLevelA;
    public static int targetLevelB;
    public static int targetLevelC;
    public static int targetLevelD;
    public static boolean autoMode;
    public static boolean autoFlag;
    public static int pendingCount;
    /**
     * Parallel waypoint lists: every append adds to both lists together, so index i of pathX and
     * index i of pathY form one point.
     */
    public static IntList pathX;
    public static IntList pathY;
    public static boolean pathFlag;
    public static int pathIndex;
    /**
     * Numbers parsed from a space-separated string by parseStatValues, where an unparseable part
     * is stored as -1.
     */
    public static int[] statValues;
    public static boolean stopAtPercent;
    public static int levelLimit;
    public static boolean stopFlag;
    public static int retryLimit;
    public static boolean stuckFlag;

    public static boolean flagA;
    public static boolean flagB;
    public static int delayLimit;
    public static boolean flagD;
    public static int expLimit;
    public static boolean flagF;
    public static int gainLimit;

    public static boolean auto;
    /**
     * Sent as the first message of each chat report in onChatCommand; cinitclone builds it from a
     * byte array.
     */
    public static String dichvu;

    // --- Signal helpers ---

    public static void wakeItemWait() {
        if (itemWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
            }
            itemWaitFlag = false;
        }
    }

    /**
     * Raises the flag before waiting so resumeF can cut the 2 second wait short. The caller cannot
     * tell a notify, an interrupt or a timeout apart, and a timeout leaves the flag up until
     * resumeF or resetWaitFlags lowers it.
     */
    public static void pauseF() {
        flagFWait = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Notifies only while pauseF's flag is up; the flag is lowered after the notify, outside the
     * monitor.
     */
    public static void resumeF() {
        if (flagFWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagFWait = false;
        }
    }

    /**
     * Same wait pattern as pauseF, paired with resumeO, with a 2 second limit.
     */
    public static void pauseO() {
        flagOWait = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static void resumeO() {
        if (flagOWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagOWait = false;
        }
    }

    /**
     * Used by run after every shop purchase, so a buy request is followed by up to 2 seconds of
     * waiting for resumeP.
     */
    private static void pauseP() {
        flagPWait = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Ends a pauseP wait early; does nothing if no purchase wait is pending.
     */
    public static void resumeP() {
        if (flagPWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagPWait = false;
        }
    }

    /**
     * Wakes run from its untimed wait while the character is suspended; run raises flagTWait just
     * before that wait.
     */
    public static void resumeT() {
        if (flagTWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagTWait = false;
        }
    }

    /**
     * Same wait pattern as pauseF, paired with resumeQ, with a 2 second limit.
     */
    public static void pauseQ() {
        flagQWait = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static void resumeQ() {
        if (flagQWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagQWait = false;
        }
    }

    /**
     * Has no body; run calls it after the stone combining loop and the call has no effect.
     */
    public static void idleJ() {
    }

    public static void resumeS() {
        if (flagSWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagSWait = false;
        }
    }

    /**
     * Returns true when woken before 5 seconds pass and false when the full 5 seconds run out; for
     * example a resumeU after 1200 ms gives true. An interrupt also ends the wait and counts as
     * early. The flag is tested inside the monitor, so if resumeU has already lowered it the wait
     * is skipped and true comes back at once.
     */
    private static boolean waitForTimeout() {
        flagUWait = true;
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            try {
                if (flagUWait) {
                    lock.wait(5000L);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - startTime < 5000L;
    }

    /**
     * Unlike the other resume methods, this one lowers the flag inside the monitor, which is what
     * lets waitForTimeout skip its wait when the wake arrives before the waiter takes the lock.
     */
    public static void resumeU() {
        if (flagUWait) {
            synchronized (lock) {
                flagUWait = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Needs ActionTask.skill to be non-null, which run checks before calling. Returns true only if
     * the skill level is higher after the wait than before it, whether or not resumeV woke the
     * wait; a raise that arrives after the 3 seconds gives false.
     */
    private static boolean waitForLevelGain() {
        levelSnapshot = ActionTask.skill.level;
        flagVWait = true;
        synchronized (lock) {
            try {
                lock.wait(3000L);
            } catch (InterruptedException ignored) {
            }
        }
        return ActionTask.skill.level > levelSnapshot;
    }

    /**
     * Ends waitForLevelGain's wait early; the result still depends only on the level comparison.
     */
    public static void resumeV() {
        if (flagVWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagVWait = false;
        }
    }

    /**
     * Ends run's 3 second wait after it adds potential points, so the next tick can see the
     * updated point count sooner.
     */
    public static void resumeW() {
        if (flagWWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flagWWait = false;
        }
    }

    public static void idleO() {
    }

    // --- Party helpers ---

    public static boolean isPartyGathered() {
        // An empty party never counts as gathered.
        if (GameScreen.party.size() == 0) {
            return false;
        }
        for (int i = 0; i < partyList.size(); i++) {
            String partyMember = (String) partyList.elementAt(i);
            int j = 0;
            while (j < GameScreen.party.size()) {
                PartyMember entry = (PartyMember) GameScreen.party.elementAt(j);
                if (!entry.name.equals(partyMember)) {
                    j++;
                    continue;
                }
                // Only the first party entry with a matching name is checked; break then moves on
                // to the next expected name.
                if (entry.character == null || MathUtil.distance(entry.character.x, entry.character.y, GameCharacter.getSelf().x, GameCharacter.getSelf().y) >= 100) {
                    return false;
                }
                break;
            }
            // The inner loop reached the end without finding the name, so an expected member is
            // missing.
            if (j == GameScreen.party.size()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks party slots 1 through size-1 and skips slot 0, which run treats as the party head.
     * With party [self, B, C], "C" gives false and "D" gives true. A party of one gives true, and
     * any size other than 1 to 6, including 0, gives false.
     */
    public static boolean isNotInPartySlots(String playerName) {
        if (GameScreen.party.size() == 1) {
            return true;
        }
        if (GameScreen.party.size() == 2) {
            return !((PartyMember) GameScreen.party.elementAt(1)).name.equals(playerName);
        }
        if (GameScreen.party.size() == 3) {
            PartyMember p1 = (PartyMember) GameScreen.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameScreen.party.elementAt(2);
            return !p1.name.equals(playerName) && !p2.name.equals(playerName);
        }
        if (GameScreen.party.size() == 4) {
            PartyMember p1 = (PartyMember) GameScreen.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameScreen.party.elementAt(2);
            PartyMember p3 = (PartyMember) GameScreen.party.elementAt(3);
            return !p1.name.equals(playerName) && !p2.name.equals(playerName) && !p3.name.equals(playerName);
        }
        if (GameScreen.party.size() == 5) {
            PartyMember p1 = (PartyMember) GameScreen.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameScreen.party.elementAt(2);
            PartyMember p3 = (PartyMember) GameScreen.party.elementAt(3);
            PartyMember p4 = (PartyMember) GameScreen.party.elementAt(4);
            return !p1.name.equals(playerName) && !p2.name.equals(playerName) && !p3.name.equals(playerName) && !p4.name.equals(playerName);
        }
        if (GameScreen.party.size() == 6) {
            PartyMember p1 = (PartyMember) GameScreen.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameScreen.party.elementAt(2);
            PartyMember p3 = (PartyMember) GameScreen.party.elementAt(3);
            PartyMember p4 = (PartyMember) GameScreen.party.elementAt(4);
            PartyMember p5 = (PartyMember) GameScreen.party.elementAt(5);
            return !p1.name.equals(playerName) && !p2.name.equals(playerName) && !p3.name.equals(playerName) && !p4.name.equals(playerName) && !p5.name.equals(playerName);
        }
        return false;
    }

    /**
     * Polls every 2 seconds until the party check passes or HP drops to 0 or below; with no target
     * name it returns at once.
     */
    public static void waitUntilReady() {
        if (targetName == null) {
            return;
        }
        // HP is checked before each sleep, so a dead character returns without sleeping. The party
        // check runs only after a sleep, so even a gathered party costs at least 2 seconds.
        do {
            if (GameCharacter.getSelf().hp <= 0) {
                return;
            }
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ignored) {
            }
        } while (!isPartyGathered());
    }

    /**
     * The notifyAll comes first so every thread blocked on lock, including run's untimed suspended
     * wait, is released. Lowering the flags afterwards keeps later resume calls from notifying
     * waits that no longer exist. It also clears the map busy flag and cancels navigation;
     * popTask, clearTasks, stop and the stop paths all go through here.
     */
    public static void resetWaitFlags() {
        synchronized (lock) {
            lock.notifyAll();
        }
        flagFWait = false;
        flagOWait = false;
        flagPWait = false;
        flagQWait = false;
        flagRWait = false;
        flagTWait = false;
        itemWaitFlag = false;
        flagSWait = false;
        paused = false;
        flagUWait = false;
        flagVWait = false;
        flagWWait = false;
        flagXWait = false;
        GameMap.busy = false;
        Navigator.cancel();
    }

    // --- State machine ---

    public final void start() {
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
     * Lowering running ends the loop at its next check. resetWaitFlags releases monitor waits, and
     * the interrupt cuts a sleep short: an interrupt during the tick's final sleep reaches run's
     * outer catch and ends the thread at once.
     */
    public static void stop() {
        running = false;
        if (thread != null) {
            resetWaitFlags();
            thread.interrupt();
        }
    }

    /**
     * The current task is linked under the new one before the top is replaced, so popTask can
     * restore it.
     */
    private static void pushTask(ActionTask task) {
        task.next = currentTask;
        currentTask = task;
    }

    /**
     * Needs a current task, because its next link is read. Wait flags are reset first, so any wait
     * belonging to the finished task ends before the task beneath resumes.
     */
    public static void popTask() {
        resetWaitFlags();
        currentTask = currentTask.next;
    }

    /**
     * The zone passed on is -1 when anyZone is set, otherwise the current zone id.
     */
    public final void scheduleMove(int targetId, int mapId) {
        moveTask.setTarget(targetId, mapId, GameCharacter.anyZone ? -1 : (int) GameMap.zoneId);
        pushTask(moveTask);
    }

    public final void scheduleAltMove(int targetId, int mapId) {
        altMoveTask.setTarget(targetId, mapId, GameCharacter.anyZone ? -1 : (int) GameMap.zoneId);
        pushTask(altMoveTask);
    }

    /**
     * prepare runs before the push, so the combat task is configured by the time run next calls
     * update.
     */
    public final void scheduleCombat() {
        combatTask.prepare();
        pushTask(combatTask);
    }

    public final void scheduleWait() {
        waitTask.prepare();
        pushTask(waitTask);
    }

    /**
     * Records the current map and zone; while this task is on top, whisper commands only retarget
     * these two values instead of pushing new tasks.
     */
    private void scheduleDanger(boolean badDirectionFlag, boolean stuckFlagParam) {
        dangerTask.setup(GameMap.mapId, GameMap.zoneId, badDirectionFlag, stuckFlagParam);
        pushTask(dangerTask);
    }

    /**
     * Unlike popTask, this drops the whole stack at once, and it also resets the wait flags.
     */
    public static void clearTasks() {
        resetWaitFlags();
        currentTask = null;
    }

    /**
     * Covers two roles. If self is the target, it is true when the player is in partyList.
     * Otherwise it is true when the party has two or more entries, self is the first entry and the
     * player is the target. With no target name it is false.
     */
    public static boolean isTargetActive(String player) {
        if (targetName != null) {
            String characterName;
            if ((characterName = GameCharacter.getSelf().name).equals(targetName)) {
                if (isInParty(player)) {
                    return true;
                }
            } else if (GameScreen.party.size() > 1 && characterName.equals(((PartyMember) GameScreen.party.firstElement()).name) && player.equals(targetName)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison against each name in partyList; an empty list gives false.
     */
    public static boolean isInParty(String playerName) {
        for (int i = 0; i < partyList.size(); i++) {
            if (playerName.equals(partyList.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each template id from 0 up to stoneLevel-2 it counts bag items with that id, and is true
     * as soon as one id has 4 or more, the smallest batch run's combining loop will merge. With
     * stoneLevel 5 it checks ids 0 to 3; with stoneLevel 1 or less it checks none and gives false.
     */
    private static boolean hasCrowdedSlot() {
        int i = 0;
        while (i < GameCharacter.stoneLevel - 1) {
            GameCharacter me = GameCharacter.getSelf();
            int count = 0;
            int j = 0;
            while (j < me.bag.length) {
                if (me.bag[j] != null && me.bag[j].template.id == i) {
                    count++;
                }
                j++;
            }
            if (count >= 4) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Counts bag items of template type 18 whose level equals the argument exactly; run treats a
     * count of zero as the cue to go home and buy more.
     */
    private static int countItemsOfType(int level) {
        int count = 0;
        GameCharacter me = GameCharacter.getSelf();
        int i = 0;
        while (i < me.bag.length) {
            Item item;
            if ((item = me.bag[i]) != null && item.template.type == 18 && item.template.level == level) {
                count++;
            }
            i++;
        }
        return count;
    }

    /**
     * Any exception, an interrupt included, ends the sleep early and is swallowed, so the caller
     * carries on as if the time had passed.
     */
    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    // --- Main tick loop ---

    public final void run() {
        try {
            while (running) {
                long loopStart = System.currentTimeMillis();
                // Exceptions from one tick are printed and the loop moves on to the next tick; the
                // outer catch is reached only from the sleep and wait calls outside this try.
                try {
                    GameCharacter me = GameCharacter.getSelf();
                    if (currentTask != null) {
                        currentTask.update();
                        // The character's selected skill is kept in line with the task's skill
                        // every tick while the task has one.
                        if (ActionTask.skill != null && (me.selectedSkill == null || me.selectedSkill.template.id != ActionTask.skill.template.id)) {
                            me.selectedSkill = ActionTask.skill;
                        }
                        // The request flag is consumed even on a field map, where no restart
                        // happens.
                        if (GameCharacter.autoReturn && useRequested) {
                            useRequested = false;
                            if (!GameMap.isFieldMap(GameMap.mapId)) {
                                currentTask.restart();
                            }
                        }
                        // Counts the levels that can be bought in one request: from level+1 upward
                        // while within maxLevel, while that level's required character level is
                        // met, and while points remain. Skill at level 3 with points 5, where
                        // levels 4 and 5 are allowed and level 6 needs more, gives 2. The levels
                        // array is read at index maxLevel, so it needs at least maxLevel+1
                        // entries.
                        if (me.skillPoints > 0 && GameCharacter.autoAddSkill && ActionTask.skill != null && ActionTask.skill.level < ActionTask.skill.template.maxLevel) {
                            SkillTemplate template = ActionTask.skill.template;
                            int gained = 0;
                            int skillIndex = ActionTask.skill.level + 1;
                            for (; skillIndex <= template.maxLevel && template.levels[skillIndex].requiredLevel <= me.level && gained < me.skillPoints; gained++, skillIndex++) {
                            }
                            if (gained > 0) {
                                GameScreen.showMessage(new StringBuffer().append("C\u1ed9ng skill ").append(template.name).append(" ").append(gained).append(" \u0111i\u1ec3m").toString());
                                Service.getInstance().addSkillPoints(template.id, gained);
                                // A rise seen within 3 seconds tells the controller; otherwise the
                                // next tick may try again.
                                if (waitForLevelGain()) {
                                    BotController.getInstance().onSkillAdded();
                                }
                            }
                        }
                        // A caster's main stat index is 3, otherwise 0. With 100 or more points it
                        // sends 40 to stat 2 and 60 to the main stat; below 100 all points go to
                        // the main stat. For example 250 points are spent 100 at a time, leaving
                        // the rest to later ticks once the point count is updated.
                        if (me.potentialPoints > 0 && GameCharacter.autoAddPotential) {
                            int statIndex = me.isCaster() ? 3 : 0;
                            if (me.potentialPoints >= 100) {
                                GameScreen.showMessage("C\u1ed9ng ti\u1ec1m n\u0103ng");
                                Service.getInstance().addPotential(2, 40);
                                Service.getInstance().addPotential(statIndex, 60);
                            } else {
                                GameScreen.showMessage("C\u1ed9ng ti\u1ec1m n\u0103ng");
                                Service.getInstance().addPotential(statIndex, me.potentialPoints);
                            }
                            // Waits up to 3 seconds for resumeW so the next tick does not resend
                            // from a stale point count.
                            flagWWait = true;
                            synchronized (lock) {
                                try {
                                    lock.wait(3000L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        // On a field map other than map 138, with return-to-buy and auto-buy on,
                        // potion level at most 50, at least two free slots and no type 18 item of
                        // that level, the character heads home and the navigator is refreshed.
                        if (GameMap.mapId != 138 && GameMap.isFieldMap(GameMap.mapId) && GameCharacter.returnToBuy && GameCharacter.autoBuyPotion && GameCharacter.potionLevel <= 50 && me.freeSlots() > 1 && countItemsOfType(GameCharacter.potionLevel) == 0) {
                            GameMap.goHome(0);
                            Navigator.refresh();
                        }
                        // Everything in this block runs only in a village or town.
                        if (GameMap.isVillage(GameMap.mapId) || GameMap.isTown(GameMap.mapId)) {
                            int potionLevel;
                            int slotIndex;
                            // stage must be above 3 before buying. Two items are bought, or one if
                            // any active effect has template type 0; the loop stops at the first
                            // such effect, so the count drops at most once.
                            if (GameCharacter.autoBuyPotion && me.freeSlots() > 1 && me.stage > 3 && (potionLevel = GameCharacter.potionLevel) <= 50 && countItemsOfType(GameCharacter.potionLevel) == 0) {
                                int buyCount = 2;
                                slotIndex = 0;
                                while (slotIndex < me.effects.size()) {
                                    if (((Effect) me.effects.elementAt(slotIndex)).template.type == 0) {
                                        buyCount--;
                                        break;
                                    }
                                    slotIndex++;
                                }
                                GameScreen.getInstance().openMenu(4, 0, 0);
                                // Level 50 uses shop entry 7, other levels use level/10, so level
                                // 30 gives entry 3.
                                if (potionLevel == 50) {
                                    Service.getInstance().buyItem(9, 7, buyCount);
                                } else {
                                    Service.getInstance().buyItem(9, potionLevel / 10, buyCount);
                                }
                                pauseP();
                            }
                            // On map 138 one item from entry 6 is bought when neither item 35 nor
                            // item 37 is held and at least two slots are free.
                            if (GameMap.mapId == 138 && me.freeSlots() > 1 && !me.hasItem(35) && !me.hasItem(37)) {
                                GameScreen.getInstance().openMenu(4, 0, 0);
                                Service.getInstance().buyItem(9, 6, 1);
                                pauseP();
                            }
                            // Selling, stone handling and the closing update all depend on fewer
                            // than 10 free slots; with 10 or more the block is skipped.
                            if (me.freeSlots() < 10) {
                                if (GameCharacter.autoSell) {
                                    GameScreen.getInstance().openMenu(4, 0, 0);
                                    for (slotIndex = 0; slotIndex < me.bag.length; slotIndex++) {
                                        Item item;
                                        // shouldSellItem decides which items are sold here; it may
                                        // block up to 5 seconds per item while details load.
                                        if (shouldSellItem(item = me.bag[slotIndex])) {
                                            GameScreen.menuType = 1;
                                            GameScreen.getInstance().selectedItem = item;
                                            Service.getInstance().sellItem(item.index, 1);
                                        }
                                    }
                                }
                                // Stone work needs refining on, stage above 9, at least one free
                                // slot and some stone id with four or more copies in the bag.
                                if (GameCharacter.refineStone && me.stage > 9 && me.freeSlots() > 0 && hasCrowdedSlot()) {
                                    boolean isTown = GameMap.isTown(GameMap.mapId);
                                    if (isTown) {
                                        Item item;
                                        // Item 37 is preferred, then 35; with neither, one is
                                        // bought, and after the purchase wait and a further 800 ms
                                        // the bag is searched again for 35.
                                        if ((item = me.findItem(37)) == null && (item = me.findItem(35)) == null) {
                                            GameScreen.getInstance().openMenu(4, 0, 0);
                                            Service.getInstance().buyItem(9, 6, 1);
                                            pauseP();
                                            Thread.sleep(800L);
                                            item = me.findItem(35);
                                        }
                                        if (item != null) {
                                            Service.getInstance().useItem(item.index, 5);
                                            Navigator.refresh();
                                        }
                                    }
                                    // In a village the menu is opened and the loop waits up to 5
                                    // seconds on flagSWait for resumeS before combining.
                                    if (GameMap.isVillage(GameMap.mapId)) {
                                        GameScreen.getInstance().openMenu(6, 1, 1);
                                        flagSWait = true;
                                        synchronized (lock) {
                                            try {
                                                lock.wait(5000L);
                                            } catch (InterruptedException ignored) {
                                            }
                                        }
                                        // Stones are combined one id at a time, from the lowest id
                                        // up to stoneLevel-2, collecting the bag items with that
                                        // id.
                                        Vector sameType = new Vector();
                                        for (int stoneId = 0; stoneId < GameCharacter.stoneLevel - 1; stoneId++) {
                                            sameType.removeAllElements();
                                            for (slotIndex = 0; slotIndex < me.bag.length; slotIndex++) {
                                                Item item;
                                                if ((item = me.bag[slotIndex]) != null && item.template.id == stoneId) {
                                                    sameType.addElement(item);
                                                }
                                            }
                                            // Each round picks a batch of 1, 4 or 16 stones: the
                                            // batch quadruples while the cost at the stepped index
                                            // is affordable, four times the batch fits in the
                                            // collected stones, and the batch is below 16. For 20
                                            // stones with both costs affordable it reaches 16, for
                                            // 7 stones it stops at 4, and if the first cost
                                            // exceeds yen it stays 1 and the round ends.
                                            while (sameType.size() >= 4) {
                                                int mergeCount = 1;
                                                int k = stoneId;
                                                for (; k < GameCharacter.stoneLevel - 1 && GameScreen.combineCosts[k] <= me.yen && mergeCount << 2 <= sameType.size() && mergeCount < 16; mergeCount <<= 2, k++) {
                                                }
                                                if (mergeCount == 1) {
                                                    break;
                                                }
                                                // A fresh 24-slot array holds the batch, and each
                                                // chosen stone is removed from the local bag copy
                                                // and from the collected list before the request is
                                                // sent.
                                                GameScreen.combineItems = new Item[24];
                                                int m = 0;
                                                while (m < mergeCount) {
                                                    Item moved = (Item) sameType.elementAt(0);
                                                    GameScreen.combineItems[m] = moved;
                                                    me.bag[moved.index] = null;
                                                    sameType.removeElementAt(0);
                                                    m++;
                                                }
                                                Service.getInstance().combineItems(GameScreen.combineItems);
                                                // Waits up to 2 seconds for wakeItemWait. Whatever
                                                // combineItems[0] then holds is put back in the bag
                                                // at that item's index; if it became null, nothing
                                                // is restored.
                                                itemWaitFlag = true;
                                                synchronized (lock) {
                                                    try {
                                                        lock.wait(2000L);
                                                    } catch (InterruptedException ignored) {
                                                    }
                                                }
                                                if (GameScreen.combineItems[0] != null) {
                                                    me.bag[GameScreen.combineItems[0].index] = GameScreen.combineItems[0];
                                                }
                                            }
                                        }
                                        idleJ();
                                    }
                                    // When the box contents are not known yet they are requested,
                                    // with a wait of up to 5 seconds for the reply.
                                    if (GameCharacter.getSelf().boxItems == null) {
                                        Service.getInstance().requestBox(4);
                                        waitForTimeout();
                                    }
                                    GameScreen.getInstance().openMenu(5, 0, 0);
                                    // Only stones of id stoneLevel-1 are stored, and no more than
                                    // the free box slots counted before the loop; with 2 free
                                    // slots only the first two such stones are sent.
                                    int remaining = me.freeBoxSlots();
                                    for (slotIndex = 0; slotIndex < me.bag.length; slotIndex++) {
                                        Item item;
                                        if ((item = me.bag[slotIndex]) != null && item.template.id == GameCharacter.stoneLevel - 1 && remaining > 0) {
                                            Service.getInstance().storeItem(item.index);
                                            remaining--;
                                        }
                                    }
                                    // After refining in a town the current task restarts.
                                    if (isTown) {
                                        currentTask.restart();
                                    }
                                }
                                // Reached whenever free slots were below 10, whether or not
                                // anything was sold or combined; it waits up to 5 seconds after
                                // asking the navigator to proceed.
                                Service.getInstance().requestUpdate();
                                Navigator.getInstance().proceed();
                                waitForTimeout();
                            }
                        }
                    }
                    // Starting bestDistance at 100 limits pickup to items closer than 100, and the
                    // strict comparison keeps the first of two equally close items.
                    if (autoMode) {
                        int bestDistance = 100;
                        GroundItem bestTarget = null;
                        for (int i = 0; i < GameScreen.groundItems.size(); i++) {
                            GroundItem candidate = (GroundItem) GameScreen.groundItems.elementAt(i);
                            int distance = MathUtil.distance(me.x, me.y, candidate.x, candidate.y);
                            // An item qualifies when it is wanted, or when it is template 218 for
                            // a character of class 1. It also needs more than two free slots,
                            // unless it is of type 19 or is stackable and already held.
                            if ((bestDistance == -1 || distance < bestDistance)
                                    && (isWantedItem(candidate.template) || me.classInfo.id == 1 && candidate.template.id == 218)
                                    && (me.freeSlots() > 2 || candidate.template.type == 19 || candidate.template.stackable && me.hasItem(candidate.template.id))) {
                                bestDistance = distance;
                                bestTarget = candidate;
                            }
                        }
                        // At most one pickup request is sent per tick, followed by a 50 ms pause.
                        if (bestTarget != null) {
                            Service.getInstance().pickItem(bestTarget.id);
                            Thread.sleep(50L);
                        }
                    }
                    // A party is created only when auto party is on, names are listed and no party
                    // exists yet.
                    if (partyList.size() != 0 && GameScreen.party.size() == 0 && autoPartyEnabled) {
                        Service.getInstance().createParty();
                    }
                    // Invites go out while the party is smaller than the listed names plus self,
                    // only when self is the first party entry and at least 15 seconds have passed.
                    // Each missing name costs a 2 second pause and restarts the 15 second window;
                    // with nobody missing the time stays unchanged.
                    if (autoPartyEnabled && partyList.size() != 0 && GameScreen.party.size() > 0 && GameScreen.party.size() < partyList.size() + 1) {
                        PartyMember partyHead = (PartyMember) GameScreen.party.firstElement();
                        if (partyHead.id == GameCharacter.getSelf().id && System.currentTimeMillis() - lastPartyInviteTime >= 15000L) {
                            for (int i = 0; i < partyList.size(); i++) {
                                String partyName = (String) partyList.elementAt(i);
                                if (isNotInPartySlots(partyName)) {
                                    Service.getInstance().inviteToParty(partyName);
                                    AltMoveTask.Sleep(2000L);
                                    lastPartyInviteTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                    // Stops the bot once experience reaches 98 percent of the level's table value
                    // in whole percent; 9850 of 10000 gives 98 and stops, while 9799 gives 97 and
                    // does not.
                    if (stopAtPercent && me.exp * 100L / GameScreen.expTable[me.level] >= 98L) {
                        resetWaitFlags();
                        currentTask = null;
                        BotController.getInstance().stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // While suspended, the loop waits on lock with no time limit, rechecking inside
                // the monitor so a resume that came first is not missed. It is ended by resumeT,
                // by the notifyAll in resetWaitFlags or by an interrupt, which is swallowed here.
                if (GameCharacter.getSelf().suspended) {
                    flagTWait = true;
                    synchronized (lock) {
                        try {
                            if (GameCharacter.getSelf().suspended) {
                                lock.wait();
                            }
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // Pads each tick to at least 100 ms: 30 ms of work sleeps 70 ms, while 250 ms
                // sleeps 0.
                long elapsed = System.currentTimeMillis() - loopStart;
                Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
            }
        } catch (Exception ignored) {
        }
    }

    // --- Auto bot profile/settings ---

    public static String joinStatValues() {
        // Joins with single spaces and no trailing space; [3, 5, 7] gives "3 5 7" and an empty
        // array gives "".
        String result = "";
        for (int i = 0; i < statValues.length; i++) {
            result = result + (i == statValues.length - 1 ? String.valueOf(statValues[i]) : new StringBuffer().append(statValues[i]).append(" ").toString());
        }
        return result;
    }

    /**
     * Each space-separated part becomes one entry. "10 x 5" gives [10, -1, 5], and an empty string
     * gives [-1] because it splits into one empty part that fails to parse.
     */
    public static void parseStatValues(String text) {
        int[] values;
        String[] parts = splitString(text, " ");
        values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i]);
            } catch (Exception ignored) {
                values[i] = -1;
            }
        }
        statValues = values;
    }

    /**
     * A duplicate id returns without change. Otherwise the id goes into the first negative slot;
     * when none is left the table grows by 10 slots filled with -1 and the id takes the first new
     * slot, so a full table of 30 puts it at index 30 of 40.
     */
    public static void addWantedItemId(short itemId) {
        int i = 0;
        for (; i < wantedItemIds.length; i++) {
            if (wantedItemIds[i] == itemId) {
                return;
            }
        }
        int freeSlot = -1;
        i = 0;
        while (i < wantedItemIds.length) {
            if (wantedItemIds[i] < 0) {
                freeSlot = i;
                break;
            }
            i++;
        }
        if (freeSlot == -1) {
            freeSlot = wantedItemIds.length;
            short[] grown = new short[wantedItemIds.length + 10];
            System.arraycopy(wantedItemIds, 0, grown, 0, wantedItemIds.length);
            for (i = wantedItemIds.length; i < grown.length; i++) {
                grown[i] = (short) -1;
            }
            wantedItemIds = grown;
        }
        wantedItemIds[freeSlot] = itemId;
    }

    /**
     * Every occurrence is freed to -1; the table keeps its length.
     */
    public static void removeWantedItemId(short itemId) {
        for (int i = 0; i < wantedItemIds.length; i++) {
            if (wantedItemIds[i] == itemId) {
                wantedItemIds[i] = -1;
            }
        }
    }

    /**
     * Moves each positive id into the first free slot at or before its own position, packing ids
     * toward the front in order: [-1, 7, -1, 9] becomes [7, 9, -1, -1]. Entries of 0 are not
     * moved.
     */
    public static void compactWantedItemIds() {
        for (int i = 0; i < wantedItemIds.length; i++) {
            if (wantedItemIds[i] > 0) {
                for (int j = 0; j <= i; j++) {
                    if (wantedItemIds[j] == -1) {
                        wantedItemIds[j] = wantedItemIds[i];
                        wantedItemIds[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The enabled categories are checked first: gold of type 19, potions of type 16 or 17 at or
     * above the pick level, stones of type 26 from the pick level down by one, equipment at or
     * above the sell level when auto-sell is on, special items, and event items of type 27 whose
     * name starts with one of two prefixes. If none applies, the id must equal a positive entry of
     * the wanted table.
     */
    public static boolean isWantedItem(ItemTemplate item) {
        if (!(GameCharacter.pickGold && item.type == 19 || GameCharacter.pickPotions && (item.type == 16 || item.type == 17) && item.level >= GameCharacter.pickPotionLevel
                || GameCharacter.pickStones && item.type == 26 && item.id >= GameCharacter.pickStoneLevel - 1 || GameCharacter.autoSell && item.isEquipment() && item.level >= GameCharacter.sellLevel
                || GameCharacter.pickSpecial && item.isSpecial() || GameCharacter.pickEventItems && item.type == 27 && (item.name.startsWith("V\u1eadt ph\u1ea9m s\u1ef1 ki\u1ec7n")
                || item.name.startsWith("V\u1eadt ph\u1ea9m S\u1ef1 ki\u1ec7n")))) {
            for (int i = 0; i < wantedItemIds.length; i++) {
                if (wantedItemIds[i] > 0 && item.id == wantedItemIds[i]) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The checks run in order and the first decisive one wins. Items that are missing, restricted,
     * or of type 10 and above outside 29 to 32 are kept. An item without details loads them first,
     * waiting up to 5 seconds. Option 85 keeps it, types 29 to 32 sell only at upgrade 0, and
     * upgrade 5 always sells. The option checks that follow decide the rest.
     */
    public static boolean shouldSellItem(Item item) {
        if (item == null || item.restriction > 0) {
            return false;
        }
        if (item.template.type >= 10 && (item.template.type < 29 || item.template.type > 32)) {
            return false;
        }
        if (item.detailId == 0L) {
            Service.getInstance().requestItemInfo(item.location, item.index);
            // A timeout or missing options keeps the item, so slow detail replies never cause a
            // sale.
            if (!waitForTimeout() || item.options == null) {
                return false;
            }
        }
        if (item.hasOption(85)) {
            return false;
        }
        if (item.template.type >= 29 && item.template.type <= 32) {
            return item.upgradeLevel == 0;
        }
        if (item.upgradeLevel == 5) {
            return true;
        }
        // The first option not of option type 2 sells the item. For template type 1 only the first
        // option is ever examined: it sells when options 0 and 1 are not both present, and
        // otherwise sells only if neither 8 nor 9 is present.
        for (int i = 0; i < item.options.size(); i++) {
            boolean hasMatchingBonus;
            ItemOption option = (ItemOption) item.options.elementAt(i);
            hasMatchingBonus = option != null && option.template.type == 2;
            if (!hasMatchingBonus) {
                return true;
            }
            if (item.template.type == 1) {
                if (item.hasOption(0) && item.hasOption(1)) {
                    return !item.hasOption(8) && !item.hasOption(9);
                }
                return true;
            }
        }
        // Past the loop, an item lacking option 6 or option 7 sells, and a type 8 item without
        // option 16 also sells; anything else is kept.
        if (!item.hasOption(6) || !item.hasOption(7)) {
            return true;
        }
        if (item.template.type == 8 && !item.hasOption(16)) {
            return true;
        }
        return false;
    }

    /**
     * Holding item 37 or 35, the character moves to its own x at the map's spawn y, pauses 100 ms
     * and returns without talking. Otherwise, when character 13 is within 200 on both axes, it
     * steps to the column 200 away from it: from x 350 to 150, or from x 120 to 320. The NPC talk
     * request is sent whether or not that character was found.
     */
    public static void moveToTarget() {
        GameCharacter me = GameCharacter.getSelf();
        if (me.hasItem(37) || me.hasItem(35)) {
            me.moveTo(me.x, GameMap.spawnY);
            sleepMillis(100L);
            return;
        }
        GameCharacter npc;
        if ((npc = GameScreen.findCharacter(13)) != null && Math.abs(npc.x - me.x) <= 200 && Math.abs(npc.y - me.y) <= 200) {
            int targetColumn = npc.x > 200 ? npc.x - 200 : npc.x + 200;
            me.moveTo(targetColumn, npc.y);
        }
        Service.getInstance().talkToNpc();
    }

    // --- Chat command handler ---

    public final boolean handleCommand(String message) throws InterruptedException {
        // Letters are collected until the first digit, then only that run of digits is read and
        // the rest of the message is ignored: "gm12" gives name "gm" and value 12. The number must
        // follow the letters directly, because a space is kept as part of the name. Digits that
        // overflow int leave the value at 0.
        int value = 0;
        String name;
        int i = 0;
        StringBuffer letters = new StringBuffer();
        StringBuffer digits = new StringBuffer();
        for (; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c < '0' || c > '9') {
                letters.append(c);
                continue;
            }
            for (; i < message.length() && (c = message.charAt(i)) >= '0' && c <= '9'; i++) {
                digits.append(c);
            }
            break;
        }
        name = letters.toString().toLowerCase();
        if (digits.length() > 0) {
            try {
                value = Integer.parseInt(digits.toString());
            } catch (Exception ignored) {
            }
        }
        // A known command returns true even when its argument is out of range; only the "da"
        // branch can fall through to false, when its value is 1.
        if (name.equals("gm")) {
            int mapIdx = value;
            if (mapIdx < GameMap.mapNames.length && mapIdx >= 0) {
                GameScreen.showMessage(new StringBuffer().append("Go to: ").append(GameMap.mapNames[mapIdx]).toString());
                GameMap.goToMap(mapIdx);
                return true;
            }
            return true;
        }
        // With no number the shift defaults to 50; "u" lowers y and "d" raises it by the shift.
        if (name.equals("u")) {
            int shift = value;
            if (shift == 0) {
                shift = 50;
            }
            GameScreen.showMessage(new StringBuffer().append("Khinh k\u00f4ng ").append(shift).toString());
            GameCharacter.getSelf().moveTo(GameCharacter.getSelf().x, GameCharacter.getSelf().y - shift);
            return true;
        }
        if (name.equals("d")) {
            int shift = value;
            if (shift == 0) {
                shift = 50;
            }
            GameScreen.showMessage(new StringBuffer().append("\u0110\u1ed9n th\u1ed5 ").append(shift).toString());
            GameCharacter.getSelf().moveTo(GameCharacter.getSelf().x, GameCharacter.getSelf().y + shift);
            return true;
        }
        // The message shows the new point's index, which is the list size before the append.
        if (name.equals("a")) {
            GameScreen.showMessage(new StringBuffer().append("Th\u00eam v\u1ecb tr\u00ed ").append(pathX.size()).toString());
            pathX.addElement(new Integer(GameCharacter.getSelf().x));
            pathY.addElement(new Integer(GameCharacter.getSelf().y));
            return true;
        }
        // Schedules the alternate move with no target on the current map, then turns on stone
        // picking from level 5 and the hunt modes.
        if (name.equals("nda")) {
            GameScreen.showMessage("Nh\u1eb7t VP");
            scheduleAltMove(-1, GameMap.mapId);
            GameCharacter.pickStoneLevel = 5;
            auto = true;
            GameCharacter.pickStones = true;
            autoMode = true;
            autoFlag = true;
            GameCharacter.huntMode = true;
            InputState.manual = false;
            targetLevelA = 200;
            return true;
        }
        // Value 0 toggles refining and saves; 2 or more sets the stone level and turns refining
        // on; 1 matches nothing here and the method returns false.
        if (name.equals("da")) {
            int stoneLevel = value;
            if (stoneLevel == 0) {
                GameCharacter.refineStone = !GameCharacter.refineStone;
                if (GameCharacter.refineStone) {
                    Notice.show(new StringBuffer().append("\u0110ang luy\u1ec7n \u0111\u00e1 ").append(GameCharacter.stoneLevel).append(". B\u1eadt").toString());
                } else {
                    Notice.show(" T\u1eaft luy\u1ec7n \u0111\u00e1!");
                }
                GameCharacter.saveSettings();
                return true;
            }
            if (stoneLevel >= 2) {
                GameCharacter.refineStone = true;
                GameCharacter.stoneLevel = stoneLevel;
                Notice.show(new StringBuffer().append("B\u1eadt luy\u1ec7n \u0111\u00e1 ").append(stoneLevel).toString());
                GameCharacter.saveSettings();
                return true;
            }
        }
        // Refuses when auto is already on or refining has not been set up. Otherwise it sets the
        // hunt modes, appends route A to whatever waypoints already exist, and schedules the
        // alternate move to map 55 through instance.
        if (name.equals("auto")) {
            if (auto) {
                Notice.show("B\u1ea1n \u0111ang b\u1eadt auto");
            } else if (auto) {
                Notice.show("B\u1ea1n \u0111ang auto r\u1ed3i \u0111\u1ea5y");
            } else if (!GameCharacter.refineStone) {
                Notice.show("B\u1ea1n ch\u01b0a c\u00e0i luy\u1ec7n \u0111\u00e1");
            } else {
                auto = true;
                GameCharacter.pickStoneLevel = 5;
                GameCharacter.pickStones = true;
                GameCharacter.anyZone = false;
                GameCharacter.secondaryMode = false;
                GameCharacter.huntMode = true;
                autoMode = true;
                autoFlag = true;
                InputState.manual = false;
                targetLevelB = 1;
                loadRouteA();
                targetLevelA = 200;
                banda5.enabled = true;
                instance.scheduleAltMove(-1, 55);
                GameScreen.showMessage("B\u1eadt auto");
            }
            return true;
        }
        // Acts only while stone picking is on; it then turns every mode off, empties both waypoint
        // lists and drops all tasks. Otherwise it returns true with no change.
        if (name.equals("p")) {
            if (GameCharacter.pickStones) {
                GameCharacter.pickStones = false;
                auto = false;
                GameCharacter.anyZone = false;
                GameCharacter.secondaryMode = false;
                GameCharacter.huntMode = false;
                autoMode = false;
                autoFlag = false;
                InputState.manual = true;
                GameCharacter.refineStone = false;
                pathX.removeAllElements();
                pathY.removeAllElements();
                targetLevelA = -1;
                banda5.enabled = false;
                resetWaitFlags();
                currentTask = null;
                GameScreen.showMessage("T\u1eaft auto");
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the waypoints of route A, sweeping three columns.
     */
    private void loadRouteA() {
        // Eleven points per column with y stepping by 120, alternating downward and upward so each
        // column starts next to where the last one ended; the points are appended, not replacing
        // existing ones.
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

    /**
     * Adds the waypoints of route B.
     */
    private void loadRouteB() {
        // Fourteen points appended to the waypoint lists: an outbound leg with x rising from 162
        // to 1352, then a return leg with x falling back to 177.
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

    private static void sendChatMessage(String to, String message) {
        new Session();
        // Each message is logged in the session under recipient and own name before it is sent as
        // a private message.
        Session.getInstance().recordMessage(to, GameCharacter.getSelf().name, message);
        Service.getInstance().sendPrivateMessage(to, message);
    }

    // --- Session chat handler ---

    public final void onChatCommand(String from, String text) {
        GameCharacter me = GameCharacter.getSelf();
        // Reports yen, xu and luong, then the yen gained since the current task began and its
        // hourly rate. 1200 gained in 1800 seconds gives 1200*3600/1800 = 2400; the long
        // multiplication keeps large gains from overflowing.
        if (text.toLowerCase().equals("xemxu")) {
            sendChatMessage(from, dichvu);
            sendChatMessage(from, new StringBuffer().append("Y\u00ean: ").append(me.yen).append(" Xu: ").append(me.xu).append(" L\u01b0\u1ee3ng: ").append(me.luong).toString());
            if (currentTask != null) {
                int gainedYen = GameCharacter.getSelf().yen - currentTask.startYen;
                int elapsedSeconds = (int) ((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChatMessage(from, new StringBuffer().append("Up ").append(gainedYen).append(" trong ").append(formatDuration(elapsedSeconds)).toString());
                // Zero elapsed seconds give 0.
                sendChatMessage(from, new StringBuffer().append("Trung b\u00ecnh 1h ").append(elapsedSeconds > 0 ? gainedYen * 3600L / elapsedSeconds : 0L).toString());
            }
            return;
        }
        // Experience is shown in hundredths of a percent: 2345 of a 10000 table value gives 2345,
        // printed as "23.45%", and a remainder below 10 is padded, so 5 prints as "05". When
        // negativeExp is positive it is used instead and a minus sign is added.
        if (text.toLowerCase().equals("xemlv")) {
            long expValue = GameCharacter.getSelf().negativeExp > 0L ? GameCharacter.getSelf().negativeExp : GameCharacter.getSelf().exp;
            long expPercent = expValue * 10000L / GameScreen.expTable[GameCharacter.getSelf().level];
            long expRemainder = expPercent % 100L;
            sendChatMessage(from, dichvu);
            sendChatMessage(from, new StringBuffer().append("LV: ").append(me.level).append(" + ").append(GameCharacter.getSelf().negativeExp > 0L ? "-" : "").append(expPercent / 100L).append(".").append(expRemainder < 10L ? new StringBuffer().append("0").append(expRemainder).toString() : String.valueOf(expRemainder)).append("%").toString());
            if (currentTask != null) {
                long gainedExp = GameCharacter.getSelf().totalExp - currentTask.startExp;
                float gainPercent = (float) gainedExp * 10000.0F / (float) GameScreen.expTable[GameCharacter.getSelf().level] / 100.0F;
                int elapsedSeconds = (int) ((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendChatMessage(from, new StringBuffer().append("Up ").append(gainedExp).append("-").append(gainPercent).append("% trong ").append(formatDuration(elapsedSeconds)).toString());
                // Zero elapsed seconds give 0.
                sendChatMessage(from, new StringBuffer().append("Trung b\u00ecnh 1h ").append(elapsedSeconds > 0 ? gainPercent / (float) elapsedSeconds * 3600F : 0.0F).append("%").toString());
            }
            return;
        }
        // Replies with position, map name and zone only while a task is running; otherwise nothing
        // is sent.
        if (text.toLowerCase().equals("mapup")) {
            if (currentTask != null) {
                sendChatMessage(from, dichvu);
                sendChatMessage(from, new StringBuffer().append("T\u1ecda \u0111\u1ed9: ").append(GameCharacter.getSelf().x).append("-").append(GameCharacter.getSelf().y).append(" map: ").append(GameMap.mapNames[GameMap.mapId]).append(" khu: ").append(GameMap.zoneId).toString());
            }
            return;
        }
        // Compared exactly, without the lowercasing the other commands use.
        if (text.equals(Config.stopCommand)) {
            resetWaitFlags();
            currentTask = null;
            BotController.getInstance().stop();
        }
    }

    /**
     * Counts the delimiters first to size the array, then fills it. Adjacent delimiters give empty
     * parts, and a string without the delimiter gives one part: "a  b" split on one space gives
     * ["a", "", "b"], and a trailing delimiter adds a final empty part.
     */
    private static String[] splitString(String str, String delim) {
        int count = 0;
        int delimLen = delim.length();
        int pos = str.indexOf(delim, 0);
        for (; pos != -1; pos = str.indexOf(delim, pos)) {
            pos += delimLen;
            count++;
        }
        String[] result = new String[count + 1];
        pos = str.indexOf(delim);
        int start = 0;
        int idx = 0;
        for (; pos != -1; idx++) {
            result[idx] = str.substring(start, pos);
            start = pos + delimLen;
            pos = str.indexOf(delim, start);
        }
        result[idx] = str.substring(start, str.length());
        return result;
    }

    /**
     * Handle whisper commands from the bot's target player.
     * Parses space-delimited commands: tsa, ts, att, map, khu, waitGr, notifyGr.
     */
    public final void onWhisperCommand(String sender, String message) {
        // Whispers are ignored unless following is on, a target is set, the sender is that target,
        // and self is not the target.
        if (!GameCharacter.followLeader || targetName == null || !sender.equals(targetName) || GameCharacter.getSelf().name.equals(targetName)) {
            return;
        }
        String[] parts = splitString(message, " ");
        try {
            // Forms: "tsa map zone", "ts map zone target", "att skillGroup zone skillId". While
            // the danger task is current, these only retarget its map and zone.
            if (parts[0].equals("tsa")) {
                if (currentTask == dangerTask) {
                    dangerTask.mapId = Integer.parseInt(parts[1]);
                    dangerTask.zoneId = Integer.parseInt(parts[2]);
                    return;
                }
                // The target values are parsed before setTarget is called, so a missing or
                // non-numeric part throws to the catch below and nothing is pushed.
                moveTask.setTarget(-1, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                moveTask.remote = true;
                pushTask(moveTask);
            } else if (parts[0].equals("ts")) {
                if (currentTask == dangerTask) {
                    dangerTask.mapId = Integer.parseInt(parts[1]);
                    dangerTask.zoneId = Integer.parseInt(parts[2]);
                    return;
                }
                moveTask.setTarget(Integer.parseInt(parts[3]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                moveTask.remote = true;
                pushTask(moveTask);
            } else if (parts[0].equals("att")) {
                if (currentTask == dangerTask) {
                    dangerTask.mapId = Integer.parseInt(parts[1]);
                    dangerTask.zoneId = Integer.parseInt(parts[2]);
                    return;
                }
                // The first argument is compared with the map id of task 1; on a match the wait
                // task keeps its prepared setup, otherwise it is aimed at the first and fourth
                // arguments, and the third always sets its zone.
                int skillGroup = Integer.parseInt(parts[1]);
                int skillId = Integer.parseInt(parts[3]);
                TaskInfo slotSkill;
                GameCharacter.getSelf();
                if ((slotSkill = GameCharacter.getTask(1)) != null && slotSkill.mapId == skillGroup) {
                    waitTask.prepare();
                } else {
                    waitTask.setTarget(skillGroup, skillId);
                }
                waitTask.zoneId = Integer.parseInt(parts[2]);
                waitTask.remote = true;
                pushTask(waitTask);
            } else if (currentTask != null && currentTask.remote) {
                if (parts[0].equals("map")) {
                    currentTask.mapId = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("khu")) {
                    currentTask.zoneId = Integer.parseInt(parts[1]);
                } else if (currentTask instanceof WaitTask) {
                    if (parts[0].equals("waitGr")) {
                        WaitTask.groupWait = true;
                    } else if (parts[0].equals("notifyGr")) {
                        WaitTask.groupWait = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Format duration in seconds to human-readable string (e.g. "1h30'", "5d2h").
     */
    public static String formatDuration(int seconds) {
        // Each unit rolls over from its limit. 90 s gives "01:30", 5400 s gives "1h30'",
        // 90000 s gives "1d1h".
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        int hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }
        int days = 0;
        if (hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }
        String str = "";
        // Only the two largest units are shown: days with hours drop minutes and seconds, hours
        // with minutes drop seconds, and under an hour both parts are zero-padded to two digits.
        if (days > 0) {
            str = str + days;
            str = str + "d";
            str = str + hours + "h";
        } else if (hours > 0) {
            str = str + hours;
            str = str + "h";
            str = str + minutes + "'";
        } else {
            if (minutes > 9) {
                str = str + minutes;
            } else {
                str = str + "0" + minutes;
            }
            str = str + ":";
            if (seconds > 9) {
                str = str + seconds;
            } else {
                str = str + "0" + seconds;
            }
        }
        return str;
    }

    /**
     * Builds every static field afresh, including the lock, the lists and the task objects, and it
     * is run once from the static initializer below.
     */
    public static void cinitclone() {
        instance = new AutoBot();
        running = false;
        moveTask = new MoveTask();
        altMoveTask = new AltMoveTask();
        combatTask = new CombatTask();
        waitTask = new WaitTask();
        idleTask = new IdleTask();
        dangerTask = new DangerTask();
        useRequested = false;
        itemWaitFlag = false;
        paused = false;
        flagFWait = false;
        flagOWait = false;
        flagPWait = false;
        flagQWait = false;
        flagRWait = false;
        flagSWait = false;
        flagTWait = false;
        flagUWait = false;
        flagVWait = false;
        flagWWait = false;
        flagXWait = false;
        lock = new Object();
        autoPartyEnabled = false;
        targetName = null;
        partyList = new IntList();
        wantedItemIds = new short[30];
        targetLevelA = -1;
        targetLevelB = -1;
        targetLevelC = -1;
        targetLevelD = -1;
        autoMode = false;
        autoFlag = false;
        pathX = new IntList();
        pathY = new IntList();
        pathFlag = false;
        // An empty array makes joinStatValues return "" until parseStatValues is called.
        statValues = new int[0];
        stopAtPercent = false;
        levelLimit = 40;
        stopFlag = false;
        retryLimit = 5;
        stuckFlag = false;
        flagA = false;
        flagB = false;
        delayLimit = 100;
        flagD = false;
        expLimit = 100;
        flagF = false;
        gainLimit = 100;
        auto = false;
        dichvu = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});
        // Free wanted-id slots must hold -1, since addWantedItemId treats negative entries as free.
        for (int i = 0; i < wantedItemIds.length; i++) {
            wantedItemIds[i] = -1;
        }
    }

    /**
     * Nulls every reference and zeroes every number; after this, methods that use lock, partyList,
     * wantedItemIds, the path lists or the task objects need cinitclone to run again first.
     */
    public static void clears() {
        instance = null;
        running = false;
        thread = null;
        currentTask = null;
        connection = null;
        session = null;
        moveTask = null;
        altMoveTask = null;
        combatTask = null;
        waitTask = null;
        idleTask = null;
        dangerTask = null;
        useRequested = false;
        itemWaitFlag = false;
        paused = false;
        flagFWait = false;
        flagOWait = false;
        flagPWait = false;
        flagQWait = false;
        flagRWait = false;
        flagSWait = false;
        flagTWait = false;
        flagUWait = false;
        flagVWait = false;
        flagWWait = false;
        flagXWait = false;
        lock = null;
        levelSnapshot = 0;
        autoPartyEnabled = false;
        targetName = null;
        partyList = null;
        wantedItemIds = null;
        targetLevelA = 0;
        targetLevelB = 0;
        targetLevelC = 0;
        targetLevelD = 0;
        autoMode = false;
        autoFlag = false;
        pendingCount = 0;
        pathX = null;
        pathY = null;
        pathFlag = false;
        pathIndex = 0;
        statValues = null;
        stopAtPercent = false;
        levelLimit = 0;
        stopFlag = false;
        retryLimit = 0;
        stuckFlag = false;
        flagA = false;
        flagB = false;
        delayLimit = 0;
        flagD = false;
        expLimit = 0;
        flagF = false;
        gainLimit = 0;
        auto = false;
        dichvu = null;
    }

    static {
        // The registration call comes before cinitclone, so it runs before any static state
        // exists.
        Static.regClass(33);
        cinitclone();
    }
}
