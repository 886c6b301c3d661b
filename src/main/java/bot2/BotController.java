/*
 * Runs a game-playing bot on one background thread. start() launches run(), which about every 100
 * ms updates the task at the head of a linked task stack, then spends skill and potential points,
 * buys potions, uses, merges and sells items, picks up nearby ground items, forms and fills a
 * party, and can stop near a level-up. Helper waits block the bot thread on one shared lock with a
 * timeout after a request is sent; the matching notify methods release it when the reply is
 * handled. Chat text drives handleCommand for local commands, handleWhisper for status replies and
 * handleLeaderCommand for orders from the configured leader. All state is static; cinitclone
 * builds it when the class loads and clears() nulls it.
 */
package bot2;

import java.util.Vector;

public final class BotController implements Runnable {
    public static BotController instance;
    private static boolean running;
    private static Thread thread;
    /**
     * Head of the task stack: each BotTask links to the one below it through next, pushTask puts a
     * task on top and popTask restores the one beneath it.
     */
    public static BotTask currentTask;
    public static Session handler;
    public static Network context;
    /**
     * One long-lived instance per task kind, created in cinitclone; the queue methods reconfigure
     * and push these same objects rather than building new ones.
     */
    private static AttackTask attackTask;
    private static SleepUtil pickTask;
    public static BuffTask buffTask;
    private static PartyTask partyTask;
    private static IdleTask idleTask;
    private static MoveTask moveTask;
    /**
     * Set to request a task refresh; run consumes it once per pass, but only while
     * Player.autoRefresh is on.
     */
    public static boolean pendingRefresh;
    /**
     * Each of these flags is set just before the bot thread waits on lock and lets the matching
     * notify method know a notifyAll is needed.
     */
    private static boolean combineWait;
    public static boolean stopRequested;
    public static boolean skillPending;
    private static boolean replyWait;
    private static boolean buyWait;
    private static boolean confirmWait;
    private static boolean spareWait;
    private static boolean openWait;
    private static boolean pauseWait;
    private static boolean responseWait;
    private static boolean skillUpWait;
    private static boolean energyPending;
    private static boolean extraWait;
    /**
     * Single monitor shared by every wait and notify here, so any notifyAll wakes whatever is
     * currently waiting, not only the call that matches its flag.
     */
    private static Object lock;
    /**
     * Skill level recorded by awaitSkillUp so it can tell whether the level rose during the wait.
     */
    private static int skillLevelBefore;
    /**
     * Time of the last party invite; run sends no new invites until 15 s have passed since it.
     */
    private long lastInviteTime;
    private static boolean autoParty;
    /**
     * Name of the party leader; null turns off waitForParty, isLeader and handleLeaderCommand.
     */
    public static String leaderName;
    /**
     * Names the party should contain, compared with PartyMember.name by exact, case-sensitive
     * equals.
     */
    public static IntList partyNames;
    /**
     * Extra item ids to pick up; a slot holding -1 is free, and only positive entries are matched
     * by isTargetable.
     */
    public static short[] pickItemIds;
    public static int autoRange;
    public static int autoStage;
    public static int mapSetting;
    public static int zoneSetting;
    public static boolean autoRunning;
    public static boolean autoAttack;
    public static int counter;
    /**
     * pathX and pathY are parallel lists: the point at index i is (pathX[i], pathY[i]), so both
     * must always grow and shrink together.
     */
    public static IntList pathX;
    public static IntList pathY;
    public static boolean looping;
    public static int loopIndex;
    /**
     * Numbers parsed by parseValues and written back by formatValues; an entry that failed to
     * parse holds -1.
     */
    public static int[] values;
    public static boolean stopAtLevelUp;
    public static int percentLimit;
    public static boolean countLimitOn;
    public static int countLimit;
    public static boolean extraOptionOn;
    public static boolean altOptionOn;
    public static boolean firstLimitOn;
    public static int firstLimit;
    public static boolean secondLimitOn;
    public static int secondLimit;
    public static boolean thirdLimitOn;
    public static int thirdLimit;

    public static boolean auto;
    /**
     * Tag text built from fixed bytes in cinitclone and sent ahead of every whisper reply.
     */
    public static String dichvu;

    static {
        Static.regClass(33);
        // Building all state here, as the class loads, ensures lock and the lists are non-null
        // before any wait, notify or command runs.
        cinitclone();
    }

    // Each wait flag marks a worker blocked on the lock; the matching notify releases it.
    public static void notifyCombine() {
        // The flag only decides whether to notify; notifyAll on the shared lock also wakes any
        // other wait in progress, which then returns early.
        if (combineWait) {
            synchronized (lock) { lock.notifyAll(); }
            combineWait = false;
        }
    }

    /**
     * The flag is set before entering the wait so a notify arriving meanwhile is not skipped; the
     * 2 s timeout bounds the wait when no reply comes, and an interrupt is swallowed.
     */
    public static void waitSkill() {
        skillPending = true;
        synchronized (lock) { try { lock.wait(2000L); } catch (InterruptedException e) { } }
    }

    public static void notifySkill() {
        if (skillPending) {
            synchronized (lock) { lock.notifyAll(); }
            skillPending = false;
        }
    }

    /**
     * Same pattern as waitSkill: flag first, then a wait of at most 2 s.
     */
    public static void waitReply() {
        replyWait = true;
        synchronized (lock) { try { lock.wait(2000L); } catch (InterruptedException e) { } }
    }

    public static void notifyReply() {
        if (replyWait) {
            synchronized (lock) { lock.notifyAll(); }
            replyWait = false;
        }
    }

    /**
     * Called right after a buyItem packet in run; returns when notifyBuy fires or after 2 s.
     */
    private static void waitBuy() {
        buyWait = true;
        synchronized (lock) { try { lock.wait(2000L); } catch (InterruptedException e) { } }
    }

    public static void notifyBuy() {
        if (buyWait) {
            synchronized (lock) { lock.notifyAll(); }
            buyWait = false;
        }
    }

    /**
     * Releases the run loop's pause wait, which has no timeout and otherwise lasts until
     * resetWaits or another notifyAll on the lock.
     */
    public static void resume() {
        if (pauseWait) {
            synchronized (lock) { lock.notifyAll(); }
            pauseWait = false;
        }
    }

    /**
     * Flag first, then a wait of at most 2 s for notifyConfirm.
     */
    public static void waitConfirm() {
        confirmWait = true;
        synchronized (lock) { try { lock.wait(2000L); } catch (InterruptedException e) { } }
    }

    public static void notifyConfirm() {
        if (confirmWait) {
            synchronized (lock) { lock.notifyAll(); }
            confirmWait = false;
        }
    }

    /**
     * Empty; run calls it after each pass of town stone merging.
     */
    public static void onCombineDone() {
    }

    /**
     * Releases the up-to-5 s wait that follows opening panel 6 in run's merge step.
     */
    public static void notifyOpen() {
        if (openWait) {
            synchronized (lock) { lock.notifyAll(); }
            openWait = false;
        }
    }

    // True when the response arrived before the timeout.
    private static boolean awaitResponse() {
        // The flag is checked again under the lock, and notifyResponse clears it under the same
        // lock, so a reply handled before the wait begins skips the wait and the call returns true
        // at once. A call that waits the full 5000 ms returns false; a notifyAll from any other
        // notify method ends it early and counts as true.
        responseWait = true;
        long t0 = System.currentTimeMillis();
        synchronized (lock) { try { if (responseWait) lock.wait(5000L); } catch (InterruptedException e) { } }
        return System.currentTimeMillis() - t0 < 5000L;
    }

    /**
     * Clearing the flag inside the synchronized block is what lets awaitResponse see an early
     * reply and skip its wait.
     */
    public static void notifyResponse() {
        if (responseWait) {
            synchronized (lock) { responseWait = false; lock.notifyAll(); }
        }
    }

    // True when the selected skill's level went up while waiting.
    private static boolean awaitSkillUp() {
        // Needs BotTask.skill to be non-null; the result compares its level after up to 3 s with
        // this snapshot.
        skillLevelBefore = BotTask.skill.level;
        skillUpWait = true;
        synchronized (lock) { try { lock.wait(3000L); } catch (InterruptedException e) { } }
        return BotTask.skill.level > skillLevelBefore;
    }

    /**
     * Ends the skill-up wait early; awaitSkillUp still decides success by the level comparison,
     * not by this call.
     */
    public static void notifySkillUp() {
        if (skillUpWait) {
            synchronized (lock) { lock.notifyAll(); }
            skillUpWait = false;
        }
    }

    /**
     * Ends run's up-to-3 s wait after potential points are sent.
     */
    public static void notifyEnergy() {
        if (energyPending) {
            synchronized (lock) { lock.notifyAll(); }
            energyPending = false;
        }
    }

    /**
     * Empty hook.
     */
    public static void onIdle() {
    }


    /**
     * Every name in partyNames must appear in GameWorld.party with a non-null character closer
     * than 100 to the player; a missing name or a far or absent character gives false. An empty
     * party always gives false, while an empty partyNames with a non-empty party gives true.
     * Example: names A and B, A at distance 40 and B at 120 gives false.
     */
    public static boolean partyGathered() {
        if (GameWorld.party.size() == 0) return false;
        int c = 0;
        next: for (; c < partyNames.size(); c++) {
            String s = (String) partyNames.elementAt(c);
            for (int i = 0; i < GameWorld.party.size(); i++) {
                PartyMember p = (PartyMember) GameWorld.party.elementAt(i);
                if (!p.name.equals(s)) continue;
                if (p.character == null || Geometry.distance(p.character.x, p.character.y,
                        Player.getInstance().x, Player.getInstance().y) >= 100) {
                    return false;
                }
                continue next;
            }
            return false;
        }
        return true;
    }

    /**
     * Only entries 1 onward are checked; entry 0 is treated in run as the party head. A party of 1
     * gives true for any name, and sizes 0 or above 6 give false. Example: party [me, A, B] and
     * name C gives true; name A gives false.
     */
    public static boolean notInParty(String s) {
        if (GameWorld.party.size() == 1) return true;
        if (GameWorld.party.size() == 2) {
            PartyMember p = (PartyMember) GameWorld.party.elementAt(1);
            if (p.name.equals(s)) return false;
        } else if (GameWorld.party.size() == 3) {
            PartyMember p1 = (PartyMember) GameWorld.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameWorld.party.elementAt(2);
            if (p1.name.equals(s) || p2.name.equals(s)) return false;
        } else if (GameWorld.party.size() == 4) {
            PartyMember p1 = (PartyMember) GameWorld.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameWorld.party.elementAt(2);
            PartyMember p3 = (PartyMember) GameWorld.party.elementAt(3);
            if (p1.name.equals(s) || p2.name.equals(s) || p3.name.equals(s)) return false;
        } else if (GameWorld.party.size() == 5) {
            PartyMember p1 = (PartyMember) GameWorld.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameWorld.party.elementAt(2);
            PartyMember p3 = (PartyMember) GameWorld.party.elementAt(3);
            PartyMember p4 = (PartyMember) GameWorld.party.elementAt(4);
            if (p1.name.equals(s) || p2.name.equals(s) || p3.name.equals(s) || p4.name.equals(s)) return false;
        } else if (GameWorld.party.size() == 6) {
            PartyMember p1 = (PartyMember) GameWorld.party.elementAt(1);
            PartyMember p2 = (PartyMember) GameWorld.party.elementAt(2);
            PartyMember p3 = (PartyMember) GameWorld.party.elementAt(3);
            PartyMember p4 = (PartyMember) GameWorld.party.elementAt(4);
            PartyMember p5 = (PartyMember) GameWorld.party.elementAt(5);
            if (p1.name.equals(s) || p2.name.equals(s) || p3.name.equals(s)
                    || p4.name.equals(s) || p5.name.equals(s)) return false;
        } else return false;
        return true;
    }

    /**
     * Polls every 2 s while the player's waitTime is above zero and returns as soon as
     * partyGathered holds; waitTime is only read here, so the loop ends when it drops to zero or
     * below or the party gathers.
     */
    public static void waitForParty() {
        if (leaderName == null) return;
        while (Player.getInstance().waitTime > 0) {
            try { Thread.sleep(2000L); } catch (InterruptedException e) { }
            if (partyGathered()) return;
        }
    }

    /**
     * Wakes every waiter first, so any blocked helper returns, then clears all flags so later
     * notify calls do nothing until a new wait sets its flag. It also clears stopRequested and
     * GameSettings.waiting and cancels the battle.
     */
    public static void resetWaits() {
        synchronized (lock) { lock.notifyAll(); }
        skillPending = false;
        replyWait = false;
        buyWait = false;
        confirmWait = false;
        spareWait = false;
        pauseWait = false;
        combineWait = false;
        openWait = false;
        stopRequested = false;
        responseWait = false;
        skillUpWait = false;
        energyPending = false;
        extraWait = false;
        GameSettings.waiting = false;
        Battle.cancel();
    }

    /**
     * The running guard keeps a second call from starting another loop thread; onStart runs on the
     * caller's thread before the new thread starts.
     */
    public final void start() {
        if (!running) {
            if (currentTask != null) currentTask.onStart();
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing running ends the loop after the current pass, resetWaits releases any lock wait,
     * and the interrupt cuts short the pacing sleep, whose InterruptedException reaches the outer
     * catch in run and ends the thread.
     */
    public static void stop() {
        running = false;
        if (thread != null) {
            resetWaits();
            thread.interrupt();
        }
    }


    /**
     * The new task keeps the previous head as next, so popTask can return to it.
     */
    private static void pushTask(BotTask task) {
        task.next = currentTask;
        currentTask = task;
    }

    /**
     * Needs a non-null currentTask; waits are reset before the task below takes over.
     */
    public static void popTask() {
        resetWaits();
        currentTask = currentTask.next;
    }

    /**
     * A zone of -1 is passed when Player.anyZone is set; otherwise the current zone is used.
     */
    public final void queueAttack(int target, int mapId) {
        attackTask.setup(target, mapId,
                Player.anyZone ? -1 : (int) GameSettings.zone);
        pushTask(attackTask);
    }

    /**
     * Same zone rule as queueAttack, applied to pickTask.
     */
    public final void queuePick(int target, int mapId) {
        pickTask.setup(target, mapId,
                Player.anyZone ? -1 : (int) GameSettings.zone);
        pushTask(pickTask);
    }

    /**
     * Resets buffTask's state before putting it on top of the stack.
     */
    public final void queueBuff() {
        buffTask.reset();
        pushTask(buffTask);
    }

    public final void queueParty() {
        partyTask.reset();
        pushTask(partyTask);
    }

    /**
     * Targets the current map and zone; the two flags are passed through to moveTask unchanged.
     */
    private void queueMove(boolean f, boolean s) {
        moveTask.setup(GameSettings.mapId,
                GameSettings.zone, f, s);
        pushTask(moveTask);
    }

    /**
     * Drops the whole task stack, not just the head.
     */
    public static void clearTask() {
        resetWaits();
        currentTask = null;
    }

    /**
     * When the player is the leader, the result is true only for a name in partyNames. When
     * someone else leads and the party has at least 2 entries, it is true only if the player is
     * the first party entry and name is the leader. With no leader set it is always false.
     */
    public static boolean isLeader(String name) {
        if (leaderName == null) return false;
        String idc = name;
        for (int i = 0; i < GameWorld.party.size(); i++) {
            PartyMember p = (PartyMember) GameWorld.party.elementAt(i);
            if (!p.name.equals(idc) &&
                    name.equals(Player.getInstance().name)) {
            }
        }
        idc = Player.getInstance().name;
        if (idc.equals(leaderName)) {
            if (isPartyMember(name)) return true;
        } else if (GameWorld.party.size() > 1) {
            String headName = ((PartyMember) GameWorld.party.firstElement()).name;
            if (idc.equals(headName) && name.equals(leaderName))
                return true;
        }
        return false;
    }

    /**
     * Linear, case-sensitive scan of partyNames.
     */
    public static boolean isPartyMember(String name) {
        for (int i = 0; i < partyNames.size(); i++)
            if (name.equals(partyNames.elementAt(i))) return true;
        return false;
    }

    // True when some stone type below the merge level has at least four pieces in the bag.
    private static boolean hasMergeableStones() {
        // Checks stone ids 0 up to mergeLevel - 2; with mergeLevel 5 that is ids 0 to 3, so the
        // top id 4 is never counted as mergeable.
        for (int type = 0; type < Player.mergeLevel - 1; type++) {
            Player player = Player.getInstance();
            int count = 0;
            for (int i = 0; i < player.bag.length; i++) {
                if (player.bag[i] != null && player.bag[i].template.id == type) {
                    count++;
                }
            }
            if (count >= 4) return true;
        }
        return false;
    }

    /**
     * Counts bag entries whose template type is 18 and whose template level equals the argument;
     * run passes Player.potionId to see whether any potions of the chosen level remain.
     */
    private static int countItemsOfType(int level) {
        int n = 0;
        Player player = Player.getInstance();
        for (int i = 0; i < player.bag.length; i++) {
            Unit entry = player.bag[i];
            if (entry != null
                    && entry.template.type == 18
                    && entry.template.level == level) {
                n++;
            }
        }
        return n;
    }

    /**
     * Any exception, including an interrupt, is swallowed, so this can return early without error.
     */
    public static void sleepQuietly(long ms) {
        try { Thread.sleep(ms); } catch (Exception e) { }
    }

    public final void run() {
        try {
            while (running) {
                // Start of the pass, used at the end to pace the loop.
                long loopStart = System.currentTimeMillis();
                // Any exception in one pass is printed and the loop carries on; only the pause and
                // pacing code lie outside this try.
                try {
                    Player player = Player.getInstance();
                    if (currentTask != null) {
                        currentTask.update();

                        // Keeps the player's selected skill in line with the task's skill,
                        // comparing by template id so a different instance of the same skill is
                        // left alone.
                        if (BotTask.skill != null
                                && (player.selectedSkill == null
                                || player.selectedSkill.template.id
                                != BotTask.skill.template.id)) {
                            player.selectedSkill = BotTask.skill;
                        }

                        // The flag is cleared even on a field map, where no refresh is done.
                        if (Player.autoRefresh && pendingRefresh) {
                            pendingRefresh = false;
                            if (!GameSettings
                                    .isFieldMap(GameSettings.mapId))
                                currentTask.refresh();
                        }

                        // n counts how many levels can be bought in a row: it starts at the next
                        // level and stops at the first level whose required player level is too
                        // high or once n equals the free points. Example: skill level 3, maxLevel
                        // 10, 2 points and all requirements met gives n = 2, for levels 4 and 5.
                        if (player.skillPoints > 0
                                && Player.autoSkillPoints
                                && BotTask.skill != null
                                && BotTask.skill.level
                                < BotTask.skill.template.maxLevel) {
                            SkillDef s = BotTask.skill.template;
                            int n = 0;
                            for (int lvl = BotTask.skill.level + 1;
                                    lvl <= s.maxLevel;
                                    lvl++) {
                                if (s.levels[lvl].requiredLevel
                                        > player.level)
                                    break;
                                if (n >= player.skillPoints)
                                    break;
                                n++;
                            }
                            if (n > 0) {
                                GameWorld.showMessage(
                                        new StringBuffer()
                                                .append("Cộng skill ")
                                                .append(s.name)
                                                .append(" ")
                                                .append(n)
                                                .append(" điểm")
                                                .toString());
                                PacketSender.getInstance().addSkillPoints(s.id, n);
                                // onSkillUp runs only when the level is seen to rise within 3 s.
                                if (awaitSkillUp())
                                    TaskManager.getInstance().onSkillUp();
                            }
                        }

                        // statId is 0, or 3 when the player uses intelligence. With 100 or more
                        // points, 40 go to stat 2 and 60 to statId, so 150 points spend 100 now
                        // and the other 50 on a later pass; below 100, all points go to statId.
                        if (player.potentialPoints > 0
                                && Player.autoPotential) {
                            int statId = 0;
                            if (player.usesIntelligence()) {
                                statId = 3;
                            }
                            if (player.potentialPoints >= 100) {
                                GameWorld.showMessage(
                                        "Cộng tiềm năng");
                                PacketSender.getInstance()
                                        .addPotential(2, 40);
                                PacketSender.getInstance()
                                        .addPotential(statId,
                                                60);
                            } else {
                                GameWorld.showMessage(
                                        "Cộng tiềm năng");
                                PacketSender.getInstance()
                                        .addPotential(statId,
                                                player.potentialPoints);
                            }
                            // Waits up to 3 s for notifyEnergy so the next pass sees the updated
                            // point count.
                            energyPending = true;
                            synchronized (lock) {
                                try {
                                    lock.wait(3000L);
                                } catch (InterruptedException e) {
                                }
                            }
                        }

                        // Sends the player back when out on a field map other than map 138 with
                        // auto return and auto buy on, a potion level of 50 or less, more than one
                        // free slot and none of those potions left.
                        if (GameSettings.mapId != 138
                                && GameSettings.isFieldMap(
                                        GameSettings.mapId)
                                && Player.autoReturn
                                && Player.autoBuyPotion
                                && Player.potionId <= 50
                                && player.freeSlots() > 1
                                && countItemsOfType(Player.potionId) == 0) {
                            GameSettings.returnTo(0);
                            Battle.reset();
                        }

                        // The town and special-map housekeeping below runs only while a task is
                        // active.
                        if (GameSettings.isTownMap(GameSettings.mapId)
                                || GameSettings.isSpecialMap(GameSettings.mapId)) {
                            int itemToBuy = Player.potionId;
                            int qty;
                            // Buys 2 potions, or 1 when any active effect has template type 0.
                            // Potion level 50 maps to shop slot 7; other levels map to level / 10,
                            // so 30 gives slot 3 and 25 gives slot 2 by integer division.
                            if (Player.autoBuyPotion
                                    && player.freeSlots() > 1
                                    && player.rank > 3
                                    && Player.potionId <= 50
                                    && countItemsOfType(Player.potionId) == 0) {
                                qty = 2;
                                for (int e = 0; e < player.effects.size(); e++) {
                                    if (((Effect) player.effects.elementAt(e)).template.type
                                            == 0) {
                                        qty--;
                                        break;
                                    }
                                }
                                GameWorld.getInstance().openPanel(
                                        4, 0, 0);
                                if (itemToBuy == 50)
                                    PacketSender.getInstance()
                                            .buyItem(9, 7, qty);
                                else
                                    PacketSender.getInstance()
                                            .buyItem(9,
                                                    itemToBuy / 10,
                                                    qty);
                                waitBuy();
                            }
                            // On map 138, one item is bought when the player holds neither item 35
                            // nor item 37.
                            if (GameSettings.mapId == 138
                                    && player.freeSlots() > 1
                                    && !player.hasItem(35)
                                    && !player.hasItem(37)) {
                                GameWorld.getInstance().openPanel(
                                        4, 0, 0);
                                PacketSender.getInstance().buyItem(9, 6, 1);
                                waitBuy();
                            }
                            // Item use, merging, selling and the bag refresh all run only when
                            // fewer than 10 slots are free.
                            if (player.freeSlots() < 10) {
                                if (Player.autoUseItems) {
                                    GameWorld.getInstance()
                                            .openPanel(4, 0, 0);
                                    // canAutoUse may block up to 5 s per item while fetching item
                                    // info, so this pass can take a long time on a full bag.
                                    for (int ui = 0; ui < player.bag.length; ui++) {
                                        Unit u = player.bag[ui];
                                        if (canAutoUse(u)) {
                                            GameWorld.selectMode = 1;
                                            GameWorld.getInstance().selectedItem = u;
                                            PacketSender.getInstance().useItem(u.index, 1);
                                        }
                                    }
                                }
                                if (Player.autoMerge
                                        && player.rank > 9
                                        && player.freeSlots() > 0
                                        && hasMergeableStones()) {
                                    boolean onSpecialMap = GameSettings.isSpecialMap(
                                            GameSettings.mapId);
                                    // Uses item 37 if held, else item 35; if neither is held, buys
                                    // one, waits for the buy, sleeps 800 ms and looks for item 35
                                    // again before applying it.
                                    if (onSpecialMap) {
                                        Unit stone = player.findItem(37);
                                        if (stone == null)
                                            stone = player.findItem(35);
                                        if (stone == null) {
                                            GameWorld.getInstance().openPanel(4, 0, 0);
                                            PacketSender.getInstance().buyItem(9, 6, 1);
                                            waitBuy();
                                            Thread.sleep(800L);
                                            stone = player.findItem(35);
                                        }
                                        if (stone != null) {
                                            PacketSender.getInstance().applyItem(stone.index, 5);
                                            Battle.reset();
                                        }
                                    }
                                    // Opens panel 6 and waits up to 5 s for notifyOpen before
                                    // reading the bag for merging.
                                    if (GameSettings.isTownMap(GameSettings.mapId)) {
                                        GameWorld.getInstance().openPanel(
                                                6, 1, 1);
                                        openWait = true;
                                        synchronized (lock) { try { lock.wait(5000L); }
                                            catch (InterruptedException e) { } }
                                        Vector stones = new Vector();
                                        // Each pass gathers the bag stones of one id, from 0 up to
                                        // mergeLevel - 2.
                                        for (int stoneType = 0; stoneType < Player.mergeLevel - 1; stoneType++) {
                                            stones.removeAllElements();
                                            for (int ui2 = 0; ui2 < player.bag.length; ui2++) {
                                                Unit u2 = player.bag[ui2];
                                                if (u2 != null
                                                        && u2.template.id == stoneType) {
                                                    stones.addElement(u2);
                                                }
                                            }
                                            // Merge groups of 4 or 16 stones while yen and stock allow.
                                            while (stones.size() >= 4) {
                                                // count starts at 1 and is multiplied by 4 per tier
                                                // while the tier's cost fits in yen, four times
                                                // count stones exist and count is below 16, so it
                                                // ends as 1, 4 or 16. Example: 20 stones with both
                                                // tiers affordable gives 16, leaving 4 for the next
                                                // round; 10 stones gives 4. A result of 1 means
                                                // nothing can be merged.
                                                int count = 1;
                                                for (int tier = stoneType;
                                                     tier < Player.mergeLevel - 1;
                                                     tier++) {
                                                    if (GameWorld.mergeCost[tier]
                                                            > player.yen)
                                                        break;
                                                    if (count << 2
                                                            > stones.size())
                                                        break;
                                                    if (count >= 16)
                                                        break;
                                                    count <<= 2;
                                                }
                                                if (count == 1)
                                                    break;
                                                // A fresh 24-slot array is filled with the chosen
                                                // stones, and each stone's bag slot is cleared
                                                // locally so it is not grouped again.
                                                GameWorld.mergeItems = new Unit[24];
                                                for (int ui3 = 0; ui3 < count; ui3++) {
                                                    Unit u3 = (Unit) stones.elementAt(0);
                                                    GameWorld.mergeItems[ui3] = u3;
                                                    player.bag[u3.index] = null;
                                                    stones.removeElementAt(0);
                                                }
                                                PacketSender.getInstance().mergeItems(
                                                        GameWorld.mergeItems);
                                                // Waits up to 2 s for notifyCombine before looking
                                                // at the array.
                                                combineWait = true;
                                                synchronized (lock) {
                                                    try { lock.wait(2000L); } catch (InterruptedException e) { }
                                                }
                                                // Whatever Unit sits in slot 0 after the wait is put
                                                // back into the bag at its own index; the other
                                                // slots are not restored here.
                                                if (GameWorld.mergeItems[0] != null) {
                                                    player.bag[GameWorld.mergeItems[0].index] = GameWorld.mergeItems[0];
                                                }
                                            }
                                        }
                                        onCombineDone();
                                    }

                                    // Requests the box only when none is loaded, then waits up to
                                    // 5 s for the reply.
                                    if (Player.getInstance().box
                                            == null) {
                                        PacketSender.getInstance().openBox(4);
                                        awaitResponse();
                                    }
                                    GameWorld.getInstance().openPanel(5, 0, 0);
                                    {
                                        // Sells at most sellLimit() items whose id is mergeLevel -
                                        // 1, the tier the merge loop leaves alone; with mergeLevel
                                        // 5 that is id 4.
                                        int n = player
                                                .sellLimit();
                                        for (int ei = 0; ei < player.bag.length; ei++) {
                                            Unit u = player.bag[ei];
                                            if (u != null
                                                    && u.template.id == Player.mergeLevel - 1
                                                    && n > 0) {
                                                PacketSender.getInstance()
                                                        .sellItem(u.index);
                                                n--;
                                            }
                                        }
                                    }
                                    // currentTask is non-null here because this whole block runs
                                    // only while a task is active.
                                    if (onSpecialMap) {
                                        currentTask.refresh();
                                    }
                                }
                                // Runs on every pass with fewer than 10 free slots, whether or not
                                // anything was used, merged or sold.
                                PacketSender.getInstance().refreshBag();
                                Battle.getInstance().resume();
                                awaitResponse();
                            }
                        }
                    }

                    if (autoRunning) {
                        // Only ground items closer than 100 are candidates, and the nearest one
                        // that passes the filters wins.
                        int targetDist = 100;
                        Mob targetMob = null;
                        for (int mi = 0; mi < GameWorld.groundItems.size(); mi++) {
                            Mob m = (Mob) GameWorld.groundItems.elementAt(mi);
                            int dist = Geometry.distance(player.x, player.y, m.x, m.y);
                            if (targetDist == -1 || dist < targetDist) {
                                // An item is wanted if isTargetable accepts it, or, on quest 1, if
                                // it is item 218.
                                if (isTargetable(m.item) || (player.quest.id == 1 && m.item.id == 218)) {
                                    // Room is needed unless the item is yen (type 19) or a quest
                                    // item the player already holds; otherwise more than 2 free
                                    // slots are required.
                                    if (player.freeSlots() > 2 || m.item.type == 19 || (m.item.questItem && player.hasItem(m.item.id))) {
                                        targetDist = dist;
                                        targetMob = m;
                                    }
                                }
                            }
                        }
                        // Sends at most one pick per pass, then sleeps 50 ms.
                        if (targetMob != null) {
                            PacketSender.getInstance().pickItem(targetMob.id);
                            Thread.sleep(50L);
                        }
                    }

                    // Creates a party once names are configured, no party exists and auto party is
                    // on.
                    if (partyNames.size() != 0
                            && GameWorld.party.size() == 0
                            && autoParty) {
                        PacketSender.getInstance().createParty();
                    }
                    // Invites only when the player heads the party (first entry's id matches), the
                    // party is smaller than the names plus the player, and 15 s have passed since
                    // the last invite.
                    if (autoParty
                            && partyNames.size() != 0
                            && GameWorld.party.size() > 0
                            && GameWorld.party.size()
                            < partyNames.size() + 1
                            && ((PartyMember) GameWorld.party.firstElement()).id
                            == Player.getInstance().id
                            && System.currentTimeMillis() - lastInviteTime >= 15000L) {
                        for (int pi = 0; pi < partyNames.size(); pi++) {
                            String partyName = (String) partyNames.elementAt(pi);
                            if (notInParty(partyName)) {
                                PacketSender.getInstance().inviteToParty(partyName);
                                // Each invite is followed by a 2 s sleep and updates
                                // lastInviteTime, so three missing names keep this pass busy for
                                // about 6 s.
                                SleepUtil.Sleep(2000L);
                                lastInviteTime = System.currentTimeMillis();
                            }
                        }
                    }

                    if (stopAtLevelUp) {
                        // Integer percentage of the current level; exp 9850 of a 10000 requirement
                        // gives 98, which stops everything.
                        long pct = player.exp * 100L
                                / GameWorld.expTable[player.level];
                        if (pct >= 98L) {
                            resetWaits();
                            currentTask = null;
                            TaskManager.getInstance().stopAll();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The paused flag is checked again under the lock, and the wait has no timeout;
                // resume or resetWaits ends it.
                if (Player.getInstance().paused) {
                    pauseWait = true;
                    synchronized (lock) {
                        try { if (Player.getInstance().paused) lock.wait(); }
                        catch (InterruptedException e) { }
                    }
                }

                // Sleeps so each pass lasts at least 100 ms: 30 ms of work gives a 70 ms sleep,
                // 150 ms gives none.
                long elapsed = System.currentTimeMillis() - loopStart;
                Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
            }
        } catch (Exception e) { return; }
    }

    /**
     * Joins the values with single spaces and no trailing space: [1, 2, 3] gives "1 2 3", and an
     * empty array gives "".
     */
    public static String formatValues() {
        String s = "";
        for (int i = 0; i < values.length; i++) {
            s = s + (i == values.length - 1
                    ? String.valueOf(values[i])
                    : new StringBuffer()
                    .append(String.valueOf(values[i]))
                    .append(" ").toString());
        }
        return s;
    }

    /**
     * Splits on single spaces, so empty or non-numeric tokens become -1: "5  7" gives [5, -1, 7],
     * and "" gives [-1].
     */
    public static void parseValues(String s) {
        String[] texts = splitByDelimiter(s, " ");
        int[] nums = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try { nums[i] = Integer.parseInt(texts[i]); }
            catch (Exception e) { nums[i] = -1; }
        }
        values = nums;
    }

    /**
     * A duplicate id is ignored; otherwise the id takes the first negative slot. A full array
     * grows by 10 slots filled with -1, so a full 30-slot array becomes 40 and the new id lands at
     * index 30.
     */
    public static void addPickItemId(short itemId) {
        for (int i = 0; i < pickItemIds.length; i++) {
            if (pickItemIds[i] == itemId) return;
        }
        int free = -1;
        for (int i = 0; i < pickItemIds.length; i++) {
            if (pickItemIds[i] < 0) {
                free = i;
                break;
            }
        }
        if (free == -1) {
            free = pickItemIds.length;
            short[] old = pickItemIds;
            pickItemIds = new short[pickItemIds.length + 10];
            System.arraycopy(old, 0, pickItemIds, 0, old.length);
            for (int i = old.length; i < pickItemIds.length; i++) {
                pickItemIds[i] = -1;
            }
        }
        pickItemIds[free] = itemId;
    }

    /**
     * Marks every matching slot -1, leaving holes that compactPickItemIds can close.
     */
    public static void removePickItemId(short itemId) {
        for (int i = 0; i < pickItemIds.length; i++) {
            if (pickItemIds[i] == itemId) pickItemIds[i] = -1;
        }
    }

    /**
     * Moves each positive id into the first -1 slot at or before it, keeping order: [-1, 5, -1, 7]
     * becomes [5, 7, -1, -1].
     */
    public static void compactPickItemIds() {
        for (int i = 0; i < pickItemIds.length; i++) {
            if (pickItemIds[i] > 0) {
                for (int j = 0; j <= i; j++) {
                    if (pickItemIds[j] == -1) {
                        pickItemIds[j] = pickItemIds[i];
                        pickItemIds[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Accepts an item when any enabled category matches: yen (type 19), potions (types 16 and 17)
     * at or above the minimum level, stones (type 26) with id at least stoneMinLevel - 1,
     * equipment at or above the minimum level while auto use is on, special items, or type 27
     * event items whose name has one of the two prefixes. With stoneMinLevel 5, stone ids 4 and up
     * are taken.
     */
    public static boolean isTargetable(Target t) {
        if ((Player.pickYen && t.type == 19)
                || (Player.pickPotions
                && (t.type == 16 || t.type == 17)
                && t.level >= Player.potionMinLevel)
                || (Player.pickStones && t.type == 26
                && t.id >= Player.stoneMinLevel - 1)
                || (Player.autoUseItems && t.isEquipment()
                && t.level >= Player.equipMinLevel)
                || (Player.pickSpecial && t.isSpecial())
                || (Player.pickEventItems && t.type == 27
                && (t.name.startsWith("Vật phẩm sự kiện")
                || t.name.startsWith("Vật phẩm S\u1ef1 ki\u1ec7n")))) {
            return true;
        }
        // Failing the categories, a positive entry in pickItemIds equal to the item id also
        // counts.
        for (int i = 0; i < pickItemIds.length; i++) {
            if (pickItemIds[i] > 0 && t.id == pickItemIds[i])
                return true;
        }
        return false;
    }

    /**
     * Only unlocked items of template type below 10 or 29 to 32 are considered. Item info is
     * fetched first when infoTime is 0, and a timeout or missing options gives false.
     */
    public static boolean canAutoUse(Unit u) {
        if (u != null && u.lockTime <= 0) {
            if (u.template.type < 10
                    || (u.template.type >= 29
                    && u.template.type <= 32)) {
                if (u.infoTime == 0L) {
                    PacketSender.getInstance().requestItemInfo(u.kind, u.index);
                    if (!awaitResponse() || u.options == null) return false;
                }
                // Option 85 always blocks use.
                if (u.hasOption(85)) return false;
                // Types 29 to 32 are used only at upgrade level 0, and other types always at
                // upgrade level 5.
                if (u.template.type >= 29
                        && u.template.type <= 32)
                    return u.upgradeLevel == 0;
                if (u.upgradeLevel == 5) return true;
                // Options of kind 2 are skipped; the first option that is not kind 2 gives true.
                // For type 1, the first option decides: with options 0 and 1 present the item is
                // used only when 8 and 9 are both absent, otherwise it is used.
                for (int e = 0; e < u.options.size(); e++) {
                    ItemSlot es = (ItemSlot) u.options.elementAt(e);
                    if (!(es != null && es.option.kind == 2)) return true;
                    if (u.template.type == 1) {
                        if (u.hasOption(0) && u.hasOption(1)) return !u.hasOption(8) && !u.hasOption(9);
                        return true;
                    }
                }
                // After the loop, a missing option 6 or 7 allows use, as does type 8 without
                // option 16; all else gives false.
                if (!u.hasOption(6) || !u.hasOption(7)) return true;
                if (u.template.type == 8 && !u.hasOption(16)) return true;
            }
            return false;
        }
        return false;
    }

    public static void moveAwayFromNpc() {
        Player player = Player.getInstance();
        // Without item 37 or 35, the player steps 200 away horizontally from character 13 when
        // within 200 on both axes, moving left if the NPC's x is above 200 and right otherwise, so
        // an NPC at x 150 sends the player to 350, then opens the NPC menu.
        if (!player.hasItem(37)
                && !player.hasItem(35)) {
            Player npc = GameWorld.findCharacter(13);
            if (npc != null
                    && Math.abs(npc.x - player.x) <= 200
                    && Math.abs(npc.y - player.y) <= 200) {
                player.moveTo(
                        npc.x > 200
                                ? npc.x - 200
                                : npc.x + 200,
                        npc.y);
            }
            PacketSender.getInstance().openNpcMenu();
            return;
        }
        // With either item held, the player only moves to the safe height and pauses 100 ms.
        player.moveTo(player.x, GameSettings.safeY);
        sleepQuietly(100L);
    }

    public final boolean handleCommand(
            String input) throws InterruptedException {
        // Leading non-digits form the lowercased command and the first run of digits the number;
        // everything after that run is ignored. "gm12x" gives "gm" and 12, "U" gives "u" and 0,
        // and a number too large to parse stays 0. The result is true when the command was
        // handled.
        int number = 0;
        StringBuffer cmd = new StringBuffer();
        StringBuffer numStr = new StringBuffer();
        int i = 0;
        for (; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                for (; i < input.length(); i++) {
                    c = input.charAt(i);
                    if (c < '0' || c > '9') break;
                    numStr.append(c);
                }
                break;
            }
            cmd.append(c);
        }
        String command = cmd.toString().toLowerCase();
        if (numStr.length() > 0) {
            try { number = Integer.parseInt(numStr.toString()); }
            catch (Exception e) { }
        }
        // An out-of-range map number still returns true without moving.
        if (command.equals("gm")) {
            if (number < GameSettings.mapNames.length
                    && number >= 0) {
                GameWorld.showMessage(
                        new StringBuffer()
                                .append("Go to: ")
                                .append(GameSettings.mapNames[number])
                                .toString());
                GameSettings.goToMap(number);
                return true;
            }
            return true;
        }
        if (command.equals("u")) {
            // With no number given, the vertical step defaults to 50; smaller y is up.
            if (number == 0) number = 50;
            GameWorld.showMessage(
                    new StringBuffer()
                            .append("Khinh không ")
                            .append(number)
                            .toString());
            Player.getInstance().moveTo(
                    Player.getInstance().x,
                    Player.getInstance().y - number);
            return true;
        }
        if (command.equals("d")) {
            // Same default of 50; adds to y.
            if (number == 0) number = 50;
            GameWorld.showMessage(
                    new StringBuffer()
                            .append("Độn thổ ")
                            .append(number)
                            .toString());
            Player.getInstance().moveTo(
                    Player.getInstance().x,
                    Player.getInstance().y + number);
            return true;
        }
        if (command.equals("a")) {
            // The index shown is the list size before adding, which is the new point's index.
            GameWorld.showMessage(
                    new StringBuffer()
                            .append("Thêm vị trí ")
                            .append(pathX.size())
                            .toString());
            pathX.addElement(
                    new Integer(Player.getInstance().x));
            pathY.addElement(
                    new Integer(Player.getInstance().y));
            return true;
        }
        // Queues a pick task on the current map and turns on stone picking from level 5, auto
        // fight and a 200 range.
        if (command.equals("nda")) {
            GameWorld.showMessage("Nhặt VP");
            queuePick(-1, GameSettings.mapId);
            Player.stoneMinLevel = 5;
            auto = true;
            Player.pickStones = true;
            autoRunning = true;
            autoAttack = true;
            Player.autoFight = true;
            Cheat.drawEnabled = false;
            autoRange = 200;
            return true;
        }
        if (command.equals("da")) {
            // A bare "da" toggles merging and saves; "da" with 2 or more turns it on at that
            // level. "da1" matches neither, falls through and the method returns false.
            if (number == 0) {
                Player.autoMerge = !Player.autoMerge;
                ChatLog.show(
                        Player.autoMerge
                                ? new StringBuffer()
                                .append("Đang luyện đá ")
                                .append(Player.mergeLevel)
                                .append(". Bật")
                                .toString()
                                : " Tắt luyện đá!");
                Player.saveSettings();
                return true;
            }
            if (number >= 2) {
                Player.autoMerge = true;
                Player.mergeLevel = number;
                ChatLog.show(
                        new StringBuffer()
                                .append("Bật luyện đá ")
                                .append(number)
                                .toString());
                Player.saveSettings();
                return true;
            }
        }
        if (command.equals("auto")) {
            // Refuses when auto is already on or merging is off; otherwise it sets the flags,
            // appends the default path to any points already stored and queues a pick task on map
            // 55.
            if (auto) {
                ChatLog.show(
                        "Bạn đang bật auto");
                return true;
            }
            if (auto) {
                ChatLog.show(
                        "Bạn đang auto rồi đấy");
                return true;
            }
            if (!Player.autoMerge) {
                ChatLog.show(
                        "Bạn chưa cài luyện đá");
                return true;
            }
            auto = true;
            Player.stoneMinLevel = 5;
            Player.pickStones = true;
            Player.anyZone = false;
            Player.partyMode = false;
            Player.autoFight = true;
            autoRunning = true;
            autoAttack = true;
            Cheat.drawEnabled = false;
            autoStage = 1;
            addDefaultPath();
            autoRange = 200;
            banda5.enabled = true;
            instance.queuePick(-1, 55);
            GameWorld.showMessage("Bật auto");
            return true;
        }
        if (command.equals("p")) {
            // Does nothing unless stone picking is on, but returns true in both cases; turning off
            // clears the path lists, merging and the task stack.
            if (Player.pickStones) {
                Player.pickStones = false;
                auto = false;
                Player.anyZone = false;
                Player.partyMode = false;
                Player.autoFight = false;
                autoRunning = false;
                autoAttack = false;
                Cheat.drawEnabled = true;
                Player.autoMerge = false;
                pathX.removeAllElements();
                pathY.removeAllElements();
                autoRange = -1;
                banda5.enabled = false;
                resetWaits();
                currentTask = null;
                GameWorld.showMessage("Tắt auto");
            }
            return true;
        }
        return false;
    }

    private void addDefaultPath() {
        // Appends 33 points in three columns at x 310, 240 and 140, stepping y by 120 between 1368
        // and 168 and alternating direction per column, so the route snakes through the area.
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

    private void addAltPath() {
        // Appends 14 fixed points to the path lists without clearing them first.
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

    private static void sendChat(String receiver, String msg) {
        // Logs the outgoing message through Network.getInstance() with the player's name as
        // sender, then sends it as a private chat.
        new Network();
        Network.getInstance()
                .logChat(receiver,
                        Player.getInstance().name, msg);
        PacketSender.getInstance().sendPrivateChat(receiver, msg);
    }

    public final void handleWhisper(String sender, String message) {
        Player player = Player.getInstance();
        // The keywords are compared case-insensitively; the stop code further down needs an exact
        // match.
        if (message.toLowerCase().equals("xemxu")) {
            sendChat(sender, dichvu);
            sendChat(sender,
                    new StringBuffer()
                            .append(
                                    "Yên: ")
                            .append(player.yen)
                            .append(" Xu: ")
                            .append(player.xu)
                            .append(" Lượng: ")
                            .append(player.luong)
                            .toString());
            if (currentTask != null) {
                // Yen gained since the task started; the hourly rate is goldDiff * 3600 / elapsed
                // in long arithmetic, so 7200 yen over 1800 s gives 14400.
                int goldDiff = Player.getInstance().yen
                        - currentTask.startYen;
                int elapsed = (int) ((System.currentTimeMillis()
                        - currentTask.startTime) / 1000L);
                sendChat(sender,
                        new StringBuffer()
                                .append("Up ")
                                .append(goldDiff)
                                .append(" trong ")
                                .append(
                                        formatDuration(elapsed))
                                .toString());
                // Zero elapsed seconds give 0.
                sendChat(sender,
                        new StringBuffer()
                                .append(
                                        "Trung bình 1h ")
                                .append(elapsed > 0
                                        ? goldDiff * 3600L / elapsed
                                        : 0L)
                                .toString());
            }
        } else if (message.toLowerCase().equals("xemlv")) {
            // Uses the exp debt when positive and marks it with a minus sign. expTimes100 is the
            // percentage times 100: exp 1234 of 10000 gives 1234, shown as "12.34%", and a
            // remainder below 10 gets a leading zero, so 5 prints as "05".
            long exp = Player.getInstance().expDebt > 0L
                    ? Player.getInstance().expDebt
                    : Player.getInstance().exp;
            long expTimes100 = exp * 10000L
                    / GameWorld.expTable[Player.getInstance().level];
            long remainder = expTimes100 % 100L;
            sendChat(sender, dichvu);
            sendChat(sender,
                    new StringBuffer()
                            .append("LV: ")
                            .append(player.level)
                            .append(" + ")
                            .append(Player.getInstance().expDebt > 0L
                                    ? "-"
                                    : "")
                            .append(expTimes100 / 100L)
                            .append(".")
                            .append(remainder < 10L
                                    ? new StringBuffer()
                                    .append("0")
                                    .append(remainder)
                                    .toString()
                                    : String.valueOf(remainder))
                            .append("%")
                            .toString());
            if (currentTask != null) {
                long expDiff = Player.getInstance().totalExp
                        - currentTask.startExp;
                // Percent of the current level gained since the task started; 500 exp of a 10000
                // requirement gives 5.0.
                float pctDiff = expDiff * 10000.0F
                        / GameWorld.expTable[Player.getInstance().level]
                        / 100.0F;
                int elapsed = (int) ((System.currentTimeMillis()
                        - currentTask.startTime) / 1000L);
                sendChat(sender,
                        new StringBuffer()
                                .append("Up ")
                                .append(expDiff)
                                .append("-")
                                .append(pctDiff)
                                .append("% trong ")
                                .append(
                                        formatDuration(elapsed))
                                .toString());
                // Zero elapsed seconds give 0.
                sendChat(sender,
                        new StringBuffer()
                                .append(
                                        "Trung bình 1h ")
                                .append(elapsed > 0
                                        ? pctDiff / elapsed * 3600.0F
                                        : 0.0F)
                                .append("%")
                                .toString());
            }
        } else if (message.toLowerCase()
                .equals("mapup")) {
            // Position and map are reported only while a task is active.
            if (currentTask != null) {
                sendChat(sender, dichvu);
                sendChat(sender,
                        new StringBuffer()
                                .append("Tọa độ: ")
                                .append(Player.getInstance().x)
                                .append("-")
                                .append(Player.getInstance().y)
                                .append(" map: ")
                                .append(
                                        GameSettings.mapNames[GameSettings.mapId])
                                .append(" khu: ")
                                .append(GameSettings.zone)
                                .toString());
            }
        } else if (message.equals(ServerInfo.stopCode)) {
            // Same stop as the level-up limit: the task stack is dropped and TaskManager stops
            // everything.
            resetWaits();
            currentTask = null;
            TaskManager.getInstance().stopAll();
        }
    }

    private static String[] splitByDelimiter(String s, String delimiter) {
        // The first loop counts delimiters to size the array; the second slices between them.
        // Adjacent or trailing delimiters yield empty strings, and a string without one yields a
        // single element: "ts 12 3 7" gives ["ts", "12", "3", "7"].
        int count = 0;
        int len = delimiter.length();
        int pos = s.indexOf(delimiter, 0);
        while (pos != -1) {
            pos += len;
            pos = s.indexOf(delimiter, pos);
            count++;
        }
        String[] ary = new String[count + 1];
        int found = s.indexOf(delimiter);
        int p = 0;
        int cnt = 0;
        while (found != -1) {
            ary[cnt] = s.substring(p, found);
            p = found + len;
            found = s.indexOf(delimiter, p);
            cnt++;
        }
        ary[cnt] = s.substring(p, s.length());
        return ary;
    }

    public final void handleLeaderCommand(String sender, String message) {
        // Orders are taken only while following is on, a leader is set, the sender is that leader
        // and the player is not the leader.
        if (!Player.followLeader) return;
        if (leaderName == null) return;
        if (!sender.equals(leaderName)) return;
        if (Player.getInstance().name.equals(leaderName)) return;
        String[] args = splitByDelimiter(message, " ");
        try {
            // "tsa map zone" retargets a running move task, or else pushes an attack task with no
            // target (-1) on that map and zone.
            if (args[0].equals("tsa")) {
                if (currentTask == moveTask) {
                    moveTask.mapId =
                            Integer.parseInt(args[1]);
                    moveTask.zoneId =
                            Integer.parseInt(args[2]);
                } else {
                    attackTask.setup(-1,
                            Integer.parseInt(args[1]),
                            Integer.parseInt(args[2]));
                    attackTask.leaderControlled = true;
                    pushTask(attackTask);
                }
            } else if (args[0].equals("ts")) {
                if (currentTask == moveTask) {
                    moveTask.mapId =
                            Integer.parseInt(args[1]);
                    moveTask.zoneId =
                            Integer.parseInt(args[2]);
                } else {
                    attackTask.setup(Integer.parseInt(args[3]),
                            Integer.parseInt(args[1]),
                            Integer.parseInt(args[2]));
                    attackTask.leaderControlled = true;
                    pushTask(attackTask);
                }
            } else if (args[0].equals("att")) {
                if (currentTask == moveTask) {
                    moveTask.mapId =
                            Integer.parseInt(args[1]);
                    moveTask.zoneId =
                            Integer.parseInt(args[2]);
                } else {
                    int skillId = Integer.parseInt(args[1]);
                    int count = Integer.parseInt(
                            args[3]);
                    Player.getInstance();
                    SkillInstance attackSkill =
                            Player.getSkill(1);
                    if (attackSkill != null && attackSkill.skillId == skillId) {
                        partyTask.reset();
                    } else {
                        partyTask.setTarget(skillId, count);
                    }
                    partyTask.zoneId = Integer.parseInt(args[2]);
                    partyTask.leaderControlled = true;
                    pushTask(partyTask);
                }
                return;
            } else if (currentTask != null
                    && currentTask.leaderControlled) {
                if (args[0].equals("map")) {
                    currentTask.mapId =
                            Integer.parseInt(args[1]);
                } else if (args[0].equals("khu")) {
                    currentTask.zoneId =
                            Integer.parseInt(args[1]);
                } else if (currentTask instanceof PartyTask) {
                    if (args[0].equals("waitGr")) {
                        PartyTask.groupWaiting = true;
                    } else if (args[0].equals("notifyGr")) {
                        PartyTask.groupWaiting = false;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Three formats: at least a day gives "1d1h" for 90061 s; at least an hour gives "1h2'" for
     * 3725 s; otherwise minutes and seconds are zero-padded, so 65 s gives "01:05".
     */
    public static String formatDuration(int seconds) {
        int m = 0,
                h = 0,
                d = 0;
        if (seconds >= 60) {
            m = seconds / 60;
            seconds %= 60;
        }
        if (m >= 60) {
            h = m / 60;
            m %= 60;
        }
        if (h >= 24) {
            d = h / 24;
            h %= 24;
        }
        String r = "";
        if (d > 0) {
            r = new StringBuffer()
                    .append(r).append(d).toString();
            r = new StringBuffer()
                    .append(r).append("d").toString();
            r = new StringBuffer()
                    .append(r).append(h).append("h")
                    .toString();
        } else if (h > 0) {
            r = new StringBuffer()
                    .append(r).append(h).toString();
            r = new StringBuffer()
                    .append(r).append("h").toString();
            r = new StringBuffer()
                    .append(r).append(m).append("'")
                    .toString();
        } else {
            r = m > 9
                    ? new StringBuffer()
                    .append(r).append(m).toString()
                    : new StringBuffer()
                    .append(r).append("0").append(m)
                    .toString();
            r = new StringBuffer()
                    .append(r).append(":").toString();
            r = seconds > 9
                    ? new StringBuffer()
                    .append(r).append(seconds).toString()
                    : new StringBuffer()
                    .append(r).append("0")
                    .append(seconds)
                    .toString();
        }
        return r;
    }

    public static void cinitclone() {
        // Builds fresh task objects and a new lock, so any reference to the old ones is no longer
        // shared with this class.
        instance = new BotController();
        running = false;
        attackTask = new AttackTask();
        pickTask = new SleepUtil();
        buffTask = new BuffTask();
        partyTask = new PartyTask();
        idleTask = new IdleTask();
        moveTask = new MoveTask();
        pendingRefresh = false;
        combineWait = false;
        stopRequested = false;
        skillPending = false;
        replyWait = false;
        buyWait = false;
        confirmWait = false;
        spareWait = false;
        openWait = false;
        pauseWait = false;
        responseWait = false;
        skillUpWait = false;
        energyPending = false;
        extraWait = false;
        lock = new Object();
        autoParty = false;
        leaderName = null;
        partyNames = new IntList();
        pickItemIds = new short[30];
        autoRange = -1;
        autoStage = -1;
        mapSetting = -1;
        zoneSetting = -1;
        autoRunning = false;
        autoAttack = false;
        pathX = new IntList();
        pathY = new IntList();
        looping = false;
        values = new int[0];
        stopAtLevelUp = false;
        percentLimit = 40;
        countLimitOn = false;
        countLimit = 5;
        extraOptionOn = false;
        altOptionOn = false;
        firstLimitOn = false;
        firstLimit = 100;
        secondLimitOn = false;
        secondLimit = 100;
        thirdLimitOn = false;
        thirdLimit = 100;
        auto = false;
        // new String(byte[]) decodes the bytes with the platform's default charset.
        dichvu = new String(
                new byte[]{91, 90, 65, 78, 71, 86, 80,
                        83, 93});
        // Marks all 30 slots free; without this they would hold 0.
        for (int i = 0; i < pickItemIds.length; i++) pickItemIds[i] = -1;
    }

    public static void clears() {
        // Once this runs, any wait, notify, command or task call that touches lock, the lists or
        // the tasks throws a NullPointerException until cinitclone builds the state again.
        instance = null;
        running = false;
        thread = null;
        currentTask = null;
        handler = null;
        context = null;
        attackTask = null;
        pickTask = null;
        buffTask = null;
        partyTask = null;
        idleTask = null;
        moveTask = null;
        pendingRefresh = false;
        combineWait = false;
        stopRequested = false;
        skillPending = false;
        replyWait = false;
        buyWait = false;
        confirmWait = false;
        spareWait = false;
        openWait = false;
        pauseWait = false;
        responseWait = false;
        skillUpWait = false;
        energyPending = false;
        extraWait = false;
        lock = null;
        skillLevelBefore = 0;
        autoParty = false;
        leaderName = null;
        partyNames = null;
        pickItemIds = null;
        autoRange = 0;
        autoStage = 0;
        mapSetting = 0;
        zoneSetting = 0;
        autoRunning = false;
        autoAttack = false;
        counter = 0;
        pathX = null;
        pathY = null;
        looping = false;
        loopIndex = 0;
        values = null;
        stopAtLevelUp = false;
        percentLimit = 0;
        countLimitOn = false;
        countLimit = 0;
        extraOptionOn = false;
        altOptionOn = false;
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
