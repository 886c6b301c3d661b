/*
 * Exercises AutoPlayer through its shared static state: typed commands, whispered reports, leader
 * task texts, the task stack, item filters, party checks and the worker thread it starts. Each
 * check reads PacketSender.calls, a list of recorded call lines, or the statics the bot changes.
 * Every test runs setUp first, which resets every static it touches so no test sees another's
 * leftovers. Tests then build fixtures with the small factory helpers, optionally call start(),
 * and poll with await, which also wakes the bot's reply waits. tearDown then stops the worker
 * thread before the next test reuses the statics.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests share static fields on AutoPlayer, PlayerState, GameUi and GameContext, so each test
 * depends on setUp and tearDown running around it.
 */
public class AutoPlayerTest {

    /**
     * The PlayerState singleton fetched in setUp after its static instance is cleared.
     */
    private PlayerState player;
    /**
     * One BuffInfo, source id 1 at level 1, serves as both the selected skill and the second buff
     * slot.
     */
    private BuffInfo skill;

    @Before
    public void setUp() {
        // As the last test shows, cinitclone rebuilds instance, a 30-slot itemCodes table, empty
        // mapIds and empty routes. The statics below are reset by hand as well.
        AutoPlayer.cinitclone();
        AutoPlayer.currentTask = null;
        GameTask.currentSkill = null;
        GroupTask.groupWaiting = false;
        PlayerState.instance = null;
        PlayerState.anyZone = PlayerState.autoRefresh = PlayerState.autoSkill = PlayerState.autoPotential = false;
        PlayerState.buyInTown = PlayerState.autoBuyPotion = PlayerState.handleGear = PlayerState.combineStones = false;
        PlayerState.lootSpecial = PlayerState.lootGear = PlayerState.lootStones = false;
        PlayerState.lootMarked = PlayerState.lootEventItems = PlayerState.lootEnabled = PlayerState.followMode = false;
        // acceptLeaderCommands is the one flag here reset to true. The leader-command tests need
        // it on, and one of them switches it off and back.
        PlayerState.acceptLeaderCommands = true;
        PlayerState.potionLevel = PlayerState.stoneLevel = PlayerState.lootGearLevel = 0;
        PlayerState.lootStoneLevel = PlayerState.gearLevel = 0;
        player = PlayerState.getInstance();
        player.name = "me";
        player.hp = 100;
        player.level = 1;
        // Twenty empty slots give the bag room. Tests that need a nearly full bag replace this
        // array with a shorter one.
        player.items = new ItemSlot[20];
        skill = skill(1, 1);
        player.selectedSkill = skill;
        // Slot 0 is left null, so any scan of buffs must skip nulls. The att leader command looks
        // skills up here, and one test adds a third entry.
        player.buffs = new BuffInfo[] {null, skill};
        GameUi.partyMembers = new Vector();
        GameUi.groundItems = new Vector();
        GameUi.monsters = new Vector();
        GameUi.npcs = new Vector();
        // With 1000 exp per level, exp 123 reports as 12.30% and exp 980 crosses the 98% goal used
        // in botStopsAtNinetyEightPercent.
        GameUi.expTable = new long[] {1000, 1000, 1000};
        GameContext.mapId = 1;
        GameContext.zone = 0;
        GameContext.mapNames = new String[60];
        // The mapup report reads these names, so map 1 appears as "Map 1".
        for (int i = 0; i < 60; i++) GameContext.mapNames[i] = "Map " + i;
        // All three fields share one zero-length array. Tests assign new arrays to these fields
        // rather than writing into the shared one.
        GameContext.huntingMaps = GameContext.combineTowns = GameContext.capsuleTowns = new int[0];
        // Starts under manual control, so the auto command's switch to automatic can be seen in
        // typedCommandsMoveThePlayerAndStartAuto.
        MovementFlags.manualControl = true;
        banda5.active = false;
        // Clearing the recorded calls keeps every contains or indexOf check limited to this test's
        // calls.
        PacketSender.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // workerThread is private, so reflection reads it. It is null when the test never started
        // the bot.
        Field field = AutoPlayer.class.getDeclaredField("workerThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        // stop is called again on each 50 ms join until the thread is dead, rather than relying on
        // one call. A thread left alive would act on the statics the next setUp resets.
        while (thread != null && thread.isAlive()) {
            AutoPlayer.stop();
            thread.join(50);
        }
    }

    /**
     * Builds a skill whose template id equals sourceId. The leader att command and the skill-point
     * pass match on that id.
     */
    private static BuffInfo skill(int sourceId, int level) {
        BuffInfo s = new BuffInfo();
        s.sourceId = sourceId;
        s.level = level;
        s.template = new SkillTable();
        s.template.id = sourceId;
        return s;
    }

    /**
     * Builds a bag item at slot index. The template id is narrowed to short, so ids above 32767
     * would wrap.
     */
    private static ItemSlot item(int index, int templateId, int type, int level) {
        ItemSlot item = new ItemSlot();
        item.index = index;
        item.template = new ItemTemplate();
        item.template.id = (short) templateId;
        item.template.type = type;
        item.template.level = level;
        return item;
    }

    /**
     * Builds an item option. Its second argument is stored as the template kind.
     */
    private static ItemStack option(int id, int type) {
        ItemStack option = new ItemStack();
        option.template = new StackTemplate();
        option.template.id = id;
        option.template.kind = type;
        return option;
    }

    /**
     * Registers the monster in GameUi.monsters as it is built, so the bot can see it without
     * further setup.
     */
    private static Monster mob(int id, int templateId, int x, int hp) {
        Monster mob = new Monster();
        mob.id = id;
        mob.templateId = templateId;
        mob.x = x;
        mob.hp = hp;
        GameUi.monsters.addElement(mob);
        return mob;
    }

    /**
     * Appends to GameUi.partyMembers, so call order sets member order. partyMembershipSkipsTheHead
     * depends on the first entry.
     */
    private static PartyMember entry(String name, int x) {
        PartyMember entry = new PartyMember();
        entry.name = name;
        entry.character = new NpcInfo();
        entry.character.x = x;
        GameUi.partyMembers.addElement(entry);
        return entry;
    }

    /** Waits up to 3 s for a recorded line, answering the bot's item and panel waits meanwhile. */
    private static boolean await(String line) throws InterruptedException {
        // 100 rounds of roughly 30 ms each gives the 3 s limit. The check runs before each round,
        // so a line already recorded returns at once.
        for (int i = 0; i < 100; i++) {
            if (PacketSender.calls.contains(line)) return true;
            serve(1);
        }
        return false;
    }

    /** Plays the server for 30 ms a round: ends the item and panel waits. */
    private static void serve(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Wakes every reply wait the bot may block on during purchases, merges, menu opens and
            // item-detail loads. This stands in for the server's answers.
            AutoPlayer.wakePurchaseWaiters();
            AutoPlayer.wakeCombineWaiters();
            AutoPlayer.wakeCombineOpenWaiters();
            AutoPlayer.wakeUnlockWaiters();
            Thread.sleep(30);
        }
    }

    private static boolean sent(String text) {
        // Reports are private messages to "boss", the name every whisper test uses as sender.
        return PacketSender.calls.contains("PacketSender.sendPrivateMessage boss " + text);
    }

    // ---- Typed commands ----

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto() throws Exception {
        AutoPlayer bot = AutoPlayer.instance;
        player.x = 100;
        player.y = 200;
        // gm5 moves straight to map 5. Later, "gm 12" with a space is expected to be rejected.
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, GameContext.mapId);
        assertTrue(bot.handleCommand("u"));
        // From y 200, u followed by d30 is expected to leave y at 180.
        assertTrue(bot.handleCommand("d30"));
        assertEquals(180, player.y);
        assertTrue(bot.handleCommand("a"));
        // a records the current y, 180, as the first route point.
        assertEquals(Integer.valueOf(180), AutoPlayer.routeY.elementAt(0));
        // da4 turns stone merging on at level 4 and saves the settings, as the next asserts check.
        assertTrue(bot.handleCommand("da4"));
        assertTrue(PlayerState.combineStones);
        assertEquals(4, PlayerState.stoneLevel);
        assertTrue(PacketSender.calls.contains("PlayerState.saveSettings"));
        // With merging set up, auto is expected to pick map 55, enable looting and banda5, leave
        // manual control, and load 34 route points.
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, AutoPlayer.currentTask.mapId);
        assertTrue(AutoPlayer.autoLoot && banda5.active && !MovementFlags.manualControl);
        assertEquals(34, AutoPlayer.routeX.size());
        // p is expected to undo all of this: no task, looting, merging and banda5 off, and the
        // route emptied.
        assertTrue(bot.handleCommand("p"));
        assertNull(AutoPlayer.currentTask);
        assertFalse(AutoPlayer.autoLoot || PlayerState.combineStones || banda5.active);
        assertEquals(0, AutoPlayer.routeX.size());
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception {
        AutoPlayer bot = AutoPlayer.instance;
        // A space between gm and its number makes the command unrecognised. gm99 is accepted, yet
        // the map stays at 1.
        assertFalse(bot.handleCommand("gm 12"));
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, GameContext.mapId);
        // da1 is not accepted, while a bare da is.
        assertFalse(bot.handleCommand("da1"));
        // Without merging configured, auto only shows a notice and creates no task.
        assertTrue(bot.handleCommand("auto"));
        assertTrue(PacketSender.calls.contains("ChatNotice.show Bạn chưa cài luyện đá"));
        assertNull(AutoPlayer.currentTask);
        assertTrue(bot.handleCommand("da"));
        assertTrue(PlayerState.combineStones);
        // nda starts on the current map 1 with stone looting and autoLoot enabled.
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, AutoPlayer.currentTask.mapId);
        assertTrue(AutoPlayer.auto && PlayerState.lootStones && AutoPlayer.autoLoot);
        assertTrue(bot.handleCommand("auto"));
        assertTrue(PacketSender.calls.contains("ChatNotice.show Bạn đang bật auto"));
        // With lootStones turned off before p, the task is expected to stay in place.
        PlayerState.lootStones = false;
        assertTrue(bot.handleCommand("p"));
        assertNotNull(AutoPlayer.currentTask);
    }

    // ---- Whispered reports ----

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        AutoPlayer bot = AutoPlayer.instance;
        // A fight task on map 1 gives xemxu a start time and start yen to report against. Right
        // after creation, the hourly average is 0.
        bot.queueFight(-1, 1);
        bot.handleWhisper("boss", "xemxu");
        assertTrue(sent("Trung bình 1h 0"));
        // Backdating the start by 1800000 ms (30 minutes) with a 100 yen gain gives "Up 100 trong
        // 30:00" and an hourly average of 100 × 2 = 200.
        AutoPlayer.currentTask.startTime = System.currentTimeMillis() - 1800000L;
        player.yen = AutoPlayer.currentTask.startYen + 100;
        player.exp = 123;
        player.totalExp = 500;
        player.x = 7;
        player.y = 8;
        // The mixed-case XemXu is still answered, so that report matches without regard to case.
        bot.handleWhisper("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        bot.handleWhisper("boss", "xemlv");
        // Exp 123 against the 1000 needed per level traces to 123 / 1000 = 12.30%.
        assertTrue(sent("LV: 1 + 12.30%"));
        bot.handleWhisper("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        // STOP in capitals leaves the task in place. Only the lowercase stop clears it and fires
        // onGoalReached.
        bot.handleWhisper("boss", "STOP");
        assertNotNull(AutoPlayer.currentTask);
        bot.handleWhisper("boss", "stop");
        assertNull(AutoPlayer.currentTask);
        assertTrue(PacketSender.calls.contains("TaskHandler.onGoalReached"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt() {
        AutoPlayer bot = AutoPlayer.instance;
        // Exp debt 5 against 10000 needed gives -5 / 10000 = -0.05%.
        GameUi.expTable = new long[] {10000, 10000};
        player.expDebt = 5;
        bot.handleWhisper("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        bot.handleWhisper("boss", "mapup");
        bot.handleWhisper("boss", "xemxu");
        assertEquals(8, PacketSender.calls.size());
        assertTrue(PacketSender.calls.contains("ChatRouter.addMessage boss me LV: 1 + -0.05%"));
    }

    // ---- Leader commands ----

    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        AutoPlayer bot = AutoPlayer.instance;
        // targetName marks "boss" as the leader whose task texts are obeyed.
        AutoPlayer.targetName = "boss";
        // tsa takes a map and zone and creates an attack task with target -1, flagged as coming
        // from the leader.
        bot.handleTaskText("boss", "tsa 10 2");
        GameTask attack = AutoPlayer.currentTask;
        assertEquals(-1, attack.target);
        assertEquals(10, attack.mapId);
        assertEquals(2, attack.zone);
        assertTrue(attack.fromLeader);
        // ts adds a third number that becomes the task's target.
        bot.handleTaskText("boss", "ts 11 3 7");
        assertEquals(7, AutoPlayer.currentTask.target);
        // map and khu change the map and zone of the current task rather than pushing a new one.
        bot.handleTaskText("boss", "map 12");
        bot.handleTaskText("boss", "khu 4");
        assertEquals(12, AutoPlayer.currentTask.mapId);
        assertEquals(4, AutoPlayer.currentTask.zone);
        BuffInfo other = skill(5, 1);
        player.buffs = new BuffInfo[] {null, skill, other};
        // att switches to a GroupTask and selects the buff whose source id is 5. Its zone
        // argument, 1, replaces the previous zone 4.
        bot.handleTaskText("boss", "att 5 1 9");
        assertTrue(AutoPlayer.currentTask instanceof GroupTask);
        assertSame(other, GameTask.currentSkill);
        assertEquals(1, AutoPlayer.currentTask.zone);
        // waitGr and notifyGr set and clear the shared groupWaiting flag that GroupTask waits on.
        bot.handleTaskText("boss", "waitGr");
        assertTrue(GroupTask.groupWaiting);
        bot.handleTaskText("boss", "notifyGr");
        assertFalse(GroupTask.groupWaiting);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        AutoPlayer bot = AutoPlayer.instance;
        AutoPlayer.targetName = "boss";
        // Three texts are ignored: one from a sender other than the leader, tsa with only one
        // number, and map with no task to change.
        bot.handleTaskText("other", "tsa 10 2");
        bot.handleTaskText("boss", "tsa 10");
        bot.handleTaskText("boss", "map 12");
        assertNull(AutoPlayer.currentTask);
        bot.queueFarm();
        // A map text cannot move the farm task, so it stays on map 1.
        bot.handleTaskText("boss", "map 12");
        assertEquals(1, AutoPlayer.currentTask.mapId);
        PlayerState.acceptLeaderCommands = false;
        bot.handleTaskText("boss", "tsa 10 2");
        PlayerState.acceptLeaderCommands = true;
        // Texts are also ignored when the player is the leader, so the farm task is still current.
        player.name = "boss";
        bot.handleTaskText("boss", "tsa 10 2");
        assertSame(AutoPlayer.farmTask, AutoPlayer.currentTask);
        // The primary skill already in the group: no skill change
        player.name = "me";
        BuffInfo other = skill(5, 1);
        GameTask.currentSkill = other;
        bot.handleTaskText("boss", "att 1 0 9");
        assertSame(other, GameTask.currentSkill);
    }

    // ---- GameTask stack and the task's tick ----

    @Test
    public void taskStackPushesPopsAndClears() {
        AutoPlayer bot = AutoPlayer.instance;
        // queueFight pushes a task. queueFarm then pushes on top of it and links the older task as
        // next.
        bot.queueFight(-1, 3);
        GameTask attack = AutoPlayer.currentTask;
        bot.queueFarm();
        assertSame(attack, AutoPlayer.currentTask.next);
        // popTask drops the top task and exposes the linked one.
        AutoPlayer.popTask();
        assertSame(attack, AutoPlayer.currentTask);
        bot.queueGroup();
        assertTrue(AutoPlayer.currentTask instanceof GroupTask);
        // queueSleep uses its second argument as the map, here 4.
        bot.queueSleep(-1, 4);
        assertEquals(4, AutoPlayer.currentTask.mapId);
        AutoPlayer.clearTask();
        assertNull(AutoPlayer.currentTask);
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Monster 1 has the wrong template (5). Monster 3 matches template 6 and is nearer, but
        // has 0 hp. That leaves monster 2, template 6 at x 50, as the only valid target.
        mob(1, 5, 300, 50);
        mob(2, 6, 50, 50);
        mob(3, 6, 20, 0);
        AutoPlayer.instance.queueFight(6, 55);
        AutoPlayer.currentTask.zone = 3;
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.attack 2"));
        int travel = PacketSender.calls.indexOf("GameContext.goToMap 55");
        // Travel to map 55 must be recorded before the change to zone 3. indexOf gives -1 for a
        // missing line, which the first condition rejects.
        assertTrue(travel >= 0 && travel < PacketSender.calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, GameContext.zone);
        assertFalse(PacketSender.calls.contains("PacketSender.attack 1"));
        assertFalse(PacketSender.calls.contains("PacketSender.attack 3"));
    }

    @Test
    public void waitTaskHoldsWhileTheGroupWaits() throws Exception {
        mob(1, 5, 300, 50);
        // With groupWaiting set, the group task must hold back from attacking until the flag
        // clears.
        GroupTask.groupWaiting = true;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        // Waiting 300 ms with no attack shows the hold is not just a slow first tick.
        Thread.sleep(300);
        assertFalse(PacketSender.calls.contains("PacketSender.attack 1"));
        GroupTask.groupWaiting = false;
        assertTrue(await("PacketSender.attack 1"));
    }

    // ---- Bot thread and waits ----

    @Test
    public void pausedBotWaitsUntilNotified() throws Exception {
        mob(1, 5, 300, 50);
        player.paused = true;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        // One attack is still expected after pausing. The 200 ms sleep lets the loop settle into
        // its pause wait before the calls are cleared.
        assertTrue(await("PacketSender.attack 1"));
        Thread.sleep(200);
        PacketSender.calls.clear();
        Thread.sleep(300);
        assertFalse(PacketSender.calls.contains("PacketSender.attack 1"));
        player.paused = false;
        // Clearing paused is not enough alone; wakeResumeWaiters ends the wait so attacks resume.
        AutoPlayer.wakeResumeWaiters();
        assertTrue(await("PacketSender.attack 1"));
    }

    @Test
    public void notifyEndsAWaitEarly() throws Exception {
        // waitReply runs on its own thread so this thread can wake it after 100 ms.
        Thread waiter = new Thread(AutoPlayer::waitReply);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        AutoPlayer.wakeReplyWaiters();
        waiter.join();
        // Finishing well within 1500 ms shows the wake, not a timeout, ended the wait.
        // waitingReply must be false afterwards.
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(AutoPlayer.waitingReply);
    }

    // ---- Skill points ----

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        SkillTable def = skill.template;
        def.maxLevel = 4;
        def.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++) {
            def.levels[i] = new SkillLevel();
            // Levels 0 to 3 need player level 1 and level 4 needs 9. A level-1 player can
            // therefore raise skill 1 from level 1 to 3, which is the expected 2 points.
            def.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        PlayerState.autoSkill = true;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        // A reply without a level change: no refresh, and the points are sent again
        Thread.sleep(50);
        PacketSender.calls.clear();
        AutoPlayer.wakeSkillWaiters();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        assertFalse(PacketSender.calls.contains("TaskHandler.onSkillAdded"));
        Thread.sleep(50);
        // Once the points are spent and the level has moved to 3, the next wake is expected to
        // fire onSkillAdded.
        player.skillPoints = 0;
        skill.level = 3;
        AutoPlayer.wakeSkillWaiters();
        assertTrue(await("TaskHandler.onSkillAdded"));
    }

    // ---- Potential points ----

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        player.potentialPoints = 150;
        PlayerState.autoPotential = true;
        // No selected skill, with 150 points, is expected to give 60 to stat 0 and 40 to stat 2.
        player.selectedSkill = null;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.addPotential 0 60"));
        assertTrue(PacketSender.calls.contains("PacketSender.addPotential 2 40"));
        Thread.sleep(50);
        player.potentialPoints = 30;
        // altPotential changes the target, so the remaining 30 points are expected to go to stat
        // 3.
        player.altPotential = true;
        // A skill selected after a task began without one still lets the pass spend the points.
        player.selectedSkill = skill;
        AutoPlayer.wakePotentialWaiters();
        assertTrue(await("PacketSender.addPotential 3 30"));
    }

    // ---- Field map and bought items ----

    @Test
    public void fieldMapIsLeftWhenNoBoughtItemIsLeft() throws Exception {
        // The current map 1 is a hunting map. With town buying on and an empty bag, the bot is
        // expected to travel to map 0 and restart SkillCaster.
        GameContext.huntingMaps = new int[] {1};
        PlayerState.buyInTown = PlayerState.autoBuyPotion = true;
        PlayerState.potionLevel = 30;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("SkillCaster.restart"));
        assertTrue(PacketSender.calls.contains("GameContext.travelTo 0"));
    }

    @Test
    public void boughtItemsAreRequestedOnMergeMaps() throws Exception {
        GameContext.combineTowns = new int[] {138};
        GameContext.mapId = 138;
        PlayerState.autoBuyPotion = true;
        PlayerState.potionLevel = 50;
        // On merge town 138 with potion level 50 and funds 4, two purchase lines are expected,
        // followed by a third once a quest entry exists and the potion level drops to 30.
        player.funds = 4;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.buyItem 9 7 2"));
        assertTrue(await("PacketSender.buyItem 9 6 1"));
        QuestEntry action = new QuestEntry();
        action.template = new QuestTemplate();
        player.questEntries.addElement(action);
        PlayerState.potionLevel = 30;
        assertTrue(await("PacketSender.buyItem 9 3 1"));
        // Filling slots 0 and 1 with the bought goods should stop further purchases. Five rounds
        // let pending buys drain before the recording is cleared for the final check.
        player.items[0] = item(0, 30, 18, 30);
        player.items[1] = item(1, 35, 0, 0);
        serve(5);
        PacketSender.calls.clear();
        serve(10);
        assertFalse(PacketSender.calls.toString().contains("buyItem"));
    }

    // ---- Selling ----

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
        GameContext.combineTowns = new int[] {1};
        PlayerState.handleGear = true;
        // A three-slot bag holding one item makes it the bag the title says fills up. infoStamp 1
        // marks the item's details as already loaded, so no detail request is needed.
        player.items = new ItemSlot[3];
        ItemSlot sold = item(1, 40, 1, 0);
        sold.infoStamp = 1;
        sold.options = new Vector();
        sold.options.addElement(option(3, 3));
        player.items[1] = sold;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.sellItem 1 1"));
        // The sold item must also become the GameUi selection.
        assertSame(sold, GameUi.getInstance().selectedItem);
    }

    @Test
    public void sellFilterRules() {
        // A null item is never sold.
        assertFalse(AutoPlayer.shouldSellItem(null));
        ItemSlot item = item(0, 40, 1, 0);
        item.infoStamp = 1;
        item.options = new Vector();
        // A locked item is kept whatever else it holds.
        item.lockState = 1;
        assertFalse(AutoPlayer.shouldSellItem(item));
        item.lockState = 0;
        item.template.type = 12;
        assertFalse(AutoPlayer.shouldSellItem(item));
        item.template.type = 30;
        assertTrue(AutoPlayer.shouldSellItem(item));
        // Grade is checked together with the type: grade 1 keeps a type-30 item, while grade 5 is
        // still sold for type 1.
        item.grade = 1;
        assertFalse(AutoPlayer.shouldSellItem(item));
        item.template.type = 1;
        item.grade = 5;
        assertTrue(AutoPlayer.shouldSellItem(item));
        item.grade = 0;
        // Two options with ids 0 and 1 still allow the sale. Adding id 8 blocks it, and adding id
        // 85 of kind 3 keeps it blocked even at grade 5.
        item.options.addElement(option(0, 2));
        item.options.addElement(option(1, 2));
        assertTrue(AutoPlayer.shouldSellItem(item));
        item.options.addElement(option(8, 2));
        assertFalse(AutoPlayer.shouldSellItem(item));
        item.options.addElement(option(85, 3));
        item.grade = 5;
        assertFalse(AutoPlayer.shouldSellItem(item));
        item.options = new Vector();
        item.options.addElement(option(6, 2));
        item.options.addElement(option(7, 2));
        item.grade = 0;
        // For type 8, options 6 and 7 still allow the sale. Adding option 16 blocks it.
        item.template.type = 8;
        assertTrue(AutoPlayer.shouldSellItem(item));
        item.options.addElement(option(16, 2));
        assertFalse(AutoPlayer.shouldSellItem(item));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        ItemSlot item = item(4, 40, 1, 0);
        // With no infoStamp, shouldSellItem asks for the details (server id 2, slot 4) and blocks
        // until woken.
        item.serverId = 2;
        // Stands in for the server reply, waking the unlock wait after 100 ms. The item is still
        // not sold.
        Thread server = new Thread(() -> {
            try { Thread.sleep(100); } catch (InterruptedException e) {}
            AutoPlayer.wakeUnlockWaiters();
        });
        server.start();
        assertFalse(AutoPlayer.shouldSellItem(item));
        server.join();
        assertTrue(PacketSender.calls.contains("PacketSender.requestItemInfo 2 4"));
    }

    // ---- Stone training ----

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        GameContext.combineTowns = GameContext.capsuleTowns = new int[] {1};
        PlayerState.combineStones = true;
        PlayerState.stoneLevel = 3;
        GameUi.combineCosts = new int[] {10, 10};
        player.yen = 100;
        player.funds = 10;
        player.store = new ItemSlot[2];
        player.items = new ItemSlot[9];
        // Four stones at slots 0 to 3 can be merged, and slots 4 and 5 hold template 37 and
        // template 2. Costs of 10 against funds of 10 make the merge affordable.
        for (int i = 0; i < 4; i++) player.items[i] = item(i, 0, 0, 0);
        player.items[4] = item(4, 37, 0, 0);
        player.items[5] = item(5, 2, 0, 0);
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("SkillCaster.update"));
        String[] steps = {"PacketSender.useItem 4 5", "GameUi.openMenu 6 1 1",
            "PacketSender.combineItems 0,1,2,3", "PacketSender.openStorage 4", "PacketSender.storeItem 5",
            "PacketSender.finishShopping"};
        int last = -1;
        // Each step must be found after the previous one. A missing step gives -1, which never
        // exceeds last, so a missing step also fails.
        for (int i = 0; i < steps.length; i++) {
            int at = PacketSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // After merging, slot 0 is expected to hold the result and slot 1 to be empty.
        assertNotNull(player.items[0]);
        assertNull(player.items[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        GameContext.combineTowns = new int[] {1};
        PlayerState.combineStones = true;
        PlayerState.stoneLevel = 3;
        // Each merge costs 1000 against funds of 10. With storage already set, no merge, storage
        // visit or item use should be recorded.
        GameUi.combineCosts = new int[] {1000, 1000};
        player.funds = 10;
        player.storage = new Object();
        player.items = new ItemSlot[9];
        for (int i = 0; i < 4; i++) player.items[i] = item(i, 0, 0, 0);
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        assertTrue(await("SkillCaster.update"));
        assertFalse(PacketSender.calls.toString().contains("combineItems"));
        assertFalse(PacketSender.calls.toString().contains("openStorage"));
        assertFalse(PacketSender.calls.toString().contains("useItem"));
    }

    // ---- Picking up ----

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        AutoPlayer.autoLoot = true;
        AutoPlayer.addItemCode((short) 50);
        // Each row is id, template, x, type. Only template 50 is wanted, so object 3 at x 10 is
        // skipped despite being closest. Object 2 at x 40 is the nearest wanted one.
        int[][] objects = {{1, 50, 90, 0}, {2, 50, 40, 0}, {3, 51, 10, 0}, {4, 50, 150, 0}};
        for (int i = 0; i < objects.length; i++) {
            MapMonster target = new MapMonster();
            target.id = objects[i][0];
            target.template = item(0, objects[i][1], objects[i][3], 0).template;
            target.x = objects[i][2];
            GameUi.groundItems.addElement(target);
        }
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.pickUp 2"));
        assertFalse(PacketSender.calls.toString().contains("pickUp 3"));
    }

    @Test
    public void fullBagPicksUpOnlyStackedOrType19() throws Exception {
        AutoPlayer.autoLoot = true;
        PlayerState.lootSpecial = PlayerState.lootGear = true;
        // A two-slot bag with slot 0 holding a stackable template 60.
        player.items = new ItemSlot[2];
        player.items[0] = item(0, 60, 16, 0);
        // Object 2 has type 19 and object 3 stacks with slot 0. Object 1 is a new template 61 of
        // type 16 and should never be picked up.
        int[][] objects = {{1, 61, 16}, {2, 62, 19}, {3, 60, 16}};
        for (int i = 0; i < objects.length; i++) {
            MapMonster target = new MapMonster();
            target.id = objects[i][0];
            target.template = item(0, objects[i][1], objects[i][2], 0).template;
            target.template.stackable = true;
            target.x = 10 * i;
            GameUi.groundItems.addElement(target);
        }
        AutoPlayer.instance.start();
        assertTrue(await("PacketSender.pickUp 2"));
        // Removing object 2 from the ground stands in for its pickup, so the next choice is object
        // 3.
        GameUi.groundItems.removeElementAt(1);
        assertTrue(await("PacketSender.pickUp 3"));
        assertFalse(PacketSender.calls.contains("PacketSender.pickUp 1"));
    }

    // ---- Full experience ----

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        AutoPlayer.stopAtGoal = true;
        // Exp 970 of 1000 is 97%, below the goal, so the task must survive 250 ms. 980 reaches 98%
        // and ends it.
        player.exp = 970;
        AutoPlayer.instance.queueGroup();
        AutoPlayer.instance.start();
        Thread.sleep(250);
        assertNotNull(AutoPlayer.currentTask);
        player.exp = 980;
        assertTrue(await("TaskHandler.onGoalReached"));
        assertNull(AutoPlayer.currentTask);
    }

    // ---- Party checks ----

    @Test
    public void partyReadinessNeedsEveryAllyNear() {
        // With no party there is no readiness.
        assertFalse(AutoPlayer.allPartyPresent());
        AutoPlayer.partyNames.addElement("a");
        AutoPlayer.partyNames.addElement("b");
        entry("me", 0);
        entry("a", 50);
        assertFalse(AutoPlayer.allPartyPresent());
        // b at x 100 is too far, while x 99 counts as near. b's range from the player therefore
        // ends between 99 and 100.
        PartyMember b = entry("b", 100);
        assertFalse(AutoPlayer.allPartyPresent());
        b.character.x = 99;
        assertTrue(AutoPlayer.allPartyPresent());
        // A member whose character is null counts as absent.
        b.character = null;
        assertFalse(AutoPlayer.allPartyPresent());
        AutoPlayer.targetName = "boss";
        player.hp = 0;
        // With the player at 0 hp, waitForParty must return rather than block, or this test would
        // hang.
        AutoPlayer.waitForParty();
    }

    @Test
    public void partyMembershipSkipsTheHead() {
        // With no party, nobody is free. Once "a" is the head, "a" is free.
        assertFalse(AutoPlayer.isPartyFree("a"));
        entry("a", 0);
        assertTrue(AutoPlayer.isPartyFree("a"));
        entry("b", 0);
        entry("c", 0);
        // c, a non-head member, is not free, while the outsider d is.
        assertFalse(AutoPlayer.isPartyFree("c"));
        assertTrue(AutoPlayer.isPartyFree("d"));
        assertTrue(AutoPlayer.isPartyFree("a"));
        // With seven members in the party, d is no longer free.
        for (int i = 0; i < 4; i++) entry("x", 0);
        assertFalse(AutoPlayer.isPartyFree("d"));
    }

    @Test
    public void leaderTargetDependsOnRole() {
        AutoPlayer.partyNames.addElement("ally");
        // Without targetName set, an ally's command is not treated as the owner's.
        assertFalse(AutoPlayer.isOwnerCommand("ally"));
        // When the player is its own target and in the party, listed allies are obeyed but
        // strangers are not.
        AutoPlayer.targetName = "me";
        entry("me", 0);
        assertTrue(AutoPlayer.isOwnerCommand("ally"));
        assertFalse(AutoPlayer.isOwnerCommand("stranger"));
        // With another leader named, that leader counts only once in the party list, and allies
        // then stop counting.
        AutoPlayer.targetName = "boss";
        assertFalse(AutoPlayer.isOwnerCommand("boss"));
        entry("boss", 0);
        assertTrue(AutoPlayer.isOwnerCommand("boss"));
        assertFalse(AutoPlayer.isOwnerCommand("ally"));
        assertTrue(AutoPlayer.isPartyName("ally"));
    }

    // ---- Point ids ----

    @Test
    public void pointIdsRoundTripThroughText() {
        assertEquals("", AutoPlayer.formatMapIds());
        // Each empty token from the double space and the unreadable "x" become -1, and formatting
        // joins the values back with single spaces.
        AutoPlayer.parseMapIds("1  x 3");
        assertArrayEquals(new int[] {1, -1, -1, 3}, AutoPlayer.mapIds);
        assertEquals("1 -1 -1 3", AutoPlayer.formatMapIds());
        AutoPlayer.parseMapIds("");
        assertArrayEquals(new int[] {-1}, AutoPlayer.mapIds);
    }

    // ---- Kept item ids ----

    @Test
    public void keptIdsAreAddedRemovedAndCompacted() {
        // Adding 5 twice still uses one slot. Removing it leaves -1 in place until
        // compactItemCodes shifts 7 down to slot 0.
        AutoPlayer.addItemCode((short) 5);
        AutoPlayer.addItemCode((short) 5);
        AutoPlayer.addItemCode((short) 7);
        AutoPlayer.removeItemCode((short) 5);
        assertEquals(-1, AutoPlayer.itemCodes[0]);
        AutoPlayer.compactItemCodes();
        assertEquals(7, AutoPlayer.itemCodes[0]);
        assertEquals(-1, AutoPlayer.itemCodes[1]);
        // 1 + 30 = 31 codes overflow the 30 slots, so the table grows to 40. The last code, 129,
        // lands at index 30 and the rest stay -1.
        for (int i = 0; i < 30; i++) AutoPlayer.addItemCode((short) (100 + i));
        assertEquals(40, AutoPlayer.itemCodes.length);
        assertEquals(129, AutoPlayer.itemCodes[30]);
        assertEquals(-1, AutoPlayer.itemCodes[31]);
    }

    @Test
    public void keepFilters() {
        // Template id 9, type 26, level 3. With no loot flag on, it is not kept.
        ItemTemplate t = item(0, 9, 26, 3).template;
        assertFalse(AutoPlayer.shouldKeepItem(t));
        PlayerState.lootStones = true;
        // A stone level of 11 rejects it and 10 accepts it.
        PlayerState.lootStoneLevel = 11;
        assertFalse(AutoPlayer.shouldKeepItem(t));
        PlayerState.lootStoneLevel = 10;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        t.type = 17;
        PlayerState.lootGear = true;
        // The gear level 4 rejects a level-3 item until the item's level is raised to 4.
        PlayerState.lootGearLevel = 4;
        assertFalse(AutoPlayer.shouldKeepItem(t));
        t.level = 4;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        t.type = 2;
        // handleGear alone is enough to keep type 2.
        PlayerState.handleGear = true;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        t.type = 27;
        // Type 27 carrying this name is kept only once lootEventItems is on.
        t.name = "Vật phẩm Sự kiện 1";
        assertFalse(AutoPlayer.shouldKeepItem(t));
        PlayerState.lootEventItems = true;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        t.type = 30;
        // A marked type-30 template is kept once lootMarked is on.
        t.marked = true;
        PlayerState.lootMarked = true;
        assertTrue(AutoPlayer.shouldKeepItem(t));
    }

    // ---- Reposition ----

    @Test
    public void repositionStepsAwayFromCharacter13OrGoesDown() {
        player.x = 150;
        player.y = 100;
        NpcInfo npc = new NpcInfo();
        npc.id = 13;
        npc.x = 150;
        npc.y = 50;
        GameUi.npcs.addElement(npc);
        // From (150,100) with character 13 at (150,50), the player is expected to move to x 350
        // and a return to be requested.
        AutoPlayer.moveToTarget();
        assertEquals(350, player.x);
        assertTrue(PacketSender.calls.contains("PacketSender.requestReturn"));
        // With character 13 at x 500, the expected x is 300.
        npc.x = 500;
        AutoPlayer.moveToTarget();
        assertEquals(300, player.x);
        // Once character 13 is at y 400, only the return request is recorded, with no step
        // sideways.
        npc.y = 400;
        PacketSender.calls.clear();
        AutoPlayer.moveToTarget();
        assertEquals("[PacketSender.requestReturn]", PacketSender.calls.toString());
        // With template 35 in the bag, the player is expected to drop to groundY, 900.
        player.items[0] = item(0, 35, 0, 0);
        GameContext.groundY = 900;
        AutoPlayer.moveToTarget();
        assertEquals(900, player.y);
    }

    // ---- Time format ----

    @Test
    public void timeIsFormattedByItsLargestUnit() {
        // Under an hour, durations use minutes and seconds: 59 is 00:59 and 3599 is 59:59.
        assertEquals("00:59", AutoPlayer.formatDuration(59));
        assertEquals("01:00", AutoPlayer.formatDuration(60));
        assertEquals("59:59", AutoPlayer.formatDuration(3599));
        assertEquals("1h0'", AutoPlayer.formatDuration(3600));
        // 3665 s is 1 h, 1 min and 5 s. It prints as 1h1', with the seconds dropped.
        assertEquals("1h1'", AutoPlayer.formatDuration(3665));
        assertEquals("1d0h", AutoPlayer.formatDuration(86400));
        // 90061 s is 1 d, 1 h, 1 min and 1 s. It prints as 1d1h, keeping only days and hours.
        assertEquals("1d1h", AutoPlayer.formatDuration(90061));
    }

    // ---- Defaults and clears ----

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults() {
        // clears empties the statics to null or zero. The cinitclone call after it must rebuild
        // them, leaving the defaults setUp relies on.
        AutoPlayer.clears();
        assertNull(AutoPlayer.instance);
        assertNull(AutoPlayer.itemCodes);
        assertNull(AutoPlayer.partyNames);
        assertNull(AutoPlayer.dichvu);
        assertEquals(0, AutoPlayer.baseLevel);
        AutoPlayer.cinitclone();
        assertNotNull(AutoPlayer.instance);
        assertNotNull(AutoPlayer.dichvu);
        assertEquals(30, AutoPlayer.itemCodes.length);
        assertEquals(-1, AutoPlayer.itemCodes[29]);
        assertEquals(0, AutoPlayer.mapIds.length);
        assertEquals(40, AutoPlayer.baseLevel);
        assertEquals(100, AutoPlayer.secondLimit);
        assertEquals(-1, AutoPlayer.minLevel);
        assertEquals(0, AutoPlayer.routeX.size());
    }
}
