/*
 * Drives a game client's automation from one background thread that repeatedly updates the task on
 * top of a stack, linked through Task.next. Around each update it spends free skill and potential
 * points, buys, upgrades and merges items on town maps, picks up nearby ground items, invites
 * party members and halts near a level-up. Replies that arrive on other threads call the notify
 * methods, which wake whoever is blocked in a matching await on the shared lock, guarded by one
 * waiting flag per reply kind. Typed commands, private chat and team chat from a leader change
 * settings or push configured tasks onto the stack. cinitclone sets every default when the class
 * loads, and clears nulls the statics again.
 */
package bot;

import java.util.Vector;

public final class BotRunner implements Runnable {
    /**
     * Built once by cinitclone; the "auto" command pushes its move task through this object rather
     * than through the receiver of handleCommand.
     */
    public static BotRunner instance;
    /**
     * Lets start launch only one thread; run keeps looping while it is true, and stop clears it.
     */
    private static boolean running;
    private static Thread thread;
    /**
     * Top of the task stack; each task's next field points at the one below, and null leaves run
     * doing only looting, party and level checks.
     */
    public static Task task;
    public static PartyState oo;
    public static ChatSender zz;
    /**
     * Shared task objects: each enqueue method reconfigures the same instance before pushing it,
     * so any earlier setup of that task is overwritten.
     */
    private static MoveTask moveTask;
    private static MoveTaskAlt moveTaskAlt;
    public static RestTask restTask;
    private static SkillTask skillTask;
    private static UnusedTask unusedTask;
    private static RouteTask routeTask;
    /**
     * Consumed once by run while the player follows a leader, and the current task is restarted
     * only when the player is off a town map.
     */
    public static boolean followPending;
    /**
     * Each waiting flag marks a thread blocked on lock for one kind of reply; its notify method
     * wakes the lock only while the flag is set and then clears it, so a reply that nobody waits
     * for changes nothing.
     */
    private static boolean waitingMerge;
    public static boolean waitingExternal;
    public static boolean waitingResponse;
    private static boolean waitingDialog;
    private static boolean waitingPurchase;
    private static boolean waitingItem;
    private static boolean waitingReserved;
    private static boolean waitingStoneMenu;
    private static boolean waitingResume;
    private static boolean waitingItemInfo;
    private static boolean waitingSkillUp;
    private static boolean waitingPotential;
    private static boolean waitingUnused;
    /**
     * One monitor shared by every wait, so any notifyAll wakes all waiters at once and each caller
     * cannot tell a reply from a timeout or another kind of reply.
     */
    private static Object lock;
    /**
     * Skill level recorded by awaitSkillUp before it waits, compared with the level afterwards.
     */
    private static int savedSkillLevel;
    /**
     * Time of the last invite sent; run starts a new invite pass only after 15000 ms have gone by
     * since then.
     */
    private long lastPartyCheck;
    /**
     * run creates a party and sends invites only while this is true.
     */
    private static boolean partyMode;
    /**
     * With no leader name, waitForPartyJoin returns at once and isFromLeader and handleTeamCommand
     * accept nobody.
     */
    public static String leaderName;
    /**
     * Names of the wanted party members, matched by exact string equality against GameState.party
     * names.
     */
    public static NameList partyNames;
    /**
     * Item ids to pick up; -1 marks a free slot, and shouldPickUp ignores any entry of 0 or below.
     */
    public static short[] pickupItemIds;
    public static int autoMinLevel;
    public static int autoMode;
    public static int followMapId;
    public static int followZoneId;
    public static boolean autoEnabled;
    public static boolean autoLoot;
    public static int routeIndex;
    /**
     * routeX and routeY are parallel lists of Integer coordinates: the "a" command appends the
     * player's position to both, and fillRouteA appends a fixed path.
     */
    public static NameList routeX;
    public static NameList routeY;
    public static boolean routeReverse;
    public static int routeStep;
    /**
     * Filled by setSkillIds, which stores -1 for any part that is not a number.
     */
    public static int[] skillIds;
    /**
     * When true, run drops every task and stops auto once experience reaches 98 percent of the
     * level's table value.
     */
    public static boolean stopNearLevelUp;
    public static int autoRange;
    public static boolean autoHeal;
    public static int autoDelay;
    public static boolean autoRevive;
    public static boolean autoBuff;
    public static boolean autoHp;
    public static int hpPercent;
    public static boolean autoMp;
    public static int mpPercent;
    public static boolean autoFood;
    public static int foodPercent;
    public static boolean auto;
    /**
     * Sent as the first line of each chat report in handleChatCommand; cinitclone builds it from a
     * byte array.
     */
    public static String dichvu;


    /**
     * Wakes the merge wait inside run; when no merge wait is pending the call does nothing.
     */
    public static void notifyMerged() {
        if (waitingMerge) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingMerge = false;
        }
    }

    /**
     * Blocks the caller for up to 2 s or until notifyResponse runs; the flag is set before
     * entering the lock so the notifying side knows someone waits, and the caller gets no result
     * to tell the two apart.
     */
    public static void awaitResponse() {
        waitingResponse = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Clears the flag after waking, so a second reply with no new waiter does nothing.
     */
    public static void notifyResponse() {
        if (waitingResponse) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingResponse = false;
        }
    }

    /**
     * Same 2 s wait as awaitResponse, woken by notifyDialog.
     */
    public static void awaitDialog() {
        waitingDialog = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Wakes a caller of awaitDialog, then clears its flag.
     */
    public static void notifyDialog() {
        if (waitingDialog) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingDialog = false;
        }
    }

    /**
     * Used by run right after each buy packet so the bag can change before the next step; it gives
     * up after 2 s.
     */
    private static void awaitPurchase() {
        waitingPurchase = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Wakes the purchase wait in run, then clears its flag.
     */
    public static void notifyPurchase() {
        if (waitingPurchase) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingPurchase = false;
        }
    }

    /**
     * Ends the untimed wait at the bottom of run when the player stops being suspended.
     */
    public static void notifyResume() {
        if (waitingResume) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingResume = false;
        }
    }

    /**
     * Same 2 s wait pattern, woken by notifyItem.
     */
    public static void awaitItem() {
        waitingItem = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Wakes a caller of awaitItem, then clears its flag.
     */
    public static void notifyItem() {
        if (waitingItem) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingItem = false;
        }
    }

    /**
     * Has no body; run calls it after each merge pass on a refine map.
     */
    public static void onMergeDone() {
    }

    /**
     * Wakes the up to 5 s wait that follows opening the stone menu in run.
     */
    public static void notifyStoneMenu() {
        if (waitingStoneMenu) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingStoneMenu = false;
        }
    }

    // True when the answer arrived before the timeout
    private static boolean awaitItemInfo() {
        // The flag is set before taking the lock and checked again inside it; because
        // notifyItemInfo clears it under the lock, a reply that lands in between lets the wait be
        // skipped. The result comes from elapsed time alone: a reply after 1200 ms gives true, a
        // full 5000 ms timeout gives false, and an interrupt before 5 s also counts as true.
        waitingItemInfo = true;
        long startedAt = System.currentTimeMillis();
        synchronized (lock) {
            try {
                if (waitingItemInfo) {
                    lock.wait(5000L);
                }
            } catch (InterruptedException ignored) {
            }
        }

        // Elapsed time measured with the wall clock, so the 5000 ms boundary decides the result.
        return System.currentTimeMillis() - startedAt < 5000L;
    }

    /**
     * Unlike the other notify methods, this one clears the flag inside the lock, which is what
     * lets awaitItemInfo see an early reply and skip its wait.
     */
    public static void notifyItemInfo() {
        if (waitingItemInfo) {
            synchronized (lock) {
                waitingItemInfo = false;
                lock.notifyAll();
            }
        }
    }

    // True when the skill level went up while waiting
    private static boolean awaitSkillUp() {
        // Task.currentSkill must be non-null; run checks that before calling. Waits up to 3 s.
        savedSkillLevel = Task.currentSkill.level;
        waitingSkillUp = true;
        synchronized (lock) {
            try {
                lock.wait(3000L);
            } catch (InterruptedException ignored) {
            }
        }

        // A level above the saved one means the server applied at least one point; an unchanged
        // level, timeout or not, gives false.
        return Task.currentSkill.level > savedSkillLevel;
    }

    /**
     * Wakes awaitSkillUp, then clears its flag.
     */
    public static void notifySkillUp() {
        if (waitingSkillUp) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingSkillUp = false;
        }
    }

    /**
     * Wakes the potential wait in run, then clears its flag.
     */
    public static void notifyPotential() {
        if (waitingPotential) {
            synchronized (lock) {
                lock.notifyAll();
            }
            waitingPotential = false;
        }
    }

    public static void onIdle() {
    }

    /**
     * An empty party gives false, and an empty name list with members present gives true.
     * Otherwise every listed name is looked up, and a missing member, a missing character or a
     * distance of 100 or more gives false.
     */
    public static boolean isPartyComplete() {
        if (GameState.party.size() == 0) {
            return false;
        }
        // Each listed name is searched in the party by exact name match.
        int nameIndex = 0;
        for (; nameIndex < partyNames.size(); ++nameIndex) {
            String name = (String) partyNames.elementAt(nameIndex);
            int memberIndex = 0;
            // Linear search; leaving the loop without break means the name was not found, which
            // the check after the loop turns into false. For example, with partyNames ["A"] and
            // member A standing 120 away, the distance test returns false at once.
            while (memberIndex < GameState.party.size()) {
                PartyMember member;
                if (!(member = (PartyMember) GameState.party.elementAt(memberIndex)).name.equals(name)) {
                    memberIndex++;
                    continue;
                }
                if (member.character == null || Geometry.distance(member.character.x, member.character.y,
                        Player.getInstance().x, Player.getInstance().y) >= 100) {
                    return false;
                }
                break;
            }
            // Reached only when the search ran off the end of the party list.
            if (memberIndex == GameState.party.size()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the name only with party entries from index 1 up, leaving entry 0 unchecked; a
     * party of one gives true and any size outside 1 to 6, including 0, gives false. With three
     * members, the name is checked against elements 1 and 2 only.
     */
    public static boolean isNotInParty(String name) {
        if (GameState.party.size() == 1) {
            return true;
        } else if (GameState.party.size() == 2) {
            return !((PartyMember) GameState.party.elementAt(1)).name.equals(name);
        } else if (GameState.party.size() == 3) {
            PartyMember first = (PartyMember) GameState.party.elementAt(1);
            PartyMember second = (PartyMember) GameState.party.elementAt(2);
            return !first.name.equals(name) && !second.name.equals(name);
        } else if (GameState.party.size() == 4) {
            PartyMember first = (PartyMember) GameState.party.elementAt(1);
            PartyMember second = (PartyMember) GameState.party.elementAt(2);
            PartyMember third = (PartyMember) GameState.party.elementAt(3);
            return !first.name.equals(name) && !second.name.equals(name) && !third.name.equals(name);
        } else if (GameState.party.size() == 5) {
            PartyMember first = (PartyMember) GameState.party.elementAt(1);
            PartyMember second = (PartyMember) GameState.party.elementAt(2);
            PartyMember third = (PartyMember) GameState.party.elementAt(3);
            PartyMember fourth = (PartyMember) GameState.party.elementAt(4);
            return !first.name.equals(name) && !second.name.equals(name) && !third.name.equals(name) && !fourth.name.equals(name);
        } else if (GameState.party.size() == 6) {
            PartyMember first = (PartyMember) GameState.party.elementAt(1);
            PartyMember second = (PartyMember) GameState.party.elementAt(2);
            PartyMember third = (PartyMember) GameState.party.elementAt(3);
            PartyMember fourth = (PartyMember) GameState.party.elementAt(4);
            PartyMember fifth = (PartyMember) GameState.party.elementAt(5);
            return !first.name.equals(name) && !second.name.equals(name) && !third.name.equals(name) && !fourth.name.equals(name) && !fifth.name.equals(name);
        } else {
            return false;
        }
    }

    /**
     * Polls every 2 s until isPartyComplete holds, so it blocks its caller as long as the player
     * is alive and the party is not gathered; it returns at once when no leader is set or hp is 0
     * or below.
     */
    public static void waitForPartyJoin() {
        if (leaderName == null) {
            return;
        }

        // The hp check comes first, so a dead player never waits.
        do {
            if (Player.getInstance().hp <= 0) {
                return;
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ignored) {
            }
        } while (!isPartyComplete());

    }

    /**
     * Wakes every waiter first and only then clears all flags, so a reply arriving afterwards
     * finds no flag and does nothing; also stops map movement and resets battle state.
     */
    public static void resetAllFlags() {
        synchronized (lock) {
            lock.notifyAll();
        }
        waitingResponse = false;
        waitingDialog = false;
        waitingPurchase = false;
        waitingItem = false;
        waitingReserved = false;
        waitingResume = false;
        waitingMerge = false;
        waitingStoneMenu = false;
        waitingExternal = false;
        waitingItemInfo = false;
        waitingSkillUp = false;
        waitingPotential = false;
        waitingUnused = false;
        MapData.moving = false;
        BattleHelper.reset();
    }

    /**
     * A second call while running does nothing; the top task is prepared before the thread begins
     * calling its update.
     */
    public final void start() {
        if (!running) {
            if (task != null) {
                task.prepare();
            }
            running = true;
            (thread = new Thread(this)).start();
        }
    }

    /**
     * Clears running and wakes every waiter so run can reach its loop check; the interrupt ends a
     * sleep at the bottom of run, whose exception escapes to the outer catch and ends the thread.
     */
    public static void stop() {
        running = false;
        if (thread != null) {
            resetAllFlags();
            thread.interrupt();
        }
    }

    /**
     * The new task sits on top and resumes the old top through next once it is popped.
     */
    private static void pushTask(Task newTask) {
        newTask.next = task;
        task = newTask;
    }

    /**
     * Wakes all waiters and drops the top task; task must be non-null here.
     */
    public static void popTask() {
        resetAllFlags();
        task = task.next;
    }

    /**
     * The zone is -1 when Player.anyZone is set, otherwise the current zone.
     */
    public final void enqueueMove(int targetId, int mapId) {
        moveTask.configure(targetId, mapId, Player.anyZone ? -1 : (int) MapData.zoneId);
        pushTask(moveTask);
    }

    /**
     * Same as enqueueMove but configures and pushes the alternate move task.
     */
    public final void enqueueMoveAlt(int targetId, int mapId) {
        moveTaskAlt.configure(targetId, mapId, Player.anyZone ? -1 : (int) MapData.zoneId);
        pushTask(moveTaskAlt);
    }

    /**
     * Resets the shared rest task before putting it on top of the stack.
     */
    public final void enqueueRest() {
        restTask.reset();
        pushTask(restTask);
    }

    /**
     * Resets the shared skill task before putting it on top of the stack.
     */
    public final void enqueueSkill() {
        skillTask.reset();
        pushTask(skillTask);
    }

    /**
     * Passes the current map and zone plus the two flags to the shared route task before pushing
     * it.
     */
    private void enqueueRoute(boolean first, boolean second) {
        routeTask.setup(MapData.mapId, MapData.zoneId, first, second);
        pushTask(routeTask);
    }

    /**
     * Wakes all waiters and empties the whole stack at once.
     */
    public static void clearTasks() {
        resetAllFlags();
        task = null;
    }

    /**
     * When the player is the leader, any sender listed in partyNames is accepted; otherwise the
     * sender must be the leader, the party must have more than one member and the player must be
     * its first entry. With no leader name it gives false.
     */
    public static boolean isFromLeader(String sender) {
        if (leaderName != null) {
            // The player's own name decides which of the two checks applies.
            String ownName = Player.getInstance().name;
            if (ownName.equals(leaderName)) {
                if (isInTeam(sender)) {
                    return true;
                }
            } else if (GameState.party.size() > 1 && ownName.equals(((PartyMember) GameState.party.firstElement()).name)
                    && sender.equals(leaderName)) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Exact, case-sensitive match against each listed name; an empty list gives false.
     */
    public static boolean isInTeam(String name) {
        for (int i = 0; i < partyNames.size(); ++i) {
            if (name.equals(partyNames.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    // True when some stone level below the target has at least four stones in the bag
    private static boolean hasMergeableStones() {
        // Checks each level from 0 to stoneLevel - 2 and counts bag items whose template id equals
        // that level, so stone template ids stand for levels here. With stoneLevel 5, ids 0 to 3
        // are checked and four of any one id give true.
        for (int level = 0; level < Player.stoneLevel - 1; ++level) {
            Player player = Player.getInstance();
            int count = 0;
            for (int i = 0; i < player.bag.length; ++i) {
                if (player.bag[i] != null && player.bag[i].template.id == level) {
                    ++count;
                }
            }
            if (count >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts bag items of template type 18 at the given level; run buys more only when this is 0.
     */
    private static int countItemType(int level) {
        int count = 0;
        Player player = Player.getInstance();

        for (int i = 0; i < player.bag.length; ++i) {
            Monster item;
            if ((item = player.bag[i]) != null) {
                if (item.template.type == 18) {
                    if (item.template.level == level) {
                        ++count;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Sleeps the caller, ignoring any interrupt or other exception.
     */
    public static void sleepMs(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    public final void run() {
        // Any exception that gets past the inner catch, such as the interrupt that stop sends
        // during the pacing sleep, ends the thread silently.
        try {
            while (running) {
                // Start of this pass, used at the end to pad the pass out to about 100 ms.
                long startedAt = System.currentTimeMillis();

                try {
                    Player player = Player.getInstance();
                    if (task != null) {
                        // The task's own step comes first; the extra duties below run on the same
                        // thread, so any wait they do delays the next update.
                        task.update();
                        // Keeps the player's active skill in line with the task's current skill,
                        // compared by template id, when the task has a current skill.
                        if (Task.currentSkill != null && (player.activeSkill == null || player.activeSkill.template.id != Task.currentSkill.template.id)) {
                            player.activeSkill = Task.currentSkill;
                        }
                        // followPending is cleared even when the player is on a town map, so the
                        // request is not kept for later.
                        if (Player.followLeader && followPending) {
                            followPending = false;
                            if (!MapData.isTownMap(MapData.mapId)) {
                                task.restart();
                            }
                        }
                        // Spends points only while the skill is below its maximum level, and only
                        // for levels whose required player level is already reached.
                        if (player.skillPoints > 0 && Player.autoSkill && Task.currentSkill != null
                                && Task.currentSkill.level < Task.currentSkill.template.maxLevel) {
                            SkillData skillData = Task.currentSkill.template;
                            int points = 0;
                            int nextLevel = Task.currentSkill.level + 1;
                            // Count the levels already reachable, limited by the free points
                            for (; nextLevel <= skillData.maxLevel && skillData.levels[nextLevel].requiredLevel <= player.level
                                    && points < player.skillPoints; points++, nextLevel++) {
                            }
                            // Example: skill at level 3 with max 10, player level allowing up to
                            // level 5, and 4 free points; levels 4 and 5 pass and level 6 fails,
                            // so points is 2.
                            if (points > 0) {
                                GameState.addInfo("Cộng skill " + skillData.name + " " + points + " điểm");
                                PacketSender.getInstance().addSkillPoints(skillData.id, points);
                                // The skill list is refreshed only when the level actually rose
                                // within 3 s.
                                if (awaitSkillUp()) {
                                    UiSender.getInstance().refreshSkills();
                                }
                            }
                        }

                        if (player.potentialPoints > 0 && Player.autoPotential) {
                            // Stat 3 for caster classes, 0 otherwise.
                            int stat = player.isCasterClass() ? 3 : 0;
                            // With 100 or more points, one pass spends exactly 100: 40 on stat 2
                            // and 60 on the class stat. For example, 250 points take three passes,
                            // the last sending the remaining 50 to the class stat.
                            if (player.potentialPoints >= 100) {
                                GameState.addInfo("Cộng tiềm năng");
                                PacketSender.getInstance().addPotential(2, 40);
                                PacketSender.getInstance().addPotential(stat, 60);
                            } else {
                                GameState.addInfo("Cộng tiềm năng");
                                PacketSender.getInstance().addPotential(stat, player.potentialPoints);
                            }
                            // Waits up to 3 s for notifyPotential before the pass goes on.
                            waitingPotential = true;
                            synchronized (lock) {
                                try {
                                    lock.wait(3000L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }

                        // On a town map other than 138, with return-buying on, buyLevel at most
                        // 50, more than one free slot and none of the wanted type-18 items held,
                        // the player is sent to travel(0) and the battle target is cleared.
                        if (MapData.mapId != 138 && MapData.isTownMap(MapData.mapId) && Player.buyReturn && Player.autoBuy
                                && Player.buyLevel <= 50 && player.freeBagSlots() > 1 && countItemType(Player.buyLevel) == 0) {
                            MapData.travel(0);
                            BattleHelper.clearTarget();
                        }

                        // Shops, upgrades and stone handling run only on refine or shop maps.
                        if (MapData.isRefineMap(MapData.mapId) || MapData.isShopMap(MapData.mapId)) {
                            int buyLevel = Player.buyLevel;
                            int count;
                            // buyLevel and count are assigned inside the condition, so count holds
                            // the real stock only when every earlier test passed; VIP level must
                            // exceed 3.
                            if (Player.autoBuy && player.freeBagSlots() > 1 && player.vipLevel > 3
                                    && (buyLevel = Player.buyLevel) <= 50 && (count = countItemType(Player.buyLevel)) == 0) {
                                // Buys two, or one when any equipment slot holds an item of type
                                // 0.
                                count = 2;
                                for (int i = 0; i < player.equipment.size(); ++i) {
                                    if (((SkillSlot) player.equipment.elementAt(i)).item.type == 0) {
                                        --count;
                                        break;
                                    }
                                }

                                GameState.getInstance().openMenu(4, 0, 0);
                                // Level 50 maps to shop index 7; other levels use the tens digit,
                                // so level 30 buys index 3.
                                if (buyLevel == 50) {
                                    PacketSender.getInstance().buyItem(9, 7, count);
                                } else {
                                    PacketSender.getInstance().buyItem(9, buyLevel / 10, count);
                                }

                                awaitPurchase();
                            }

                            // On map 138 one item of index 6 is bought when the bag holds neither
                            // item 35 nor item 37.
                            if (MapData.mapId == 138 && player.freeBagSlots() > 1 && !player.hasItem(35) && !player.hasItem(37)) {
                                GameState.getInstance().openMenu(4, 0, 0);
                                PacketSender.getInstance().buyItem(9, 6, 1);
                                awaitPurchase();
                            }

                            // Upgrading and stone work start only when fewer than 10 bag slots are
                            // free.
                            if (player.freeBagSlots() < 10) {
                                if (Player.autoUpgrade) {
                                    GameState.getInstance().openMenu(4, 0, 0);

                                    // Each non-null bag slot is tested; shouldUpgrade rejects null
                                    // slots itself.
                                    for (int i = 0; i < player.bag.length; ++i) {
                                        Monster item;
                                        // shouldUpgrade decides here which bag items are
                                        // sent for upgrade. It may block for up to 5 s per item
                                        // while fetching details.
                                        if (shouldUpgrade(item = player.bag[i])) {
                                            // The selection mode and item are set before each
                                            // upgrade packet so a later reply refers to this item.
                                            GameState.selectMode = 1;
                                            GameState.getInstance().selectedItem = item;
                                            PacketSender.getInstance().upgradeItem(item.index, 1);
                                        }
                                    }
                                }

                                // Needs VIP level above 9, at least one free slot and four
                                // same-level stones below the target level.
                                if (Player.refineStones && player.vipLevel > 9 && player.freeBagSlots() > 0 && hasMergeableStones()) {
                                    boolean shopMap = MapData.isShopMap(MapData.mapId);
                                    if (shopMap) {
                                        Monster ticket;
                                        // Prefers item 37, then 35; with neither, one is bought
                                        // and after an 800 ms pause the bag is searched again for
                                        // 35 only.
                                        if ((ticket = player.findItem(37)) == null && (ticket = player.findItem(35)) == null) {
                                            GameState.getInstance().openMenu(4, 0, 0);
                                            PacketSender.getInstance().buyItem(9, 6, 1);
                                            awaitPurchase();
                                            Thread.sleep(800L);
                                            ticket = player.findItem(35);
                                        }

                                        if (ticket != null) {
                                            // Using the ticket is followed by clearing the battle
                                            // target.
                                            PacketSender.getInstance().useItem(ticket.index, 5);
                                            BattleHelper.clearTarget();
                                        }
                                    }

                                    if (MapData.isRefineMap(MapData.mapId)) {
                                        GameState.getInstance().openMenu(6, 1, 1);
                                        // Waits up to 5 s for the stone menu to open before
                                        // merging.
                                        waitingStoneMenu = true;
                                        synchronized (lock) {
                                            try {
                                                lock.wait(5000L);
                                            } catch (InterruptedException ignored) {
                                            }
                                        }

                                        // Reused list of bag stones whose template id equals the
                                        // current level.
                                        Vector sameLevel = new Vector();
                                        for (int level = 0; level < Player.stoneLevel - 1; ++level) {
                                            sameLevel.removeAllElements();
                                            for (int i = 0; i < player.bag.length; ++i) {
                                                Monster stone;
                                                if ((stone = player.bag[i]) != null && stone.template.id == level) {
                                                    sameLevel.addElement(stone);
                                                }
                                            }

                                            // Keeps merging this level while at least four stones
                                            // remain, stopping when no affordable batch can be
                                            // formed.
                                            while (sameLevel.size() >= 4) {
                                                // Four stones per level step, while the cost is affordable, up to 16 stones
                                                int batch = 1;
                                                // Example with stoneLevel 5, level 0, 20 stones and
                                                // enough yen: cost level 0 makes batch 4, cost level
                                                // 1 makes batch 16, then batch < 16 fails, so 16
                                                // stones go. With 7 stones, 16 > 7 stops at batch 4.
                                                // If yen is below refineCost[level], batch stays 1
                                                // and the loop breaks.
                                                int costLevel = level;
                                                for (; costLevel < Player.stoneLevel - 1 && GameState.refineCost[costLevel] <= player.yen
                                                        && batch << 2 <= sameLevel.size() && batch < 16; batch <<= 2, costLevel++) {
                                                }
                                                if (batch == 1) {
                                                    break;
                                                }

                                                // A fresh 24-slot array per batch; each chosen stone
                                                // leaves the local bag by its index and the
                                                // candidate list before the packet is sent.
                                                GameState.refineItems = new Monster[24];
                                                for (int i = 0; i < batch; ++i) {
                                                    Monster stone = (Monster) sameLevel.elementAt(0);
                                                    GameState.refineItems[i] = stone;
                                                    player.bag[stone.index] = null;
                                                    sameLevel.removeElementAt(0);
                                                }

                                                PacketSender.getInstance().mergeItems(GameState.refineItems);
                                                // Waits up to 2 s for notifyMerged.
                                                waitingMerge = true;
                                                synchronized (lock) {
                                                    try {
                                                        lock.wait(2000L);
                                                    } catch (InterruptedException ignored) {
                                                    }
                                                }

                                                // Whatever GameState.refineItems[0] holds after the
                                                // wait is put back into the bag at that item's
                                                // index.
                                                if (GameState.refineItems[0] != null) {
                                                    player.bag[GameState.refineItems[0].index] = GameState.refineItems[0];
                                                }
                                            }
                                        }

                                        onMergeDone();
                                    }

                                    // The box contents are requested once, when not yet known,
                                    // waiting up to 5 s.
                                    if (Player.getInstance().box == null) {
                                        PacketSender.getInstance().openBox(4);
                                        awaitItemInfo();
                                    }

                                    // Stores stones of id stoneLevel - 1, at most as many as the
                                    // free box slots counted before the loop.
                                    GameState.getInstance().openMenu(5, 0, 0);
                                    int slots = player.freeBoxSlots();
                                    for (int i = 0; i < player.bag.length; ++i) {
                                        Monster stone;
                                        if ((stone = player.bag[i]) != null && stone.template.id == Player.stoneLevel - 1 && slots > 0) {
                                            PacketSender.getInstance().storeItem(stone.index);
                                            --slots;
                                        }
                                    }

                                    // After using a ticket on a shop map, the current task is
                                    // restarted.
                                    if (shopMap) {
                                        task.restart();
                                    }
                                }

                                // Requests a fresh bag and waits up to 5 s for the item info reply
                                // before the pass continues.
                                PacketSender.getInstance().requestBag();
                                BattleHelper.getInstance().update();
                                awaitItemInfo();
                            }
                        }
                    }

                    // bestDistance starts at 100, so only items closer than 100 count, and the
                    // nearest qualifying one wins; at most one pickup packet goes out per pass.
                    if (autoEnabled) {
                        int bestDistance = 100;
                        MonsterCandidate best = null;

                        for (int i = 0; i < GameState.groundItems.size(); ++i) {
                            MonsterCandidate candidate = (MonsterCandidate) GameState.groundItems.elementAt(i);
                            int distance = Geometry.distance(player.x, player.y, candidate.x, candidate.y);
                            // An item qualifies if shouldPickUp accepts it, or if the player is
                            // in faction 1 and the item is 218. It also needs more than two free
                            // slots, unless it is a type 19 item or a stackable item already held.
                            if ((bestDistance == -1 || distance < bestDistance)
                                    && (shouldPickUp(candidate.item) || player.faction.id == 1 && candidate.item.id == 218)
                                    && (player.freeBagSlots() > 2 || candidate.item.type == 19
                                    || candidate.item.stackable && player.hasItem(candidate.item.id))) {
                                bestDistance = distance;
                                best = candidate;
                            }
                        }

                        if (best != null) {
                            PacketSender.getInstance().pickItem(best.id);
                            // A short pause after the pickup packet before the party checks.
                            Thread.sleep(50L);
                        }
                    }

                    // Creates a party when members are wanted and none exists.
                    if (partyNames.size() != 0 && GameState.party.size() == 0 && partyMode) {
                        PacketSender.getInstance().createParty();
                    }

                    // Invites run only when the player is the first party entry, the party is
                    // still smaller than the name list plus the player, and 15000 ms have gone by
                    // since the last invite.
                    if (partyMode && partyNames.size() != 0 && GameState.party.size() > 0
                            && GameState.party.size() < partyNames.size() + 1
                            && ((PartyMember) GameState.party.firstElement()).charId == Player.getInstance().charId
                            && System.currentTimeMillis() - lastPartyCheck >= 15000L) {
                        for (int i = 0; i < partyNames.size(); ++i) {
                            String name = (String) partyNames.elementAt(i);
                            if (isNotInParty(name)) {
                                PacketSender.getInstance().inviteToParty(name);
                                // Each invite is followed by a 2 s pause, and the timestamp is
                                // updated for every invite sent.
                                MoveTaskAlt.Sleep(2000L);
                                lastPartyCheck = System.currentTimeMillis();
                            }
                        }
                    }

                    // Example: exp 980 with a table value of 1000 gives 98, so all tasks are
                    // dropped and auto stops.
                    if (stopNearLevelUp && player.exp * 100L / GameState.expTable[player.level] >= 98L) {
                        resetAllFlags();
                        task = null;
                        UiSender.getInstance().stopAuto();
                    }
                } catch (Exception exception) {
                    // An error in any step is printed and the loop goes on to its next pass.
                    exception.printStackTrace();
                }

                // While suspended, the loop parks until notifyResume or resetAllFlags wakes it.
                if (Player.getInstance().suspended) {
                    waitingResume = true;
                    synchronized (lock) {
                        try {
                            // There is no timeout here, so the loop stays parked until
                            // notifyResume or resetAllFlags wakes it, unless already resumed.
                            if (Player.getInstance().suspended) {
                                lock.wait();
                            }
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

                // Pads each pass to about 100 ms: a 30 ms pass sleeps 70 ms, and a pass of 100 ms
                // or more does not sleep.
                startedAt = System.currentTimeMillis() - startedAt;
                Thread.sleep(startedAt < 100L ? 100L - startedAt : 0L);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Joins the ids with single spaces and no trailing space, so [3, 7] gives "3 7" and an empty
     * array gives "".
     */
    public static String skillIdsToString() {
        String result = "";

        for (int i = 0; i < skillIds.length; ++i) {
            result = result + (i == skillIds.length - 1 ? String.valueOf(skillIds[i]) : String.valueOf(skillIds[i]) + " ");
        }

        return result;
    }

    /**
     * Splits on single spaces, so "3 x 7" gives [3, -1, 7] and an empty string gives [-1].
     */
    public static void setSkillIds(String text) {
        String[] parts = splitString(text, " ");
        int[] ids = new int[parts.length];

        for (int i = 0; i < parts.length; ++i) {
            try {
                ids[i] = Integer.parseInt(parts[i]);
            } catch (Exception exception) {
                ids[i] = -1;
            }
        }

        skillIds = ids;
    }

    /**
     * A duplicate id is ignored; otherwise the id takes the first free slot, and a full array
     * grows by 10 slots set to -1. For example, with all 30 slots used the array becomes 40 long
     * and the id lands at index 30.
     */
    public static void addPickupItem(short itemId) {
        int slot;
        for (slot = 0; slot < pickupItemIds.length; ++slot) {
            if (pickupItemIds[slot] == itemId) {
                return;
            }
        }

        slot = -1;

        for (int i = 0; i < pickupItemIds.length; ++i) {
            if (pickupItemIds[i] < 0) {
                slot = i;
                break;
            }
        }

        // No free slot was found, so the id goes to the first new slot.
        if (slot == -1) {
            slot = pickupItemIds.length;
            short[] grown = new short[pickupItemIds.length + 10];
            System.arraycopy(pickupItemIds, 0, grown, 0, pickupItemIds.length);

            for (int i = pickupItemIds.length; i < grown.length; ++i) {
                grown[i] = -1;
            }

            pickupItemIds = grown;
        }

        pickupItemIds[slot] = itemId;
    }

    /**
     * Frees every slot holding the id, leaving a gap that compactPickupItems can close.
     */
    public static void removePickupItem(short itemId) {
        for (int i = 0; i < pickupItemIds.length; ++i) {
            if (pickupItemIds[i] == itemId) {
                pickupItemIds[i] = -1;
            }
        }

    }

    /**
     * Moves each positive id into the first free slot at or before its own position, so [-1, 5]
     * becomes [5, -1]; entries of 0 stay where they are.
     */
    public static void compactPickupItems() {
        for (int i = 0; i < pickupItemIds.length; ++i) {
            if (pickupItemIds[i] > 0) {
                for (int j = 0; j <= i; ++j) {
                    if (pickupItemIds[j] == -1) {
                        pickupItemIds[j] = pickupItemIds[i];
                        pickupItemIds[i] = -1;
                        break;
                    }
                }
            }
        }

    }

    /**
     * True means the loot pass should pick the item up. Pickup-list entries of 0 or below never
     * match.
     */
    public static boolean shouldPickUp(Item item) {
        // Potions are type 19, jewelry types 16 and 17 at or above the minimum level, and stones
        // type 26 with id of at least stoneMinLevel - 1, so a minimum of 5 accepts ids 4 and up.
        if ((Player.pickPotions && item.type == 19) || (Player.pickJewelry && (item.type == 16 || item.type == 17) && item.level >= Player.jewelryMinLevel) || (Player.pickStones && item.type == 26 && item.id >= Player.stoneMinLevel - 1) || (Player.autoUpgrade && item.isUpgradable() && item.level >= Player.upgradeMinLevel) || (Player.pickRare && item.isRare())) {
            return true;
        } else {
            // Type 27 items count only when their name starts with one of the two prefixes.
            if (Player.pickEventItems) {
                if (item.type == 27) {
                    if (item.name.startsWith("Vật phẩm sự kiện") || item.name.startsWith("Vật phẩm Sự kiện")) {
                        return true;
                    }
                }
            }
            // Falls back to the user's pickup list.
            for (int i = 0; i < pickupItemIds.length; ++i) {
                if (pickupItemIds[i] > 0) {
                    if (item.id == pickupItemIds[i]) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Only unlocked items of template type below 10 or 29 to 32 are candidates; details are
     * fetched first when detailTime is 0, and a timeout or missing options rejects the item. This
     * can block up to 5 s per item.
     */
    public static boolean shouldUpgrade(Monster item) {
        if (item != null && item.lockTime <= 0) {
            if (item.template.type < 10 || item.template.type >= 29 && item.template.type <= 32) {
                if (item.detailTime == 0L) {
                    PacketSender.getInstance().requestItemDetail(item.typeId, item.index);
                    if (!awaitItemInfo() || item.options == null) {
                        return false;
                    }
                }

                // Option 85 rejects the item before any grade check.
                if (item.hasOption(85)) {
                    return false;
                }
                // Types 29 to 32 qualify only at grade 0, and grade 5 always qualifies.
                if (item.template.type >= 29 && item.template.type <= 32) {
                    return item.grade == 0;
                }
                if (item.grade == 5) {
                    return true;
                }

                int wantedType = 2;
                // The first option that is null or not of type 2 makes the item qualify; for
                // template type 1, the first type-2 option ends the loop and the answer depends on
                // options 0, 1, 8 and 9.
                for (int i = 0; i < item.options.size(); ++i) {
                    MonsterEffect effect = (MonsterEffect) item.options.elementAt(i);
                    if (effect == null || effect.template.type != wantedType) {
                        return true;
                    }
                    if (item.template.type == 1) {
                        if (item.hasOption(0) && item.hasOption(1)) {
                            return !item.hasOption(8) && !item.hasOption(9);
                        }

                        return true;
                    }
                }

                // Items that reach here qualify when option 6 or 7 is missing, or when a type 8
                // item lacks option 16.
                if (!item.hasOption(6) || !item.hasOption(7)) {
                    return true;
                }
                if (item.template.type == 8 && !item.hasOption(16)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Holding item 37 or 35, the player drops to the map's ground height; otherwise the player
     * steps 200 away from character 13 when within 200 on both axes, then opens the NPC. With the
     * NPC at x 500, the player moves to x 300.
     */
    public static void moveToTarget() {
        Player player;
        if ((player = Player.getInstance()).hasItem(37) || player.hasItem(35)) {
            player.moveTo(player.x, MapData.groundY);
            sleepMs(100L);
        } else {
            Player npc;
            if ((npc = GameState.findCharacter(13)) != null) {
                if (Math.abs(npc.x - player.x) <= 200) {
                    if (Math.abs(npc.y - player.y) <= 200) {
                        player.moveTo(npc.x > 200 ? npc.x - 200 : npc.x + 200, npc.y);
                    }
                }
            }

            PacketSender.getInstance().openNpc();
        }
    }

    /**
     * Example: "gm12" gives command "gm" and number 12, "U" gives "u" and 0, and "a1b2" gives "a"
     * and 1 because only the first digit run counts. A digit run too long for an int leaves number
     * at 0.
     */
    public final boolean handleCommand(String command) throws InterruptedException {
        int number = 0;
        StringBuffer letters = new StringBuffer();
        StringBuffer digits = new StringBuffer();

        // Letters before the first digit form the command, the following digits its number
        int index = 0;
        while (index < command.length()) {
            char ch;
            if ((ch = command.charAt(index)) < '0' || ch > '9') {
                letters.append(ch);
                ++index;
                continue;
            }
            for (; index < command.length() && (ch = command.charAt(index)) >= '0' && ch <= '9'; ++index) {
                digits.append(ch);
            }
            break;
        }

        command = letters.toString().toLowerCase();
        if (digits.length() > 0) {
            try {
                number = Integer.parseInt(digits.toString());
            } catch (Exception ignored) {
            }
        }

        // An out-of-range map number is still reported as handled.
        if (command.equals("gm")) {
            if (number < MapData.mapNames.length && number >= 0) {
                GameState.addInfo("Go to: " + MapData.mapNames[number]);
                MapData.gotoMap(number);
                return true;
            }
            return true;
        } else if (command.equals("u")) {
            // With no number given, both "u" and "d" move 50; "u" lowers y and "d" raises it.
            if (number == 0) {
                number = 50;
            }

            GameState.addInfo("Khinh không " + number);
            Player.getInstance().moveTo(Player.getInstance().x, Player.getInstance().y - number);
            return true;
        } else if (command.equals("d")) {
            if (number == 0) {
                number = 50;
            }

            GameState.addInfo("Độn thổ " + number);
            Player.getInstance().moveTo(Player.getInstance().x, Player.getInstance().y + number);
            return true;
        } else if (command.equals("a")) {
            // The message shows the index the new point gets.
            GameState.addInfo("Thêm vị trí " + routeX.size());
            routeX.addElement(new Integer(Player.getInstance().x));
            routeY.addElement(new Integer(Player.getInstance().y));
            return true;
        } else if (command.equals("nda")) {
            GameState.addInfo("Nhặt VP");
            enqueueMoveAlt(-1, MapData.mapId);
            Player.stoneMinLevel = 5;
            auto = true;
            Player.pickStones = true;
            autoEnabled = true;
            autoLoot = true;
            Player.autoCollect = true;
            Settings.enabled = false;
            autoMinLevel = 200;
            return true;
        } else {
            // "da" alone toggles refining, and "da" with 2 or more sets the target stone level;
            // "da1" falls through and ends with false.
            if (command.equals("da")) {
                if (number == 0) {
                    Player.refineStones = !Player.refineStones;
                    Notifier.show(Player.refineStones ? "Đang luyện đá " + Player.stoneLevel + ". Bật" : " Tắt luyện đá!");
                    Player.saveSettings();
                    return true;
                }

                if (number >= 2) {
                    Player.refineStones = true;
                    Player.stoneLevel = number;
                    Notifier.show("Bật luyện đá " + number);
                    Player.saveSettings();
                    return true;
                }
            }

            // Turns auto on only when stone refining is set; fillRouteA appends to the current
            // route lists without clearing them, then the alternate move task heads to map 55.
            if (command.equals("auto")) {
                if (auto) {
                    Notifier.show("Bạn đang bật auto");
                } else if (auto) {
                    Notifier.show("Bạn đang auto rồi đấy");
                } else if (!Player.refineStones) {
                    Notifier.show("Bạn chưa cài luyện đá");
                } else {
                    auto = true;
                    Player.stoneMinLevel = 5;
                    Player.pickStones = true;
                    Player.anyZone = false;
                    Player.useWaypoints = false;
                    Player.autoCollect = true;
                    autoEnabled = true;
                    autoLoot = true;
                    Settings.enabled = false;
                    autoMode = 1;
                    this.fillRouteA();
                    autoMinLevel = 200;
                    banda5.a = true;
                    instance.enqueueMoveAlt(-1, 55);
                    GameState.addInfo("Bật auto");
                }

                return true;
            }

            // Acts only while stone pickup is on, turning the whole auto setup off and clearing
            // the route; it reports the command as handled either way.
            if (command.equals("p")) {
                if (Player.pickStones) {
                    Player.pickStones = false;
                    auto = false;
                    Player.anyZone = false;
                    Player.useWaypoints = false;
                    Player.autoCollect = false;
                    autoEnabled = false;
                    autoLoot = false;
                    Settings.enabled = true;
                    Player.refineStones = false;
                    routeX.removeAllElements();
                    routeY.removeAllElements();
                    autoMinLevel = -1;
                    banda5.a = false;
                    resetAllFlags();
                    task = null;
                    GameState.addInfo("Tắt auto");
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Appends 33 points: three columns at x 310, 240 and 140, each stepping y by 120 between 1368
     * and 168, with the middle column running the opposite way.
     */
    private void fillRouteA() {
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(1368));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(1248));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(1128));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(1008));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(888));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(768));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(648));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(528));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(408));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(288));
        routeX.addElement(new Integer(310));
        routeY.addElement(new Integer(168));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(168));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(288));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(408));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(528));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(648));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(768));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(888));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(1008));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(1128));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(1248));
        routeX.addElement(new Integer(240));
        routeY.addElement(new Integer(1368));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(1368));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(1248));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(1128));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(1008));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(888));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(768));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(648));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(528));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(408));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(288));
        routeX.addElement(new Integer(140));
        routeY.addElement(new Integer(168));
    }

    /**
     * Appends 14 fixed points across the map, starting at x 162, y 120.
     */
    private void fillRouteB() {
        routeX.addElement(new Integer(162));
        routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(247));
        routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(363));
        routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(513));
        routeY.addElement(new Integer(120));
        routeX.addElement(new Integer(898));
        routeY.addElement(new Integer(167));
        routeX.addElement(new Integer(1020));
        routeY.addElement(new Integer(216));
        routeX.addElement(new Integer(1352));
        routeY.addElement(new Integer(216));
        routeX.addElement(new Integer(1333));
        routeY.addElement(new Integer(312));
        routeX.addElement(new Integer(1052));
        routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(865));
        routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(712));
        routeY.addElement(new Integer(312));
        routeX.addElement(new Integer(460));
        routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(320));
        routeY.addElement(new Integer(264));
        routeX.addElement(new Integer(177));
        routeY.addElement(new Integer(264));
    }

    /**
     * Records the outgoing message in the local chat log under the player's name, then sends it.
     */
    private static void sendNotice(String receiver, String text) {
        new ChatSender();
        ChatSender.getInstance().addMessage(receiver, Player.getInstance().name, text);
        PacketSender.getInstance().sendChat(receiver, text);
    }

    /**
     * Answers private chat requests with balance, level and position reports, and drops all tasks
     * on the stop command.
     */
    public final void handleChatCommand(String sender, String message) {
        Player player = Player.getInstance();
        if (message.toLowerCase().equals("xemxu")) {
            sendNotice(sender, dichvu);
            sendNotice(sender, "Yên: " + player.yen + " Xu: " + player.xu + " Lượng: " + player.luong);
            if (task != null) {
                // Yen gained since the task started, and the hourly rate: 6000 yen over 1800 s
                // gives 12000.
                int gained = Player.getInstance().yen - task.startYen;
                int elapsed = (int) ((System.currentTimeMillis() - task.startTime) / 1000L);
                sendNotice(sender, "Up " + gained + " trong " + formatDuration(elapsed));
                sendNotice(sender, "Trung bình 1h " + (elapsed > 0 ? (long) gained * 3600L / elapsed : 0L));
            }
        } else if (message.toLowerCase().equals("xemlv")) {
            // Percent in hundredths: exp 1234 against a table value of 10000 gives 1234, shown as
            // "12.34%"; a fraction below 10 gets a leading zero, so 5 shows as "05". A positive
            // experience debt is shown instead, with a minus sign.
            long percent = (Player.getInstance().expDebt > 0L ? Player.getInstance().expDebt : Player.getInstance().exp) * 10000L / GameState.expTable[Player.getInstance().level];
            long fraction = percent % 100L;
            sendNotice(sender, dichvu);
            sendNotice(sender, "LV: " + player.level + " + " + (Player.getInstance().expDebt > 0L ? "-" : "") + percent / 100L + "." + (fraction < 10L ? "0" + fraction : String.valueOf(fraction)) + "%");
            if (task != null) {
                long gained = Player.getInstance().totalExp - task.startExp;
                // Gain as a percentage of the current level's table value.
                float gainedPercent = gained * 10000.0F / GameState.expTable[Player.getInstance().level] / 100.0F;
                int elapsed = (int) ((System.currentTimeMillis() - task.startTime) / 1000L);
                sendNotice(sender, "Up " + gained + "-" + gainedPercent + "% trong " + formatDuration(elapsed));
                // Zero elapsed seconds give 0.
                sendNotice(sender, "Trung bình 1h " + (elapsed > 0 ? gainedPercent / elapsed * 3600.0F : 0.0F) + "%");
            }
        } else if (message.toLowerCase().equals("mapup")) {
            // Position is sent only while a task runs.
            if (task != null) {
                sendNotice(sender, dichvu);
                sendNotice(sender, "Tọa độ: " + Player.getInstance().x + "-" + Player.getInstance().y + " map: " + MapData.mapNames[MapData.mapId] + " khu: " + MapData.zoneId);
            }
        } else if (message.equals(Messages.stopCommand)) {
            resetAllFlags();
            task = null;
            UiSender.getInstance().stopAuto();
        }

    }

    /**
     * Counts separators to size the array, then cuts between them, so "a  b" gives ["a", "", "b"]
     * and text without the separator gives a single element holding the whole text.
     */
    private static String[] splitString(String text, String separator) {
        int count = 0;
        int separatorLength = separator.length();
        int found = text.indexOf(separator, 0);
        while (found != -1) {
            found += separatorLength;
            found = text.indexOf(separator, found);
            ++count;
        }

        String[] parts = new String[count + 1];
        int end = text.indexOf(separator);
        int start = 0;
        int part = 0;
        while (end != -1) {
            parts[part] = text.substring(start, end);
            start = end + separatorLength;
            end = text.indexOf(separator, start);
            ++part;
        }

        parts[part] = text.substring(start, text.length());
        return parts;
    }

    public final void handleTeamCommand(String sender, String message) {
        // Obeys only when following is on, the sender is the named leader and the player is not
        // the leader; missing parts or non-numbers throw and are printed.
        if (Player.obeyLeader && leaderName != null && sender.equals(leaderName) && !Player.getInstance().name.equals(leaderName)) {
            String[] parts = splitString(message, " ");

            try {
                // Forms: "tsa map zone", "ts map zone target" and "att group zone skill". While the
                // route task is current, these only retarget its map and zone.
                if (parts[0].equals("tsa")) {
                    if (task == routeTask) {
                        routeTask.mapId = Integer.parseInt(parts[1]);
                        routeTask.zoneId = Integer.parseInt(parts[2]);
                    } else {
                        moveTask.configure(-1, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                        moveTask.leaderControlled = true;
                        pushTask(moveTask);
                    }
                } else if (parts[0].equals("ts")) {
                    if (task == routeTask) {
                        routeTask.mapId = Integer.parseInt(parts[1]);
                        routeTask.zoneId = Integer.parseInt(parts[2]);
                    } else {
                        moveTask.configure(Integer.parseInt(parts[3]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                        moveTask.leaderControlled = true;
                        pushTask(moveTask);
                    }
                } else if (parts[0].equals("att")) {
                    if (task == routeTask) {
                        routeTask.mapId = Integer.parseInt(parts[1]);
                        routeTask.zoneId = Integer.parseInt(parts[2]);
                    } else {
                        int skillGroup = Integer.parseInt(parts[1]);
                        int skillId = Integer.parseInt(parts[3]);
                        Player.getInstance();
                        SkillEntry entry;
                        // A skill entry 1 already in the same group keeps the skill task's setup
                        // and only resets it.
                        if ((entry = Player.findSkillEntry(1)) != null && entry.mapId == skillGroup) {
                            skillTask.reset();
                        } else {
                            skillTask.setup(skillGroup, skillId);
                        }

                        skillTask.zoneId = Integer.parseInt(parts[2]);
                        skillTask.leaderControlled = true;
                        pushTask(skillTask);
                    }
                } else if (task == null) {
                } else if (task.leaderControlled) {
                    if (parts[0].equals("map")) {
                        task.mapId = Integer.parseInt(parts[1]);
                    } else if (parts[0].equals("khu")) {
                        task.zoneId = Integer.parseInt(parts[1]);
                    } else {
                        if (!(task instanceof SkillTask)) {
                            return;
                        }

                        if (parts[0].equals("waitGr")) {
                            SkillTask.waitingGroup = true;
                        } else {
                            if (!parts[0].equals("notifyGr")) {
                                return;
                            }

                            SkillTask.waitingGroup = false;
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Example: 75 gives "01:15", 3725 gives "1h2'", and 90000 gives "1d1h"; seconds are dropped
     * once hours show, and minutes once days show.
     */
    public static String formatDuration(int seconds) {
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

            result += ":";
            if (seconds > 9) {
                result = result + seconds;
            } else {
                result = result + "0" + seconds;
            }
        }

        return result;
    }

    /**
     * Sets every static to its default, creating the lock before any wait can use it.
     */
    public static void cinitclone() {
        instance = new BotRunner();
        running = false;
        moveTask = new MoveTask();
        moveTaskAlt = new MoveTaskAlt();
        restTask = new RestTask();
        skillTask = new SkillTask();
        unusedTask = new UnusedTask();
        routeTask = new RouteTask();
        followPending = false;
        waitingMerge = false;
        waitingExternal = false;
        waitingResponse = false;
        waitingDialog = false;
        waitingPurchase = false;
        waitingItem = false;
        waitingReserved = false;
        waitingStoneMenu = false;
        waitingResume = false;
        waitingItemInfo = false;
        waitingSkillUp = false;
        waitingPotential = false;
        waitingUnused = false;
        lock = new Object();
        partyMode = false;
        leaderName = null;
        partyNames = new NameList();
        // Thirty pickup slots, all set to -1 (free) by the loop at the end.
        pickupItemIds = new short[30];
        autoMinLevel = -1;
        autoMode = -1;
        followMapId = -1;
        followZoneId = -1;
        autoEnabled = false;
        autoLoot = false;
        routeX = new NameList();
        routeY = new NameList();
        routeReverse = false;
        skillIds = new int[0];
        stopNearLevelUp = false;
        autoRange = 40;
        autoHeal = false;
        autoDelay = 5;
        autoRevive = false;
        autoBuff = false;
        autoHp = false;
        hpPercent = 100;
        autoMp = false;
        mpPercent = 100;
        autoFood = false;
        foodPercent = 100;
        auto = false;
        dichvu = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});

        for (int i = 0; i < pickupItemIds.length; ++i) {
            pickupItemIds[i] = -1;
        }

    }

    /**
     * Nulls or zeroes every static; after this, calls that touch lock, partyNames or the task
     * objects throw until cinitclone runs again.
     */
    public static void clears() {
        instance = null;
        running = false;
        thread = null;
        task = null;
        oo = null;
        zz = null;
        moveTask = null;
        moveTaskAlt = null;
        restTask = null;
        skillTask = null;
        unusedTask = null;
        routeTask = null;
        followPending = false;
        waitingMerge = false;
        waitingExternal = false;
        waitingResponse = false;
        waitingDialog = false;
        waitingPurchase = false;
        waitingItem = false;
        waitingReserved = false;
        waitingStoneMenu = false;
        waitingResume = false;
        waitingItemInfo = false;
        waitingSkillUp = false;
        waitingPotential = false;
        waitingUnused = false;
        lock = null;
        savedSkillLevel = 0;
        partyMode = false;
        leaderName = null;
        partyNames = null;
        pickupItemIds = null;
        autoMinLevel = 0;
        autoMode = 0;
        followMapId = 0;
        followZoneId = 0;
        autoEnabled = false;
        autoLoot = false;
        routeIndex = 0;
        routeX = null;
        routeY = null;
        routeReverse = false;
        routeStep = 0;
        skillIds = null;
        stopNearLevelUp = false;
        autoRange = 0;
        autoHeal = false;
        autoDelay = 0;
        autoRevive = false;
        autoBuff = false;
        autoHp = false;
        hpPercent = 0;
        autoMp = false;
        mpPercent = 0;
        autoFood = false;
        foodPercent = 0;
        auto = false;
        dichvu = null;
    }

    static {
        // Defaults are set when the class loads, right after this registration call.
        Static.regClass(33);
        cinitclone();
    }



}
