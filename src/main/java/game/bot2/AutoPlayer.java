/*
 * Runs an automated player on a background thread. Each pass of run ticks the task on top of a
 * stack of BotTask objects linked through previous, then spends skill and potential points, uses
 * and upgrades items, merges and drops stones, picks up items, invites party members and checks
 * the level stop, and finally sleeps out the rest of 100 ms. Other threads end the loop's pauses
 * through paired await and release methods that share one monitor object and a set of waiting
 * flags. Chat and remote commands push attack, skill or heal tasks, switch modes and report
 * totals. cinitclone must build the static state before any other call, and clears tears it down
 * again.
 */
package game.bot2;

import java.util.Vector;

public final class AutoPlayer
        implements Runnable {

    /**
     * Single instance built by cinitclone; the "auto" command queues its skill task through it.
     */
    public static AutoPlayer instance;
    /**
     * Loop condition of run. start only launches a thread while this is false, so a second start
     * during a run does nothing; stop clears it.
     */
    private static boolean running;
    /**
     * Thread running the loop; stop interrupts it so a sleep or wait inside run returns early.
     */
    private static Thread thread;
    /**
     * Top of the task stack. Each task links to the one below through previous, popTask steps back
     * to that task, and null makes run skip all task work for the pass.
     */
    public static BotTask currentTask;
    public static GameContext gameClient;
    public static ChatSender session;
    /**
     * One shared object per task kind, built in cinitclone; queueing a kind again reconfigures and
     * pushes this same object rather than a new one.
     */
    private static AttackTask attackTask;
    private static SkillTask skillTask;
    public static RepairTask repairTask;
    private static HealTask healTask;
    private static LootTask lootTask;
    private static BagTask bagTask;
    /**
     * Consumed by run only while PlayerState.refreshOnMap is on; a pending refresh on a map that
     * is not playable interrupts the current task.
     */
    public static boolean pendingRefresh;
    /**
     * Each waiting flag marks one outstanding wait on monitor, so its release method notifies only
     * while that wait is pending; resetAllFlags clears all of them together.
     */
    private static boolean waitingMerge;
    public static boolean paused;
    public static boolean waitingReply;
    private static boolean waitingAck;
    private static boolean waitingSkillUse;
    private static boolean waitingConfirm;
    private static boolean waitingIdle;
    private static boolean waitingPanel;
    private static boolean waitingResume;
    private static boolean waitingLoad;
    private static boolean waitingSkillUp;
    private static boolean waitingPotential;
    private static boolean waitingSync;
    /**
     * Shared lock and condition for every wait in this class. notifyAll on it wakes every waiter,
     * not only the one whose flag was set, and each woken waiter simply returns.
     */
    private static Object monitor;
    /**
     * Skill level saved before an upgrade request, compared after the wait in waitLevelGain.
     */
    private static int savedSkillLevel;
    /**
     * Time of the last invite sent; run sends another round only when 15 seconds have passed since
     * then.
     */
    private long lastPartyCheck;
    /**
     * run creates a party or sends invites only while this is true.
     */
    private static boolean listening;
    /**
     * Name of the followed player. onRemoteCommand accepts commands only from this name, and
     * waitUntilReady and isLeader return at once when it is null.
     */
    public static String targetName;
    /**
     * Names that should be in the party; read by allPartyReady, inParty and the invite step in
     * run.
     */
    public static NumberList partyNames;
    /**
     * Item ids to pick up regardless of the pick rules. A value of -1 marks a free slot, and
     * shouldKeepItem matches only positive entries.
     */
    public static short[] keptItemIds;
    public static int minLevel;
    public static int maxLevel;
    public static int minMap;
    public static int maxMap;
    public static boolean pickUpEnabled;
    public static boolean fightingEnabled;
    public static int stepCount;
    /**
     * pathX and pathY are parallel lists, so entry i of each forms one point; every writer appends
     * to both together to keep them the same length.
     */
    public static NumberList pathX;
    public static NumberList pathY;
    public static boolean pathEnabled;
    public static int pathIndex;
    /**
     * Filled by parseLevels, with -1 wherever a token was not a number.
     */
    public static int[] levels;
    /**
     * When set, run closes the session once experience reaches 98 percent of the current level.
     */
    public static boolean stopAtLevelTarget;
    public static int currentLevel;
    public static boolean useItems;
    public static int itemThreshold;
    public static boolean rebuildFlag;
    public static boolean altModeEnabled;
    public static int expTarget;
    public static boolean expTargetEnabled;
    public static int expLimit;
    public static boolean expLimitEnabled;
    public static int skillPointLimit;
    public static boolean skillPointLimitEnabled;
    public static boolean auto;
    /**
     * Sent as the first reply line of each chat report.
     */
    public static String dichvu;

    /**
     * Ends run's wait after a merge request. The flag is cleared after notifying, so a call when
     * no merge wait is pending does nothing.
     */
    public static void wakeBattleWait() {
        if (waitingMerge) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingMerge = false;
        }
    }

    /**
     * Blocks the caller up to 2 seconds. A timeout, a release and an interrupt all return the same
     * way, so the caller cannot tell them apart; after a timeout the flag stays set until
     * releaseReply or resetAllFlags clears it.
     */
    public static void awaitReply() {
        waitingReply = true;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Notifies only when awaitReply set the flag, then clears it so a second call is a no-op.
     */
    public static void releaseReply() {
        if (waitingReply) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingReply = false;
        }
    }

    /**
     * Same 2 second wait as awaitReply, paired with releaseAck.
     */
    public static void awaitAck() {
        waitingAck = true;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void releaseAck() {
        if (waitingAck) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingAck = false;
        }
    }

    /**
     * run calls this after each useSkill request so the loop pauses up to 2 seconds for
     * releaseSkillUse.
     */
    private static void awaitSkillUse() {
        waitingSkillUse = true;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void releaseSkillUse() {
        if (waitingSkillUse) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingSkillUse = false;
        }
    }

    /**
     * Wakes run from its untimed pause wait. If the player's paused flag is still on, run enters
     * the wait again on the next pass.
     */
    public static void releaseResume() {
        if (waitingResume) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingResume = false;
        }
    }

    /**
     * Same 2 second wait pattern, paired with releaseConfirm.
     */
    public static void awaitConfirm() {
        waitingConfirm = true;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void releaseConfirm() {
        if (waitingConfirm) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingConfirm = false;
        }
    }

    /**
     * Empty; run calls it after the merge pass.
     */
    public static void noopFlush() {
    }

    /**
     * Ends run's wait of up to 5 seconds after it opens panel 6 for merging.
     */
    public static void releasePanel() {
        if (waitingPanel) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingPanel = false;
        }
    }

    // Returns true when released before the 5 second timeout.
    private static boolean waitLoadTimed() {
        // The flag is set before the lock is taken, and releaseLoad clears it inside the lock.
        waitingLoad = true;
        long startTime = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                // The flag is checked again under the lock: a releaseLoad that ran between setting
                // it and taking the lock has already cleared it, so the wait is skipped instead of
                // sitting out the full 5 seconds.
                if (waitingLoad) {
                    monitor.wait(5000L);
                }
            } catch (InterruptedException ex) {
            }
        }
        // Success is judged by elapsed time, not by what woke the thread. A wake at 4999 ms counts
        // as released, a return at 5000 ms or later as a timeout, and an interrupt before 5
        // seconds also counts as released.
        return System.currentTimeMillis() - startTime < 5000L;
    }

    /**
     * Clears the flag inside the lock, which is what the second check in waitLoadTimed relies on.
     */
    public static void releaseLoad() {
        if (waitingLoad) {
            synchronized (monitor) {
                waitingLoad = false;
                monitor.notifyAll();
            }
        }
    }

    /**
     * Needs BotTask.currentSkill to be non-null. It returns true only if that skill's level rose
     * during the wait of up to 3 seconds; for example, a saved level of 4 and a level of 6
     * afterwards give true, and 4 afterwards gives false.
     */
    private static boolean waitLevelGain() {
        savedSkillLevel = BotTask.currentSkill.level;
        waitingSkillUp = true;
        synchronized (monitor) {
            try {
                monitor.wait(3000L);
            } catch (InterruptedException ex) {
            }
        }
        return BotTask.currentSkill.level > savedSkillLevel;
    }

    /**
     * Ends the wait in waitLevelGain early; the result still comes from comparing skill levels,
     * not from this call.
     */
    public static void releaseSkillUp() {
        if (waitingSkillUp) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingSkillUp = false;
        }
    }

    /**
     * Ends run's wait of up to 3 seconds after a potential-point request.
     */
    public static void releasePotential() {
        if (waitingPotential) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            waitingPotential = false;
        }
    }

    /**
     * Empty; callable without effect.
     */
    public static void noopPause() {
    }

    /**
     * True only when the game party is non-empty and every name in partyNames is in it, with a
     * known position under distance 100 from this player. An empty partyNames with a non-empty
     * party gives true.
     */
    public static boolean allPartyReady() {
        if (GameWorld.partyList.size() == 0) {
            return false;
        }
        int i = 0;
        for (; i < partyNames.size(); i++) {
            String name = (String) partyNames.elementAt(i);
            int j = 0;
            while (j < GameWorld.partyList.size()) {
                PartyMember member = (PartyMember) GameWorld.partyList.elementAt(j);
                if (member.name.equals(name)) {
                    if (member.position == null) {
                        return false;
                    }
                    // A distance of 100 or more counts as too far; 99 passes.
                    if (Geometry.distance(member.position.posX, member.position.posY, PlayerState.current().posX, PlayerState.current().posY) >= 100) {
                        return false;
                    }
                    break;
                }
                j++;
            }
            // j reaches the party size only when no member matched, because a match breaks out of
            // the inner loop first.
            if (j == GameWorld.partyList.size()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the name only with party entries 1 to size minus 1, leaving entry 0 out. A party of
     * one gives true for any name, and sizes of 0 or above 6 give false. For example, with members
     * A, B and C, "B" gives false and "A" gives true.
     */
    public static boolean isNotInParty(String name) {
        if (GameWorld.partyList.size() == 1) {
            return true;
        }
        if (GameWorld.partyList.size() == 2) {
            return !((PartyMember) GameWorld.partyList.elementAt(1)).name.equals(name);
        }
        if (GameWorld.partyList.size() == 3) {
            PartyMember m1 = (PartyMember) GameWorld.partyList.elementAt(1);
            PartyMember m2 = (PartyMember) GameWorld.partyList.elementAt(2);
            return (!m1.name.equals(name)) && (!m2.name.equals(name));
        }
        if (GameWorld.partyList.size() == 4) {
            PartyMember m1 = (PartyMember) GameWorld.partyList.elementAt(1);
            PartyMember m2 = (PartyMember) GameWorld.partyList.elementAt(2);
            PartyMember m3 = (PartyMember) GameWorld.partyList.elementAt(3);
            return (!m1.name.equals(name)) && (!m2.name.equals(name)) && (!m3.name.equals(name));
        }
        if (GameWorld.partyList.size() == 5) {
            PartyMember m1 = (PartyMember) GameWorld.partyList.elementAt(1);
            PartyMember m2 = (PartyMember) GameWorld.partyList.elementAt(2);
            PartyMember m3 = (PartyMember) GameWorld.partyList.elementAt(3);
            PartyMember m4 = (PartyMember) GameWorld.partyList.elementAt(4);
            return (!m1.name.equals(name)) && (!m2.name.equals(name)) && (!m3.name.equals(name)) && (!m4.name.equals(name));
        }
        if (GameWorld.partyList.size() == 6) {
            PartyMember m1 = (PartyMember) GameWorld.partyList.elementAt(1);
            PartyMember m2 = (PartyMember) GameWorld.partyList.elementAt(2);
            PartyMember m3 = (PartyMember) GameWorld.partyList.elementAt(3);
            PartyMember m4 = (PartyMember) GameWorld.partyList.elementAt(4);
            PartyMember m5 = (PartyMember) GameWorld.partyList.elementAt(5);
            return (!m1.name.equals(name)) && (!m2.name.equals(name)) && (!m3.name.equals(name)) && (!m4.name.equals(name)) && (!m5.name.equals(name));
        }
        return false;
    }

    /**
     * Polls every 2 seconds while this player's hp is above 0 and returns once allPartyReady
     * holds. It also returns when hp drops to 0 or below, or at once when no target is set.
     */
    public static void waitUntilReady() {
        if (targetName == null) {
            return;
        }
        while (PlayerState.current().hp > 0) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
            }
            if (allPartyReady()) {
                return;
            }
        }
    }

    /**
     * Notifies first so any thread blocked in an await or in run's waits returns, then clears
     * every waiting flag. It also clears paused, MapState.busy and CombatHelper's state.
     */
    public static void resetAllFlags() {
        // The notify comes before the flags are cleared, because each release method checks its
        // flag before notifying and would do nothing once the flag is false.
        synchronized (monitor) {
            monitor.notifyAll();
        }
        waitingReply = false;
        waitingAck = false;
        waitingSkillUse = false;
        waitingConfirm = false;
        waitingIdle = false;
        waitingResume = false;
        waitingMerge = false;
        waitingPanel = false;
        paused = false;
        waitingLoad = false;
        waitingSkillUp = false;
        waitingPotential = false;
        waitingSync = false;
        MapState.busy = false;
        CombatHelper.reset();
    }

    /**
     * Calls begin on the current task before the thread starts, so the first tick sees a task that
     * has already begun.
     */
    public final void start() {
        if (!running) {
            if (currentTask != null) {
                currentTask.begin();
            }
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing running ends the loop at its next check. The interrupt cuts short the closing sleep
     * of a pass; that InterruptedException reaches the outer catch and leaves run at once.
     */
    public static void stop() {
        running = false;
        if (thread != null) {
            // Runs only when a thread was started; waiters are woken before the interrupt.
            resetAllFlags();
            thread.interrupt();
        }
    }

    /**
     * The new task keeps a link to the task it covers, which popTask later restores.
     */
    private static void pushTask(BotTask task) {
        task.previous = currentTask;
        currentTask = task;
    }

    /**
     * Needs a non-null currentTask. Flags are cleared, then the task below becomes current, which
     * may be null.
     */
    public static void popTask() {
        resetAllFlags();
        currentTask = currentTask.previous;
    }

    /**
     * The zone is -1 when PlayerState.anyZone is on, otherwise the current zone.
     */
    public final void queueAttack(int target, int mapId) {
        attackTask.setTarget(target, mapId,
                PlayerState.anyZone ? -1 : (int) MapState.zone);
        pushTask(attackTask);
    }

    /**
     * Same zone rule as queueAttack, applied to the skill task.
     */
    public final void queueSkill(int target, int mapId) {
        skillTask.setTarget(target, mapId,
                PlayerState.anyZone ? -1 : (int) MapState.zone);
        pushTask(skillTask);
    }

    /**
     * Restarts the repair task before putting it on top of the stack.
     */
    public final void queueRepair() {
        repairTask.start();
        pushTask(repairTask);
    }

    /**
     * Restarts the heal task before putting it on top of the stack.
     */
    public final void queueHeal() {
        healTask.start();
        pushTask(healTask);
    }

    /**
     * Sets the bag task to the current map and zone together with the two move options, then makes
     * it current.
     */
    private void queueMove(boolean paidMove, boolean npcTalk) {
        bagTask.configure(MapState.currentMap, MapState.zone,
                paidMove, npcTalk);
        pushTask(bagTask);
    }

    /**
     * Drops the whole stack at once, unlike popTask, which returns to the previous task.
     */
    public static void clearTask() {
        resetAllFlags();
        currentTask = null;
    }

    /**
     * Two cases give true. If this player is the target, any name in partyNames is accepted;
     * otherwise, when the party has more than one member, this player must be the party's first
     * entry and the name must be the target. Every other case gives false.
     */
    public static boolean isLeader(String name) {
        if (targetName == null) {
            return false;
        }
        String self = PlayerState.current().playerName;
        if (self.equals(targetName)) {
            if (inParty(name)) {
                return true;
            }
        } else if (GameWorld.partyList.size() > 1) {
            String leaderName = ((PartyMember) GameWorld.partyList.firstElement()).name;
            if (self.equals(leaderName) && name.equals(targetName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks in the configured partyNames list, not in GameWorld.partyList.
     */
    public static boolean inParty(String name) {
        for (int i = 0; i < partyNames.size(); i++) {
            if (name.equals(partyNames.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each template id from 0 to stoneTier minus 2, counts bag slots holding that id and
     * returns true at the first id with four or more. For example, stoneTier 4 checks ids 0, 1 and
     * 2, and stoneTier 1 or less checks nothing and gives false.
     */
    private static boolean hasFourStacks() {
        for (int tier = 0; tier < PlayerState.stoneTier - 1; tier++) {
            PlayerState state = PlayerState.current();
            int count = 0;
            for (int j = 0; j < state.bag.length; j++) {
                if (state.bag[j] != null && state.bag[j].template.id == tier) {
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
     * Counts bag slots whose template has kind 18 and the given level; run passes
     * PlayerState.watchKind and acts only when the count is 0.
     */
    private static int countItemsOfKind(int level) {
        int count = 0;
        PlayerState state = PlayerState.current();
        for (int i = 0; i < state.bag.length; i++) {
            ItemSlot slot;
            if ((slot = state.bag[i]) != null && slot.template.kind == 18 && slot.template.level == level) {
                count++;
            }
        }
        return count;
    }

    /**
     * Any exception, interruption included, is ignored, so the call may return before the time is
     * up.
     */
    public static void sleepMs(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
        }
    }

    /**
     * Each pass times itself and sleeps the rest of 100 ms. An exception inside a pass is printed
     * and the loop goes on; one that escapes the pass, such as an interrupt during the closing
     * sleep, ends run without a message.
     */
    public final void run() {
        try {
            while (running) {
                long tickStart = System.currentTimeMillis();
                try {
                    PlayerState state = PlayerState.current();

                    // Main auto-player tick logic
                    if (currentTask != null) {
                        // The task ticks first, so every later step in the pass sees the state the
                        // tick left.
                        currentTask.tick();
                        // Records the task's current skill as the player's last skill only when
                        // the template id differs, so an unchanged skill is not written again.
                        if (BotTask.currentSkill != null && (state.lastSkill == null
                                || state.lastSkill.template.id != BotTask.currentSkill.template.id)) {
                            state.lastSkill = BotTask.currentSkill;
                        }
                        if (PlayerState.refreshOnMap && pendingRefresh) {
                            pendingRefresh = false;
                            if(!MapState.isPlayable(MapState.currentMap))
                                currentTask.interrupt();
                        }
                        // Skill points are spent only on the current skill and only below its
                        // maximum level.
                        if (state.skillPoints > 0
                                && PlayerState.skillPointsOn
                                && BotTask.currentSkill != null
                                && BotTask.currentSkill.level < BotTask.currentSkill.template.maxLevel) {
                            SkillTemplate template = BotTask.currentSkill.template;
                            int pointsToAdd = 0;
                            int nextLevel = BotTask.currentSkill.level + 1;
                            // Counts how many successive levels can be bought. It stops at the
                            // maximum level, at the first level needing more than the player's
                            // level, or when the points run out. For example, skill level 3,
                            // maximum 10, 2 points and levels 4 and 5 both allowed give
                            // pointsToAdd 2.
                            for (; nextLevel <= template.maxLevel
                                    && template.levels[nextLevel].requiredLevel <= state.level
                                    && pointsToAdd < state.skillPoints; pointsToAdd++, nextLevel++) {
                            }
                            if (pointsToAdd > 0) {
                                GameWorld.showMessage(
                                        "Cộng skill " + template.name
                                        + " " + pointsToAdd + " điểm");
                                PacketSender.get()
                                        .upgradeSkill(template.id,
                                                pointsToAdd);
                                // Waits up to 3 seconds and resets the session only if the level
                                // actually rose.
                                if (waitLevelGain()) {
                                    SessionManager.get().reset();
                                }
                            }
                        }
                        if (state.energy > 0 && PlayerState.energyOn) {
                            // Type 3 is used when the player has the bonus, otherwise 0.
                            int bonus = state.hasBonus() ? 3 : 0;
                            // With 100 or more points two requests are sent, 40 points as type 2
                            // and 60 points as the bonus type; below 100, one request sends all
                            // points as the bonus type.
                            if (state.energy >= 100) {
                                GameWorld.showMessage("Cộng tiềm năng");
                                PacketSender.get()
                                        .addEnergy(2, 40);
                                PacketSender.get()
                                        .addEnergy(bonus, 60);
                            } else {
                                GameWorld.showMessage("Cộng tiềm năng");
                                PacketSender.get()
                                        .addEnergy(bonus, state.energy);
                            }
                            // Flag set so releasePotential can end this wait early; otherwise the
                            // pass waits the full 3 seconds.
                            waitingPotential = true;
                            synchronized (monitor) {
                                try {
                                    monitor.wait(3000L);
                                } catch (InterruptedException ex) {
                                }
                            }
                        }
                        // Runs only outside map 138 on a playable map, with both toggles on, a
                        // watch value of 50 or less, more than one filled slot and no matching
                        // kind 18 item in the bag.
                        if (MapState.currentMap != 138
                                && MapState.isPlayable(MapState.currentMap)
                                && PlayerState.autoSkillOn
                                && PlayerState.skillUpOn
                                && PlayerState.watchKind <= 50
                                && state.countFilled() > 1
                                && countItemsOfKind(PlayerState.watchKind) == 0) {
                            MapState.setSlot(0);
                            CombatHelper.fight();
                        }
                        // Item upkeep below applies only on maps that pass isTypeA or isTypeC.
                        if (MapState.isTypeA(MapState.currentMap) || MapState.isTypeC(MapState.currentMap)) {
                            int itemCount;
                            int watchValue = PlayerState.watchKind;
                            if (PlayerState.skillUpOn
                                    && state.countFilled() > 1
                                    && state.stamina > 3
                                    && PlayerState.watchKind <= 50
                                    && countItemsOfKind(PlayerState.watchKind) == 0) {
                                // Two items are requested, or one if the queue holds an entry with
                                // item type 0; the break stops the count at the first such entry.
                                itemCount = 2;
                                for (int i = 0; i < state.queue.size(); i++) {
                                    QueueEntry qi = (QueueEntry) state.queue.elementAt(i);
                                    if (qi.item.type == 0) {
                                        itemCount--;
                                        break;
                                    }
                                }
                                GameWorld.uiState().setPanel(4, 0, 0);
                                // A watch value of 50 maps to 7; any other value is divided by 10,
                                // so 30 gives 3 and 45 gives 4.
                                if (watchValue == 50) {
                                    PacketSender.get()
                                            .useSkill(9, 7,
                                                    itemCount);
                                } else {
                                    PacketSender.get()
                                            .useSkill(9,
                                                    watchValue / 10,
                                                    itemCount);
                                }
                                awaitSkillUse();
                            }
                            // On map 138 the request is sent only when the player holds neither
                            // item 35 nor item 37.
                            if (MapState.currentMap == 138
                                    && state.countFilled() > 1
                                    && !state.hasItem(35)
                                    && !state.hasItem(37)) {
                                GameWorld.uiState().setPanel(4, 0, 0);
                                PacketSender.get()
                                        .useSkill(9, 6, 1);
                                awaitSkillUse();
                            }
                            // Everything from here to the end of the block runs only while
                            // countFilled is under 10.
                            if (state.countFilled() < 10) {
                                if (PlayerState.grabItems) {
                                    GameWorld.uiState().setPanel(4, 0, 0);
                                    for (int i = 0; i < state.bag.length; i++) {
                                        ItemSlot bi;
                                        // Each bag slot that shouldUseItem accepts is marked as
                                        // the selected item with pending action 1 before its use
                                        // request is sent.
                                        if (shouldUseItem(bi = state.bag[i])) {
                                            GameWorld.pendingAction = 1;
                                            GameWorld.uiState().selectedItem = bi;
                                            PacketSender.get()
                                                    .useItem(bi.uid, 1);
                                        }
                                    }
                                }
                                // Stone smashing needs stamina above 9, at least one filled slot
                                // and four stones of one tier.
                                if (PlayerState.smashStones
                                        && state.stamina > 9
                                        && state.countFilled() > 0) {
                                    if (hasFourStacks()) {
                                        boolean isTypeC;
                                        if (isTypeC = MapState.isTypeC(MapState.currentMap)) {
                                            ItemSlot smashItem;
                                            // Prefers item 37, then item 35. If neither is held it
                                            // asks for one, waits, sleeps 800 ms and then looks
                                            // only for item 35.
                                            if ((smashItem = state.findItem(37)) == null
                                                    && (smashItem = state.findItem(35)) == null) {
                                                GameWorld.uiState().setPanel(4, 0, 0);
                                                PacketSender.get()
                                                        .useSkill(9, 6, 1);
                                                awaitSkillUse();
                                                Thread.sleep(800L);
                                                smashItem = state.findItem(35);
                                            }
                                            // The item is equipped into slot 5 only if one was
                                            // found; otherwise the fight step is skipped.
                                            if (smashItem != null) {
                                                PacketSender.get()
                                                        .equipItem(smashItem.uid, 5);
                                                CombatHelper.fight();
                                            }
                                        }
                                        if (MapState.isTypeA(MapState.currentMap)) {
                                            // Opens panel 6, then waits up to 5 seconds for
                                            // releasePanel before reading the bag.
                                            GameWorld.uiState().setPanel(6, 1, 1);
                                            waitingPanel = true;
                                            synchronized (monitor) {
                                                try {
                                                    monitor.wait(5000L);
                                                } catch (InterruptedException ex) {
                                                }
                                            }
                                            Vector slotGroup = new Vector();
                                            // Tiers are processed from the lowest up, so stones
                                            // made by merging a lower tier are seen when their own
                                            // tier is scanned.
                                            for (int lvl = 0; lvl < PlayerState.stoneTier - 1; lvl++) {
                                                slotGroup.removeAllElements();
                                                for (int i = 0; i < state.bag.length; i++) {
                                                    ItemSlot gi;
                                                    if ((gi = state.bag[i]) != null && gi.template.id == lvl) {
                                                        slotGroup.addElement(gi);
                                                    }
                                                }
                                                // Keeps merging while four or more stones of this
                                                // tier remain.
                                                while (slotGroup.size() >= 4) {
                                                    int multiplier = 1;
                                                    int reachedTier = lvl;
                                                    // The batch grows fourfold per affordable tier step
                                                    // and stops at 16, below the top tier, or when the
                                                    // stones run short. For example, 20 tier-0 stones
                                                    // with both tier costs affordable give 1, 4 and then
                                                    // 16, sending 16 stones and leaving 4 for the next
                                                    // round.
                                                    while (reachedTier < PlayerState.stoneTier - 1
                                                            && GameWorld.mergeCost[reachedTier] <= state.yen
                                                            && (multiplier << 2) <= slotGroup.size()
                                                            && multiplier < 16) {
                                                        multiplier <<= 2;
                                                        reachedTier++;
                                                    }
                                                    // When even the first step cannot be paid for, this
                                                    // tier is left and the next one is tried.
                                                    if (multiplier == 1) {
                                                        break;
                                                    }
                                                    // The batch has room for 24 entries, but only the
                                                    // first multiplier entries are filled.
                                                    GameWorld.batch = new ItemSlot[24];
                                                    for (int i = 0; i < multiplier; i++) {
                                                        ItemSlot si = (ItemSlot) slotGroup.elementAt(0);
                                                        GameWorld.batch[i] = si;
                                                        // The bag is indexed by uid here; each stone is
                                                        // removed locally before the request goes out.
                                                        state.bag[si.uid] = null;
                                                        slotGroup.removeElementAt(0);
                                                    }
                                                    PacketSender.get()
                                                            .mergeItems(GameWorld.batch);
                                                    // Waits up to 2 seconds for wakeBattleWait. Whatever
                                                    // GameWorld.batch[0] then holds is stored back into
                                                    // the bag at its uid.
                                                    waitingMerge = true;
                                                    synchronized (monitor) {
                                                        try {
                                                            monitor.wait(2000L);
                                                        } catch (InterruptedException ex) {
                                                        }
                                                    }
                                                    if (GameWorld.batch[0] != null) {
                                                        state.bag[GameWorld.batch[0].uid] = GameWorld.batch[0];
                                                    }
                                                }
                                            }
                                            noopFlush();
                                        }
                                        // Opens panel 4 and waits up to 5 seconds only when the
                                        // player has no pending item.
                                        if (PlayerState.current().pendingItem == null) {
                                            PacketSender.get()
                                                    .openPanel(4);
                                            waitLoadTimed();
                                        }
                                        GameWorld.uiState().setPanel(5, 0, 0);
                                        // Drops stones of the top tier (template id stoneTier
                                        // minus 1), at most as many as countAvailable reported
                                        // before the loop.
                                        int freeSlots = state.countAvailable();
                                        for (int i = 0; i < state.bag.length; i++) {
                                            ItemSlot di;
                                            if ((di = state.bag[i]) != null
                                                    && di.template.id == PlayerState.stoneTier - 1
                                                    && freeSlots > 0) {
                                                PacketSender.get()
                                                        .dropItem(di.uid);
                                                freeSlots--;
                                            }
                                        }
                                        // On type C maps the current task is interrupted after
                                        // smashing.
                                        if (isTypeC) {
                                            currentTask.interrupt();
                                        }
                                    }
                                }
                                // Runs on every pass that reaches this block, and waitLoadTimed
                                // can add up to 5 seconds to that pass.
                                PacketSender.get().clearQueue();
                                CombatHelper.get().stop();
                                waitLoadTimed();
                            }
                        }
                    }

                    // Item pickup logic
                    if (pickUpEnabled) {
                        // Starting at 100 limits the search to drops closer than 100; each closer
                        // match replaces the current best.
                        int bestDist = 100;
                        MonsterEntry bestItem = null;
                        for (int i = 0; i < GameWorld.monsters.size(); i++) {
                            MonsterEntry mi = (MonsterEntry) GameWorld.monsters.elementAt(i);
                            int dist = Geometry.distance(state.posX, state.posY,
                                    mi.posX, mi.posY);
                            // A drop qualifies if shouldKeepItem accepts it, or if the player's
                            // stance id is 1 and the item id is 218; it also needs more than two
                            // filled slots, kind 19, or a stackable item the player already holds.
                            if ((bestDist == -1 || dist < bestDist)
                                    && (shouldKeepItem(mi.ref)
                                    || (state.stance.id == 1 && mi.ref.id == 218))
                                    && (state.countFilled() > 2
                                    || mi.ref.kind == 19
                                    || (mi.ref.stackable && state.hasItem(mi.ref.id)))) {
                                bestDist = dist;
                                bestItem = mi;
                            }
                        }
                        if (bestItem != null) {
                            // At most one pickup request per pass, followed by a 50 ms pause.
                            PacketSender.get().pickMonster(bestItem.monsterId);
                            Thread.sleep(50L);
                        }
                    }

                    // Auto-invite party members
                    if (partyNames.size() != 0
                            && GameWorld.partyList.size() == 0
                            && listening) {
                        PacketSender.get().createParty();
                    }
                    // Invites only when this player is the party's first entry, the party is
                    // smaller than partyNames plus one and 15 seconds have passed since the last
                    // invite.
                    if (listening
                            && partyNames.size() != 0
                            && GameWorld.partyList.size() > 0
                            && GameWorld.partyList.size() < partyNames.size() + 1
                            && ((PartyMember) GameWorld.partyList.firstElement()).id == PlayerState.current().playerId
                            && System.currentTimeMillis() - lastPartyCheck >= 15000L) {
                        for (int i = 0; i < partyNames.size(); i++) {
                            String pn = (String) partyNames.elementAt(i);
                            if (isNotInParty(pn)) {
                                PacketSender.get().inviteMember(pn);
                                // Waits 2 seconds after each invite; lastPartyCheck changes only
                                // when an invite is actually sent.
                                SkillTask.Sleep(2000L);
                                lastPartyCheck = System.currentTimeMillis();
                            }
                        }
                    }

                    // Stop once the experience bar is nearly full
                    if (stopAtLevelTarget) {
                        // 100L makes the product long. The percentage is an integer that rounds
                        // down, so 980 of 1000 gives 98 and stops, while 979 gives 97.
                        if (state.exp * 100L / GameWorld.expTable[state.level] >= 98L) {
                            resetAllFlags();
                            currentTask = null;
                            SessionManager.get().close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Block until released while the player is paused
                if (PlayerState.current().paused) {
                    // The flag lets releaseResume wake this wait; paused is checked again under
                    // the lock so a resume that came in between is not missed.
                    waitingResume = true;
                    synchronized (monitor) {
                        try {
                            if (PlayerState.current().paused) {
                                // No timeout: only releaseResume, resetAllFlags, another notify or
                                // an interrupt ends this wait.
                                monitor.wait();
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                long elapsed = System.currentTimeMillis() - tickStart;
                // A pass that took 30 ms sleeps 70 ms more; one that took 100 ms or longer does
                // not sleep.
                Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins the values with single spaces and no trailing space; an empty array gives "".
     */
    public static String levelsToString() {
        String result = "";
        for (int i = 0; i < levels.length; i++) {
            result += (i == levels.length - 1
                    ? String.valueOf(levels[i])
                    : levels[i] + " ");
        }
        return result;
    }

    /**
     * Each space-separated token becomes one number, and a token that fails to parse becomes -1.
     * For example, "10 x 30" gives 10, -1, 30, and two spaces in a row give an empty token and so
     * a -1.
     */
    public static void parseLevels(String text) {
        String[] parts = splitText(text, " ");
        int[] nums = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                nums[i] = Integer.parseInt(parts[i]);
            } catch (Exception ex) {
                nums[i] = -1;
            }
        }
        levels = nums;
    }

    /**
     * Duplicates are ignored. The id goes into the first negative slot, and when none is free the
     * array grows by 10 free slots; for example, a full array of 30 becomes 40 long with the id at
     * index 30.
     */
    public static void addKeptItem(short itemId) {
        for (int i = 0; i < keptItemIds.length; i++) {
            if (keptItemIds[i] == itemId) {
                return;
            }
        }
        int freeSlot = -1;
        for (int i = 0; i < keptItemIds.length; i++) {
            if (keptItemIds[i] < 0) {
                freeSlot = i;
                break;
            }
        }
        if (freeSlot == -1) {
            // Grow the array by 10 free (-1) slots
            freeSlot = keptItemIds.length;
            short[] newArr = new short[keptItemIds.length + 10];
            System.arraycopy(keptItemIds, 0, newArr, 0, keptItemIds.length);
            for (int i = keptItemIds.length; i < newArr.length; i++) {
                newArr[i] = -1;
            }
            keptItemIds = newArr;
        }
        keptItemIds[freeSlot] = itemId;
    }

    /**
     * Every matching entry becomes -1, so its slot can be reused by addKeptItem.
     */
    public static void removeKeptItem(short itemId) {
        for (int i = 0; i < keptItemIds.length; i++) {
            if (keptItemIds[i] == itemId) {
                keptItemIds[i] = -1;
            }
        }
    }

    /**
     * Moves each positive entry into the earliest -1 slot at or before it. For example, -1, 5, -1,
     * 7 becomes 5, 7, -1, -1. Entries of 0 stay in place.
     */
    public static void compactKeptItems() {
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

    /**
     * Returns true as soon as one enabled pick rule matches. If none match, the item is kept only
     * when its id appears among the positive keptItemIds entries. Event items match either of the
     * two label prefixes, which differ only in letter case.
     */
    public static boolean shouldKeepItem(ItemFilter data) {
        // Each clause is true when its pick rule does not match, so the fallback list is checked
        // only when all six rules fail.
        if ((!PlayerState.pickDrop || data.kind != 19)
                && (!PlayerState.pickEquip || ((data.kind != 16) && (data.kind != 17)) || data.level < PlayerState.minEquipLevel)
                && (!PlayerState.pickSpecial || data.kind != 26 || data.id < PlayerState.minTier - 1)
                && (!PlayerState.grabItems || !data.isEquip() || data.level < PlayerState.minStars)
                && (!PlayerState.pickMisc || !data.isMisc())
                && (!PlayerState.pickEvent || data.kind != 27 || ((!data.label.startsWith("Vật phẩm sự kiện")) && (!data.label.startsWith("Vật phẩm Sự kiện"))))) {
            for (int i = 0; i < keptItemIds.length; i++) {
                if (keptItemIds[i] > 0) {
                    if (data.id == keptItemIds[i]) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Null items and items with charges above 0 give false, and only template kinds below 10 or
     * from 29 to 32 can give true.
     */
    public static boolean shouldUseItem(ItemSlot item) {
        if (item != null && item.charges <= 0) {
            if (item.template.kind < 10 || (item.template.kind >= 29 && item.template.kind <= 32)) {
                // For a lock time of 0, sends a discard request and waits for the load. A timeout,
                // or options that are still null afterwards, gives false.
                if (item.lockTime == 0L) {
                    PacketSender.get()
                            .discardItem(item.slotIndex, item.uid);
                    if (!waitLoadTimed() || item.optionList == null) {
                        return false;
                    }
                }
                // Option 85 excludes the item before any other rule is checked.
                if (item.hasOption(85)) {
                    return false;
                }
                // Kinds 29 to 32 are accepted only at quality 0.
                if (item.template.kind >= 29 && item.template.kind <= 32) {
                    return item.quality == 0;
                }
                if (item.quality == 5) {
                    return true;
                }
                // The first option decides in most cases: one that is null or not of detail kind 2
                // gives true, and for item kind 1 options 0, 1, 8 and 9 settle the answer. The
                // loop goes past the first option only for other kinds whose options are all of
                // detail kind 2, and an empty list skips it.
                for (int j = 0; j < item.optionList.size(); j++) {
                    ItemOption oi = (ItemOption) item.optionList.elementAt(j);
                    if (!(oi != null && oi.detail.kind == 2)) {
                        return true;
                    }
                    if (item.template.kind == 1) {
                        if (item.hasOption(0) && item.hasOption(1)) {
                            return !item.hasOption(8) && !item.hasOption(9);
                        }
                        return true;
                    }
                }
                // After the loop, an item lacking option 6 or option 7 is accepted, and a kind 8
                // item lacking option 16 is accepted; every other item gives false.
                if (!item.hasOption(6) || !item.hasOption(7)) {
                    return true;
                }
                if (item.template.kind == 8 && !item.hasOption(16)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Holding item 37 or 35, the player moves straight to MapState.targetY while keeping x.
     * Otherwise, if the player found by findPlayer(13) is within 200 on both axes, this player
     * moves 200 to one side of them, then a move-to-safe request is sent.
     */
    public static void moveAwayFromTarget() {
        PlayerState state = PlayerState.current();
        if (state.hasItem(37) || state.hasItem(35)) {
            state.moveTo(state.posX, MapState.targetY);
            sleepMs(100L);
        } else {
            PlayerState other = GameWorld.findPlayer(13);
            if (other != null && Math.abs(other.posX - state.posX) <= 200
                    && Math.abs(other.posY - state.posY) <= 200) {
                // Steps left when the other player's x is above 200, else right; an x of 500 gives
                // 300 and 150 gives 350.
                int offset = other.posX > 200 ? other.posX - 200 : other.posX + 200;
                state.moveTo(offset, other.posY);
            }
            PacketSender.get().moveToSafe();
        }
    }

    /**
     * Returns true when the command was recognized. The letters before the first digit form the
     * command and are lowercased; the digits right after them form the number, and anything after
     * those digits is ignored, so "GM12" gives "gm" with 12 and "da3x" gives "da" with 3.
     */
    public final boolean handleCommand(String message) throws InterruptedException {
        int index = 0;

        int i;
        String commandName;
        StringBuffer sb = new StringBuffer();
        StringBuffer numBuffer = new StringBuffer();
        // Letters before the first digit form the command, the following digits its number
        for (i = 0; i < message.length(); i++) {
            char ch = message.charAt(i);
            if (ch >= '0' && ch <= '9') {
                for (; i < message.length(); i++) {
                    if ((ch = message.charAt(i)) >= '0' && ch <= '9') {
                        numBuffer.append(ch);
                    } else {
                        break;
                    }
                }
                break;
            }
            sb.append(ch);
        }

        commandName = sb.toString().toLowerCase();
        // Digits that overflow an int fail to parse, so the number stays 0.
        if (numBuffer.length() > 0) {
            try {
                index = Integer.parseInt(numBuffer.toString());
            } catch (Exception ex) {
            }
        }

        // An index outside mapNames moves nowhere but still counts as handled.
        if (commandName.equals("gm")) {
            if (index < MapState.mapNames.length && index >= 0) {
                GameWorld.showMessage("Go to: " + MapState.mapNames[index]);
                MapState.goTo(index);
            }
            return true;
        }
        if (commandName.equals("u")) {
            // No number or 0 means a step of 50.
            if (index == 0) {
                index = 50;
            }
            GameWorld.showMessage("Khinh không " + index);
            // Moves up by lowering y, for example from y 300 to 250 with the default step.
            PlayerState.current().moveTo(PlayerState.current().posX,
                    PlayerState.current().posY - index);
            return true;
        }
        if (commandName.equals("d")) {
            if (index == 0) {
                index = 50;
            }
            GameWorld.showMessage("Độn thổ " + index);
            // Same step rule as "u", but adds to y.
            PlayerState.current().moveTo(PlayerState.current().posX,
                    PlayerState.current().posY + index);
            return true;
        }
        if (commandName.equals("a")) {
            // The message shows the index the new point will take, read before it is appended.
            GameWorld.showMessage("Thêm vị trí "
                    + pathX.size());
            // Both coordinates are appended together so the two lists stay paired.
            pathX.addElement(new Integer(PlayerState.current().posX));
            pathY.addElement(new Integer(PlayerState.current().posY));
            return true;
        }
        // Queues the skill task on the current map and turns on pickup, fighting and the special
        // pick rule at tier 5.
        if (commandName.equals("nda")) {
            GameWorld.showMessage("Nhặt VP");
            queueSkill(-1, MapState.currentMap);
            PlayerState.minTier = 5;
            auto = true;
            PlayerState.pickSpecial = true;
            pickUpEnabled = true;
            fightingEnabled = true;
            PlayerState.autoSpend = true;
            ClientSettings.fastMode = false;
            minLevel = 200;
            return true;
        }
        if (commandName.equals("da")) {
            // Without a number the stone toggle flips and is saved.
            if (index == 0) {
                PlayerState.smashStones = !PlayerState.smashStones;
                MessageBox.show((PlayerState.smashStones
                        ? "Đang luyện đá "
                        + PlayerState.stoneTier + ". Bật"
                        : " Tắt luyện đá!"));
                PlayerState.saveState();
                return true;
            }
            // A number of 2 or more sets the tier and turns smashing on. A number of 1 matches
            // neither branch, falls through the later checks and returns false.
            if (index >= 2) {
                PlayerState.smashStones = true;
                PlayerState.stoneTier = index;
                MessageBox.show("Bật luyện đá " + index);
                PlayerState.saveState();
                return true;
            }
        }
        if (commandName.equals("auto")) {
            if (auto) {
                MessageBox.show("Bạn đang bật auto");
            } else if (auto) {
                MessageBox.show("Bạn đang auto rồi đấy");
            } else if (!PlayerState.smashStones) {
                MessageBox.show("Bạn chưa cài luyện đá");
            } else {
                auto = true;
                PlayerState.minTier = 5;
                PlayerState.pickSpecial = true;
                PlayerState.anyZone = false;
                PlayerState.noTrade = false;
                PlayerState.autoSpend = true;
                pickUpEnabled = true;
                fightingEnabled = true;
                ClientSettings.fastMode = false;
                maxLevel = 1;
                // Appends the main route to any points already in the path lists; it does not
                // clear them.
                loadPathMain();
                minLevel = 200;
                banda5.disconnect = true;
                // Queues the skill task on map 55 with any target.
                AutoPlayer.instance.queueSkill(-1, 55);
                GameWorld.showMessage("Bật auto");
            }
            return true;
        } else if (commandName.equals("p")) {
            // Acts only while pickSpecial is on; it then clears the path, the task and all waiting
            // flags, yet still returns true when nothing was on.
            if (PlayerState.pickSpecial) {
                PlayerState.pickSpecial = false;
                auto = false;
                PlayerState.anyZone = false;
                PlayerState.noTrade = false;
                PlayerState.autoSpend = false;
                pickUpEnabled = false;
                fightingEnabled = false;
                ClientSettings.fastMode = true;
                PlayerState.smashStones = false;
                pathX.removeAllElements();
                pathY.removeAllElements();
                minLevel = -1;
                banda5.disconnect = false;
                resetAllFlags();
                AutoPlayer.currentTask = null;
                GameWorld.showMessage("Tắt auto");
            }
            return true;
        }
        return false;
    }

    /**
     * Appends 33 points in three columns at x 310, 240 and 140, with y going from 168 to 1368 in
     * steps of 120. The route runs down the 310 column from y 1368, back up the 240 column from y
     * 168, and down the 140 column from y 1368 again.
     */
    private void loadPathMain() {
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
     * Appends 14 points: four along y 120 with x rising to 513, then out to x 1352 near y 216, and
     * back along y 264 and 312 to x 177.
     */
    private void loadPathAlt() {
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

    /**
     * Each reply goes out twice, through ChatSender and as a whisper packet.
     */
    private static void sendToChat(String recipient, String message) {
        new ChatSender();
        ChatSender.get().send(recipient, PlayerState.current().playerName, message);
        PacketSender.get().sendWhisper(recipient, message);
    }

    public final void onChatCommand(String from, String message) {
        PlayerState state = PlayerState.current();
        // xemxu, xemlv and mapup are matched ignoring case; the disconnect code must match
        // exactly.
        if (message.toLowerCase().equals("xemxu")) {
            sendToChat(from, dichvu);
            sendToChat(from, "Yên: " + state.yen + " Xu: "
                    + state.xu + " Lượng: " + state.luong);
            if (currentTask != null) {
                // Multiplies before dividing, in long. For example, 7000 yen over 1800 s gives
                // 14000. Zero elapsed seconds give 0.
                int gainedYen = PlayerState.current().yen - currentTask.startYen;
                int elapsedSeconds = (int) ((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                // The yen gain can be negative when the player spent more than was earned since
                // the task started.
                sendToChat(from, "Up " + gainedYen + " trong "
                        + formatTime(elapsedSeconds));
                sendToChat(from, "Trung bình 1h "
                        + (elapsedSeconds > 0 ? gainedYen * 3600L / elapsedSeconds : 0L));
            }
        } else if (message.toLowerCase().equals("xemlv")) {
            long expScaled;
            // expScaled is the percentage times 100 and hundredths holds its last two digits; for
            // example, 1234 of 10000 gives 1234, printed as 12.34. expGain is used instead of exp
            // when it is positive, and the line then shows a minus sign.
            long hundredths = (expScaled = (PlayerState.current().expGain > 0L ? PlayerState.current().expGain : PlayerState.current().exp) * 10000L / GameWorld.expTable[PlayerState.current().level]) % 100L;
            sendToChat(from, dichvu);
            sendToChat(from, "LV: " + state.level + " + " + (PlayerState.current().expGain > 0L ? "-" : "")
                    + expScaled / 100L + "."
                    + (hundredths < 10L ? "0" + hundredths : String.valueOf(hundredths)) + "%");
            if (currentTask != null) {
                long expGained = PlayerState.current().expTotal - currentTask.startExp;
                // Works out to the gained experience times 100 over the level's table value, as a
                // float percentage.
                float percentGained = (expGained * 10000.0F) / GameWorld.expTable[PlayerState.current().level] / 100.0F;
                int elapsedSeconds = (int) ((System.currentTimeMillis() - currentTask.startTime) / 1000L);
                sendToChat(from, "Up " + expGained + "-" + percentGained + "%"
                        + " trong " + formatTime(elapsedSeconds));
                // Zero elapsed seconds give 0.
                sendToChat(from, "Trung bình 1h "
                        + (elapsedSeconds > 0 ? percentGained / elapsedSeconds * 3600.0F : 0.0F) + "%");
            }
        } else if (message.toLowerCase().equals("mapup")) {
            // The position and map are reported only while a task is running.
            if (currentTask != null) {
                sendToChat(from, dichvu);
                sendToChat(from, "Tọa độ: " + PlayerState.current().posX + "-" + PlayerState.current().posY + " map: " + MapState.mapNames[MapState.currentMap] + " khu: " + MapState.zone);
            }
        } else if (message.equals(ConnectionEvent.disconnectCode)) {
            // The disconnect code clears the task and closes the session.
            resetAllFlags();
            currentTask = null;
            SessionManager.get().close();
        }
    }

    /**
     * Counts the separators first to size the array, then cuts the text between them. "a  b" split
     * on a space gives "a", "" and "b"; text without the separator gives one element, and a
     * trailing separator adds a trailing empty string.
     */
    private static String[] splitText(String text, String pattern) {
        int lastIdx;
        int tokenIndex = 0;
        int patternLen = pattern.length();
        for (int nextIdx = text.indexOf(pattern, 0); nextIdx != -1; tokenIndex++) {
            nextIdx += patternLen;
            nextIdx = text.indexOf(pattern, nextIdx);
        }
        String[] result = new String[tokenIndex + 1];
        int startIdx = 0;
        tokenIndex = 0;
        for (lastIdx = text.indexOf(pattern); lastIdx != -1; lastIdx = text.indexOf(pattern, startIdx)) {
            result[tokenIndex] = text.substring(startIdx, lastIdx);
            startIdx = lastIdx + patternLen;
            tokenIndex++;
        }
        result[tokenIndex] = text.substring(startIdx, text.length());
        return result;
    }

    public final void onRemoteCommand(String from, String message) {
        // Commands are ignored unless following is on, a target is set, the sender is that target
        // and this player is not the target itself.
        if (!PlayerState.followOn || targetName == null || !from.equals(targetName) || PlayerState.current().playerName.equals(targetName)) {
            return;
        }
        String[] args = splitText(message, " ");
        try {
            if (args[0].equals("tsa")) {
                // While the bag task is current, "tsa" only changes its destination map and zone
                // and pushes nothing.
                if (currentTask == bagTask) {
                    bagTask.mapId = Integer.parseInt(args[1]);
                    bagTask.zoneId = Integer.parseInt(args[2]);
                    return;
                }
                // Argument layout is "tsa map zone", "ts map zone target", and "att skillGroup
                // zone skillId". Missing or non-numeric arguments are caught and printed.
                attackTask.setTarget(-1, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                attackTask.active = true;
                // The attack task goes on the stack on top of whatever was running.
                pushTask(attackTask);
            } else if (args[0].equals("ts")) {
                if (currentTask == bagTask) {
                    bagTask.mapId = Integer.parseInt(args[1]);
                    bagTask.zoneId = Integer.parseInt(args[2]);
                    return;
                }
                // "ts" uses its fourth argument as the attack target.
                attackTask.setTarget(Integer.parseInt(args[3]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                attackTask.active = true;
                pushTask(attackTask);
            } else if (args[0].equals("att")) {
                if (currentTask == bagTask) {
                    bagTask.mapId = Integer.parseInt(args[1]);
                    bagTask.zoneId = Integer.parseInt(args[2]);
                    return;
                }
                int skillGroup = Integer.parseInt(args[1]);
                int skillId = Integer.parseInt(args[3]);
                // If the item in equipped slot 1 already has the requested template id, the heal
                // task is only restarted; otherwise it is given the new group and id.
                ItemRef ref = PlayerState.current().getEquipped(1);
                if (ref != null && ref.templateId == skillGroup) {
                    healTask.start();
                } else {
                    healTask.setTarget(skillGroup, skillId);
                }
                // The zone comes from the third argument in either case.
                healTask.zoneId = Integer.parseInt(args[2]);
                healTask.active = true;
                pushTask(healTask);
            } else if (currentTask != null && currentTask.active) {
                if (args[0].equals("map")) {
                    currentTask.mapId = Integer.parseInt(args[1]);
                } else if (args[0].equals("khu")) {
                    currentTask.zoneId = Integer.parseInt(args[1]);
                } else if ((currentTask instanceof HealTask)) {
                    if (args[0].equals("waitGr")) {
                        HealTask.waitParty = true;
                    } else if (args[0].equals("notifyGr")) {
                        HealTask.waitParty = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Minutes start at 60 s, hours at 60 minutes, days at 24 hours. For example, 125 gives
     * "02:05", 3725 gives "1h2'", and 90000 gives "1d1h". Minutes are not padded in the hour form.
     */
    public static String formatTime(int seconds) {
        int minutes = 0;
        int hours = 0;
        int days = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }
        if (hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }

        String result = "";
        // Only the two largest units are shown, so 86399 gives "23h59'" with the seconds dropped.
        if (days > 0) {
            result = result + days;
            result = result + "d";
            result = result + hours + "h";
        } else if (hours > 0) {
            result = result + hours;
            result = result + "h";
            result = result + minutes + "'";
        } else {
            // In the short form both fields are padded to two digits, so 5 gives "00:05".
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

    /**
     * Builds all static state, including the monitor, so it must run before any wait or release.
     * keptItemIds starts as 30 free (-1) entries.
     */
    public static void cinitclone() {
        AutoPlayer.instance = new AutoPlayer();
        AutoPlayer.running = false;
        AutoPlayer.attackTask = new AttackTask();
        AutoPlayer.skillTask = new SkillTask();
        AutoPlayer.repairTask = new RepairTask();
        AutoPlayer.healTask = new HealTask();
        AutoPlayer.lootTask = new LootTask();
        AutoPlayer.bagTask = new BagTask();
        AutoPlayer.pendingRefresh = false;
        AutoPlayer.waitingMerge = false;
        AutoPlayer.paused = false;
        AutoPlayer.waitingReply = false;
        AutoPlayer.waitingAck = false;
        AutoPlayer.waitingSkillUse = false;
        AutoPlayer.waitingConfirm = false;
        AutoPlayer.waitingIdle = false;
        AutoPlayer.waitingPanel = false;
        AutoPlayer.waitingResume = false;
        AutoPlayer.waitingLoad = false;
        AutoPlayer.waitingSkillUp = false;
        AutoPlayer.waitingPotential = false;
        AutoPlayer.waitingSync = false;
        // The monitor is created here, before any thread can wait on it or release it.
        AutoPlayer.monitor = new Object();
        AutoPlayer.listening = false;
        AutoPlayer.targetName = null;
        AutoPlayer.partyNames = new NumberList();
        AutoPlayer.keptItemIds = new short[30];
        AutoPlayer.minLevel = -1;
        AutoPlayer.maxLevel = -1;
        AutoPlayer.minMap = -1;
        AutoPlayer.maxMap = -1;
        AutoPlayer.pickUpEnabled = false;
        AutoPlayer.fightingEnabled = false;
        AutoPlayer.pathX = new NumberList();
        AutoPlayer.pathY = new NumberList();
        AutoPlayer.pathEnabled = false;
        AutoPlayer.levels = new int[0];
        AutoPlayer.stopAtLevelTarget = false;
        // Default values differ from those in clears, which sets these numbers to 0.
        AutoPlayer.currentLevel = 40;
        AutoPlayer.useItems = false;
        AutoPlayer.itemThreshold = 5;
        AutoPlayer.rebuildFlag = false;
        AutoPlayer.altModeEnabled = false;
        AutoPlayer.expTargetEnabled = false;
        AutoPlayer.expTarget = 100;
        AutoPlayer.expLimitEnabled = false;
        AutoPlayer.expLimit = 100;
        AutoPlayer.skillPointLimitEnabled = false;
        AutoPlayer.skillPointLimit = 100;
        AutoPlayer.auto = false;
        AutoPlayer.dichvu = new String(
                        new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});
        for (int i = 0; i < AutoPlayer.keptItemIds.length; i++) {
            AutoPlayer.keptItemIds[i] = -1;
        }
    }

    /**
     * Nulls the monitor, the lists, and keptItemIds. cinitclone must run again before the class is
     * used.
     */
    public static void clears() {
        AutoPlayer.instance = null;
        AutoPlayer.running = false;
        // running is cleared and the reference dropped, but the thread is not interrupted, so a
        // loop still running leaves only at its next loop check.
        AutoPlayer.thread = null;
        AutoPlayer.currentTask = null;
        AutoPlayer.gameClient = null;
        AutoPlayer.session = null;
        AutoPlayer.attackTask = null;
        AutoPlayer.skillTask = null;
        AutoPlayer.repairTask = null;
        AutoPlayer.healTask = null;
        AutoPlayer.lootTask = null;
        AutoPlayer.bagTask = null;
        AutoPlayer.pendingRefresh = false;
        AutoPlayer.waitingMerge = false;
        AutoPlayer.paused = false;
        AutoPlayer.waitingReply = false;
        AutoPlayer.waitingAck = false;
        AutoPlayer.waitingSkillUse = false;
        AutoPlayer.waitingConfirm = false;
        AutoPlayer.waitingIdle = false;
        AutoPlayer.waitingPanel = false;
        AutoPlayer.waitingResume = false;
        AutoPlayer.waitingLoad = false;
        AutoPlayer.waitingSkillUp = false;
        AutoPlayer.waitingPotential = false;
        AutoPlayer.waitingSync = false;
        AutoPlayer.monitor = null;
        AutoPlayer.savedSkillLevel = 0;
        AutoPlayer.listening = false;
        AutoPlayer.targetName = null;
        AutoPlayer.partyNames = null;
        AutoPlayer.keptItemIds = null;
        AutoPlayer.minLevel = 0;
        AutoPlayer.maxLevel = 0;
        AutoPlayer.minMap = 0;
        AutoPlayer.maxMap = 0;
        AutoPlayer.pickUpEnabled = false;
        AutoPlayer.fightingEnabled = false;
        AutoPlayer.stepCount = 0;
        AutoPlayer.pathX = null;
        AutoPlayer.pathY = null;
        AutoPlayer.pathEnabled = false;
        AutoPlayer.pathIndex = 0;
        AutoPlayer.levels = null;
        AutoPlayer.stopAtLevelTarget = false;
        AutoPlayer.currentLevel = 0;
        AutoPlayer.useItems = false;
        AutoPlayer.itemThreshold = 0;
        AutoPlayer.rebuildFlag = false;
        AutoPlayer.altModeEnabled = false;
        AutoPlayer.expTargetEnabled = false;
        AutoPlayer.expTarget = 0;
        AutoPlayer.expLimitEnabled = false;
        AutoPlayer.expLimit = 0;
        AutoPlayer.skillPointLimitEnabled = false;
        AutoPlayer.skillPointLimit = 0;
        AutoPlayer.auto = false;
        AutoPlayer.dichvu = null;
    }

    static {
        // Runs cinitclone when the class loads, so the static state exists before first use.
        Static.regClass(33);
        cinitclone();
    }
}
