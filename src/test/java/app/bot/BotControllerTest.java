/*
 * Exercises BotController through its static state and a recording PacketSender, whose calls list
 * holds one text line per recorded call. Each test drives the controller by typed, whispered or
 * leader commands, or by starting its bot thread with start5, and then checks those lines and the
 * shared fields. Tests that start the thread poll the calls with await, which also plays the
 * server by firing every notify method so the bot never stays parked in a wait. setUp and tearDown
 * bracket each test, because all of this state is static and shared between tests.
 */
package app.bot;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BotControllerTest {

    /**
     * player is the singleton rebuilt for each test; skill is its selected skill, template 1 at
     * level 1, also held in slot 1 of its skills.
     */
    private Player player;
    private Skill skill;

    /**
     * Every field the controller reads is static, so each test starts from a known state:
     * cinitclone restores the controller's defaults, all options are switched off, the world
     * vectors are emptied, and PacketSender.calls is cleared so a test sees only its own calls.
     */
    @Before
    public void setUp() {
        BotController.cinitclone();
        BotController.currentTask = null;
        Task.currentSkill = null;
        WaitTask.groupWaiting = false;
        Player.instance = null;
        Player.anyZone = Player.autoRestart = Player.autoSkillPoints = Player.autoPotential = false;
        Player.autoReturn = Player.autoBuy = Player.equipmentFilter = Player.stoneTraining = false;
        Player.keepType19 = Player.keepTypes16And17 = Player.keepType26 = false;
        Player.keepFlagged = Player.keepEventItems = Player.autoExtra = Player.autoWait = false;
        // followEnabled is the one option left on, since leader commands are expected to be
        // ignored while it is false.
        Player.followEnabled = true;
        Player.buyLevel = Player.stoneLevel = Player.types16And17MinLevel = 0;
        Player.type26MinId = Player.equipmentMinLevel = 0;
        player = Player.getInstance();
        player.name = "me";
        player.hp = 100;
        player.level = 1;
        // A 20-slot empty bag; tests that need fewer slots replace it with a smaller array.
        player.bag = new Item[20];
        skill = skill(1, 1);
        player.selectedSkill = skill;
        player.skills = new Skill[] {null, skill};
        GameManager.party = new Vector();
        GameManager.mapObjects = new Vector();
        GameManager.mobs = new Vector();
        GameManager.characters = new Vector();
        // xemlv reports exp as a percent of this table's value, so 123 exp against 1000 reads as
        // 12.30%.
        GameManager.expTable = new long[] {1000, 1000, 1000};
        WorldMap.mapId = 1;
        WorldMap.zone = 0;
        WorldMap.mapNames = new String[60];
        // Names follow "Map i", so the mapup report for map 1 reads "map: Map 1".
        for (int i = 0; i < 60; i++) WorldMap.mapNames[i] = "Map " + i;
        // One empty array is shared by all three map lists, so map 1 is no field, merge or stone
        // map until a test assigns its own array.
        WorldMap.fieldMaps = WorldMap.mergeMaps = WorldMap.stoneMaps = new int[0];
        // auto is expected to switch banda5 on and Tracker off, so they start the other way round.
        Tracker.enabled = true;
        banda5.enabled = false;
        PacketSender.calls.clear();
    }

    /**
     * Reads the private static botThread reflectively and calls stop until the thread dies,
     * joining 50 ms at a time, so a thread started by start5 cannot act on the next test's static
     * state.
     */
    @After
    public void tearDown() throws Exception {
        final Field field = BotController.class.getDeclaredField("botThread");
        field.setAccessible(true);
        final Thread thread = (Thread) field.get(null);
        while (thread != null && thread.isAlive()) {
            BotController.stop();
            thread.join(50);
        }
    }

    /**
     * The Skill and its SkillDef carry the same id, so a lookup by either finds the same skill;
     * the leader "att" command finds skills by this id.
     */
    private static Skill skill(int templateId, int level) {
        final Skill s = new Skill();
        s.templateId = templateId;
        s.level = level;
        s.template = new SkillDef();
        s.template.id = templateId;
        return s;
    }

    /**
     * index is set to the bag slot the item is put in, since the controller names items by index
     * in its packets.
     */
    private static Item item(int index, int templateId, int type, int level) {
        final Item item = new Item();
        item.index = index;
        item.template = new ItemTemplate();
        item.template.id = (short) templateId;
        item.template.type = type;
        item.template.level = level;
        return item;
    }

    private static ItemOption option(int id, int type) {
        final ItemOption option = new ItemOption();
        option.template = new OptionTemplate();
        option.template.id = id;
        option.template.type = type;
        return option;
    }

    /**
     * Only x and hp vary, and y keeps its default, so in these tests the nearest-mob check
     * compares along x alone.
     */
    private static Mob mob(int id, int templateId, int x, int hp) {
        final Mob mob = new Mob();
        mob.id = id;
        mob.templateId = templateId;
        mob.x = x;
        mob.hp = hp;
        GameManager.mobs.addElement(mob);
        return mob;
    }

    /**
     * Entries are appended in call order, and that order matters: isNotInParty treats the first
     * entry differently.
     */
    private static PlayerEntry entry(String name, int x) {
        final PlayerEntry entry = new PlayerEntry();
        entry.name = name;
        entry.character = new Player();
        entry.character.x = x;
        GameManager.party.addElement(entry);
        return entry;
    }

    /** Waits up to 3 s for a recorded line, answering the bot's item and panel waits meanwhile. */
    private static boolean await(String line) throws InterruptedException {
        // 100 rounds of about 30 ms give the 3 s bound; the line is checked before each round, so
        // a call already recorded returns at once.
        for (int i = 0; i < 100; i++) {
            if (PacketSender.calls.contains(line)) return true;
            serve(1);
        }
        return false;
    }

    /** Plays the server for 30 ms a round: ends the item and panel waits. */
    private static void serve(int rounds) throws InterruptedException {
        // Fires every notify the bot can wait on in one go, so whichever wait it is in ends; the
        // 30 ms sleep gives the bot thread time to act before the next round.
        for (int i = 0; i < rounds; i++) {
            BotController.notifyAttack();
            BotController.notifyBag();
            BotController.notifyDialog();
            BotController.notifyTimeout();
            Thread.sleep(30);
        }
    }

    /**
     * Whispered replies to the leader are recorded as sendChat to boss followed by the reply text.
     */
    private static boolean sent(String text) {
        return PacketSender.calls.contains("PacketSender.sendChat boss " + text);
    }

    // ---- Typed commands ----

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto() throws Exception {
        final BotController bot = BotController.instance;
        player.x = 100;
        player.y = 200;
        // gm followed by a number, with no space, travels to that map.
        assertTrue(bot.followLeader("gm5"));
        assertEquals(5, WorldMap.mapId);
        // After "u" and "d30" the player's y is expected at 180, down from 200.
        assertTrue(bot.followLeader("u"));
        assertTrue(bot.followLeader("d30"));
        assertEquals(180, player.y);
        // "a" records the current y, 180, as the first point of the path.
        assertTrue(bot.followLeader("a"));
        assertEquals(Integer.valueOf(180), BotController.pathY.elementAt(0));
        // "da4" turns stone training on at level 4 and saves the settings.
        assertTrue(bot.followLeader("da4"));
        assertTrue(Player.stoneTraining);
        assertEquals(4, Player.stoneLevel);
        assertTrue(PacketSender.calls.contains("Player.saveSettings"));
        // With stone training set, "auto" pushes a task on map 55, swaps banda5 and Tracker, and
        // lays a 34-point path.
        assertTrue(bot.followLeader("auto"));
        assertEquals(55, BotController.currentTask.mapId);
        assertTrue(BotController.hunting && banda5.enabled && !Tracker.enabled);
        assertEquals(34, BotController.pathX.size());
        // "p" undoes all of it: no task, no hunting, stone training or banda5, and an empty path.
        assertTrue(bot.followLeader("p"));
        assertNull(BotController.currentTask);
        assertFalse(BotController.hunting || Player.stoneTraining || banda5.enabled);
        assertEquals(0, BotController.pathX.size());
        // An unknown word returns false.
        assertFalse(bot.followLeader("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception {
        final BotController bot = BotController.instance;
        // A space between gm and the number is refused, and gm99 returns true yet leaves the map
        // at 1.
        assertFalse(bot.followLeader("gm 12"));
        assertTrue(bot.followLeader("gm99"));
        assertEquals(1, WorldMap.mapId);
        // "da1" is refused while a bare "da" turns stone training on.
        assertFalse(bot.followLeader("da1"));
        // auto before stone training is set only shows a notice and pushes no task.
        assertTrue(bot.followLeader("auto"));
        assertTrue(PacketSender.calls.contains("Notifier.show Bạn chưa cài luyện đá"));
        assertNull(BotController.currentTask);
        assertTrue(bot.followLeader("da"));
        assertTrue(Player.stoneTraining);
        // "nda" starts on the current map 1 with auto, keepType26 and hunting all on.
        assertTrue(bot.followLeader("nda"));
        assertEquals(1, BotController.currentTask.mapId);
        assertTrue(BotController.auto && Player.keepType26 && BotController.hunting);
        // A second auto while auto already runs only shows a notice.
        assertTrue(bot.followLeader("auto"));
        assertTrue(PacketSender.calls.contains("Notifier.show Bạn đang bật auto"));
        // With keepType26 cleared, "p" is expected to leave the task on the stack.
        Player.keepType26 = false;
        assertTrue(bot.followLeader("p"));
        assertNotNull(BotController.currentTask);
    }

    // ---- Whispered reports ----

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        final BotController bot = BotController.instance;
        // attackAt(-1, 1) pushes a task on map 1, so the reports have start figures to measure
        // from.
        bot.attackAt(-1, 1);
        // Straight after the start, the hourly average is 0.
        bot.handleChatCommand("boss", "xemxu");
        assertTrue(sent("Trung bình 1h 0"));
        // Backdating the start 30 minutes and adding 100 yen gives "Up 100" over 30:00 and an
        // hourly average of 100 / 0.5 h = 200; "XemXu" shows report names match in any case.
        BotController.currentTask.startTime = System.currentTimeMillis() - 1800000L;
        player.yen = BotController.currentTask.startYen + 100;
        player.exp = 123;
        player.totalExp = 500;
        player.x = 7;
        player.y = 8;
        bot.handleChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        // 123 exp over the 1000 table value gives 12.30% at level 1.
        bot.handleChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + 12.30%"));
        // The position report joins x and y with a dash and adds the map name and zone.
        bot.handleChatCommand("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        // Upper-case STOP leaves the task, unlike XemXu above; only lower-case stop clears it and
        // stops TaskRunner.
        bot.handleChatCommand("boss", "STOP");
        assertNotNull(BotController.currentTask);
        bot.handleChatCommand("boss", "stop");
        assertNull(BotController.currentTask);
        assertTrue(PacketSender.calls.contains("TaskRunner.stop"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt() {
        final BotController bot = BotController.instance;
        GameManager.expTable = new long[] {10000, 10000};
        // A debt of 5 against a table value of 10000 prints as -0.05%.
        player.expDebt = 5;
        bot.handleChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        // With no task, mapup and xemxu are expected to add nothing more, so the count stays at 8
        // with the xemlv reply among them, also added to the message list from boss to me.
        bot.handleChatCommand("boss", "mapup");
        bot.handleChatCommand("boss", "xemxu");
        assertEquals(8, PacketSender.calls.size());
        assertTrue(PacketSender.calls.contains("Messenger.addMessage boss me LV: 1 + -0.05%"));
    }

    // ---- Leader commands ----

    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        final BotController bot = BotController.instance;
        // Commands count only from the followed name.
        BotController.followTarget = "boss";
        // "tsa map zone" pushes an attack task on any target, marked as started by the leader.
        bot.handleRemoteCommand("boss", "tsa 10 2");
        final Task attack = BotController.currentTask;
        assertEquals(-1, attack.target);
        assertEquals(10, attack.mapId);
        assertEquals(2, attack.zone);
        assertTrue(attack.followsLeader);
        // "ts map zone target" also sets the target template, 7 here.
        bot.handleRemoteCommand("boss", "ts 11 3 7");
        assertEquals(7, BotController.currentTask.target);
        // "map" and "khu" change the current task's map and zone in place.
        bot.handleRemoteCommand("boss", "map 12");
        bot.handleRemoteCommand("boss", "khu 4");
        assertEquals(12, BotController.currentTask.mapId);
        assertEquals(4, BotController.currentTask.zone);
        final Skill other = skill(5, 1);
        // "att 5 1 9" switches to a WaitTask using the player's skill of template 5, and that
        // task's zone is expected to be 1.
        player.skills = new Skill[] {null, skill, other};
        bot.handleRemoteCommand("boss", "att 5 1 9");
        assertTrue(BotController.currentTask instanceof WaitTask);
        assertSame(other, Task.currentSkill);
        assertEquals(1, BotController.currentTask.zone);
        // waitGr and notifyGr set and clear the shared groupWaiting flag.
        bot.handleRemoteCommand("boss", "waitGr");
        assertTrue(WaitTask.groupWaiting);
        bot.handleRemoteCommand("boss", "notifyGr");
        assertFalse(WaitTask.groupWaiting);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        final BotController bot = BotController.instance;
        BotController.followTarget = "boss";
        // A command from another name, one with a missing argument, and a retarget with no task
        // all leave the stack empty.
        bot.handleRemoteCommand("other", "tsa 10 2");
        bot.handleRemoteCommand("boss", "tsa 10");
        bot.handleRemoteCommand("boss", "map 12");
        assertNull(BotController.currentTask);
        // With the shop task pushed, "map 12" is expected to leave its map at 1.
        bot.startShop();
        bot.handleRemoteCommand("boss", "map 12");
        assertEquals(1, BotController.currentTask.mapId);
        // Neither a command while following is off nor one while the bot's own name equals the
        // sender replaces the shop task.
        Player.followEnabled = false;
        bot.handleRemoteCommand("boss", "tsa 10 2");
        Player.followEnabled = true;
        player.name = "boss";
        bot.handleRemoteCommand("boss", "tsa 10 2");
        assertSame(BotController.shopTask, BotController.currentTask);
        // The primary skill already in the group: no skill change
        player.name = "me";
        final Skill other = skill(5, 1);
        Task.currentSkill = other;
        bot.handleRemoteCommand("boss", "att 1 0 9");
        assertSame(other, Task.currentSkill);
    }

    // ---- Task stack and the task's tick ----

    @Test
    public void taskStackPushesPopsAndClears() {
        final BotController bot = BotController.instance;
        // startShop pushes over the attack task and links to it through previous; popTask brings
        // it back.
        bot.attackAt(-1, 3);
        final Task attack = BotController.currentTask;
        bot.startShop();
        assertSame(attack, BotController.currentTask.previous);
        BotController.popTask();
        assertSame(attack, BotController.currentTask);
        // startRest and skillAt push further tasks, and clearTask empties the whole stack.
        bot.startRest();
        assertTrue(BotController.currentTask instanceof WaitTask);
        bot.skillAt(-1, 4);
        assertEquals(4, BotController.currentTask.mapId);
        BotController.clearTask();
        assertNull(BotController.currentTask);
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Mob 1 is template 5 at x 300, mob 2 is template 6 at x 50 and alive, mob 3 is template 6
        // at x 20 but dead; with target template 6 only mob 2 qualifies.
        mob(1, 5, 300, 50);
        mob(2, 6, 50, 50);
        mob(3, 6, 20, 0);
        BotController.instance.attackAt(6, 55);
        // Zone 3 on map 55 makes the tick travel first and change zone second, which the order of
        // the two recorded calls checks.
        BotController.currentTask.zone = 3;
        BotController.instance.start5();
        assertTrue(await("PacketSender.attack 2"));
        final int travel = PacketSender.calls.indexOf("WorldMap.goToMap 55");
        assertTrue(travel >= 0 && travel < PacketSender.calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, WorldMap.zone);
        assertFalse(PacketSender.calls.contains("PacketSender.attack 1"));
        assertFalse(PacketSender.calls.contains("PacketSender.attack 3"));
    }

    @Test
    public void waitTaskHoldsWhileTheGroupWaits() throws Exception {
        mob(1, 5, 300, 50);
        // While groupWaiting is set, 300 ms pass with no attack; clearing it lets a later tick
        // attack mob 1.
        WaitTask.groupWaiting = true;
        BotController.instance.startRest();
        BotController.instance.start5();
        Thread.sleep(300);
        assertFalse(PacketSender.calls.contains("PacketSender.attack 1"));
        WaitTask.groupWaiting = false;
        assertTrue(await("PacketSender.attack 1"));
    }

    // ---- Bot thread and waits ----

    @Test
    public void pausedBotWaitsUntilNotified() throws Exception {
        mob(1, 5, 300, 50);
        // A paused bot is expected to attack once; after a 200 ms settle, 300 ms pass with no
        // attack until the flag clears and notifyPause wakes the bot.
        player.botPaused = true;
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("PacketSender.attack 1"));
        Thread.sleep(200);
        PacketSender.calls.clear();
        Thread.sleep(300);
        assertFalse(PacketSender.calls.contains("PacketSender.attack 1"));
        player.botPaused = false;
        BotController.notifyPause();
        assertTrue(await("PacketSender.attack 1"));
    }

    @Test
    public void notifyEndsAWaitEarly() throws Exception {
        // waitMove blocks on its own thread; notifyMove after 100 ms must end it well under 1.5 s
        // and clear moveWaiting.
        final Thread waiter = new Thread(BotController::waitMove);
        final long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        BotController.notifyMove();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(BotController.moveWaiting);
    }

    // ---- Skill points ----

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        // Levels 0 to 3 need player level 1 and level 4 needs 9, so a level-1 player may raise the
        // skill only to 3, two levels from its current 1; the call is expected as addSkillPoints 1
        // 2 although 5 points are free.
        final SkillDef def = skill.template;
        def.maxLevel = 4;
        def.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++) {
            def.levels[i] = new SkillLevel();
            def.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        Player.autoSkillPoints = true;
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        // A reply without a level change: no refresh, and the points are sent again
        Thread.sleep(50);
        PacketSender.calls.clear();
        BotController.notifyLevel();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        assertFalse(PacketSender.calls.contains("TaskRunner.refresh"));
        Thread.sleep(50);
        // Once the points are gone and the skill stands at level 3, notifyLevel is expected to
        // make the bot refresh TaskRunner.
        player.skillPoints = 0;
        skill.level = 3;
        BotController.notifyLevel();
        assertTrue(await("TaskRunner.refresh"));
    }

    // ---- Potential points ----

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        // With 150 points and no selected skill, the first pass sends 60 to stat 0 and 40 to stat
        // 2.
        player.potentialPoints = 150;
        Player.autoPotential = true;
        player.selectedSkill = null;
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("PacketSender.addPotential 0 60"));
        assertTrue(PacketSender.calls.contains("PacketSender.addPotential 2 40"));
        Thread.sleep(50);
        // With secondStat set, the next 30 points all go to stat 3.
        player.potentialPoints = 30;
        player.secondStat = true;
        // A skill selected after a task began without one still lets the pass spend the points.
        player.selectedSkill = skill;
        BotController.notifyStamina();
        assertTrue(await("PacketSender.addPotential 3 30"));
    }

    // ---- Field map and bought items ----

    @Test
    public void fieldMapIsLeftWhenNoBoughtItemIsLeft() throws Exception {
        // Map 1 is a field map; with autoReturn and autoBuy on and no bought item in the bag, the
        // bot triggers Automation and returns to map 0.
        WorldMap.fieldMaps = new int[] {1};
        Player.autoReturn = Player.autoBuy = true;
        Player.buyLevel = 30;
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("Automation.trigger"));
        assertTrue(PacketSender.calls.contains("WorldMap.returnTo 0"));
    }

    @Test
    public void boughtItemsAreRequestedOnMergeMaps() throws Exception {
        // On merge map 138 at rank 4 with buyLevel 50, the bot is expected to request 9 7 2 and
        // then 9 6 1.
        WorldMap.mergeMaps = new int[] {138};
        WorldMap.mapId = 138;
        Player.autoBuy = true;
        Player.buyLevel = 50;
        player.rank = 4;
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("PacketSender.requestItem 9 7 2"));
        assertTrue(await("PacketSender.requestItem 9 6 1"));
        // With an effect on the player and buyLevel lowered to 30, the next request is 9 3 1.
        final Action action = new Action();
        action.data = new ActionData();
        player.effects.addElement(action);
        Player.buyLevel = 30;
        assertTrue(await("PacketSender.requestItem 9 3 1"));
        // With a type-18 level-30 item and a template-35 item in the bag, five rounds settle and
        // ten more bring no further request.
        player.bag[0] = item(0, 30, 18, 30);
        player.bag[1] = item(1, 35, 0, 0);
        serve(5);
        PacketSender.calls.clear();
        serve(10);
        assertFalse(PacketSender.calls.toString().contains("requestItem"));
    }

    // ---- Selling ----

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
        // On merge map 1 with the equipment filter on, the bot sells the item in slot 1 and leaves
        // it selected in GameManager.
        WorldMap.mergeMaps = new int[] {1};
        Player.equipmentFilter = true;
        player.bag = new Item[3];
        final Item sold = item(1, 40, 1, 0);
        // A non-zero loadedAt marks the details as loaded, so shouldSell judges the item without
        // asking the server first.
        sold.loadedAt = 1;
        sold.options = new Vector();
        sold.options.addElement(option(3, 3));
        player.bag[1] = sold;
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("PacketSender.sellItem 1 1"));
        assertSame(sold, GameManager.getInstance().selectedItem);
    }

    @Test
    public void sellFilterRules() {
        // null is never sold.
        assertFalse(BotController.shouldSell(null));
        final Item item = item(0, 40, 1, 0);
        item.loadedAt = 1;
        item.options = new Vector();
        // A locked item is kept.
        item.lockedTime = 1;
        assertFalse(BotController.shouldSell(item));
        item.lockedTime = 0;
        // Type 12 is kept, and type 30 sells until it has an upgrade level.
        item.template.type = 12;
        assertFalse(BotController.shouldSell(item));
        item.template.type = 30;
        assertTrue(BotController.shouldSell(item));
        item.upgradeLevel = 1;
        assertFalse(BotController.shouldSell(item));
        // Type 1 at upgrade 5 with no options sells; at upgrade 0, options 0 and 1 still sell, but
        // adding option 8 keeps it.
        item.template.type = 1;
        item.upgradeLevel = 5;
        assertTrue(BotController.shouldSell(item));
        item.upgradeLevel = 0;
        item.options.addElement(option(0, 2));
        item.options.addElement(option(1, 2));
        assertTrue(BotController.shouldSell(item));
        item.options.addElement(option(8, 2));
        assertFalse(BotController.shouldSell(item));
        // Option 85 of option type 3 keeps the item even at upgrade 5.
        item.options.addElement(option(85, 3));
        item.upgradeLevel = 5;
        assertFalse(BotController.shouldSell(item));
        // For type 8, options 6 and 7 sell while adding option 16 keeps it.
        item.options = new Vector();
        item.options.addElement(option(6, 2));
        item.options.addElement(option(7, 2));
        item.upgradeLevel = 0;
        item.template.type = 8;
        assertTrue(BotController.shouldSell(item));
        item.options.addElement(option(16, 2));
        assertFalse(BotController.shouldSell(item));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        final Item item = item(4, 40, 1, 0);
        // loadedAt stays unset and source is 2, so shouldSell asks for details with
        // requestItemInfo 2 4, source then index, and keeps the item when its wait ends by
        // timeout.
        item.source = 2;
        // Plays the server by firing notifyTimeout after 100 ms, ending shouldSell's wait.
        final Thread server = new Thread(() -> {
            try { Thread.sleep(100); } catch (InterruptedException e) {}
            BotController.notifyTimeout();
        });
        server.start();
        assertFalse(BotController.shouldSell(item));
        server.join();
        assertTrue(PacketSender.calls.contains("PacketSender.requestItemInfo 2 4"));
    }

    // ---- Stone training ----

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        // Map 1 is both a merge and a stone map; with 100 yen, merge cost 10, four template-0
        // stones and items of templates 37 and 2, the pass must use, show the panel, merge,
        // summon, store and close in that order.
        WorldMap.mergeMaps = WorldMap.stoneMaps = new int[] {1};
        Player.stoneTraining = true;
        Player.stoneLevel = 3;
        GameManager.mergeCost = new long[] {10, 10};
        player.yen = 100;
        player.rank = 10;
        player.store = new Item[2];
        player.bag = new Item[9];
        for (int i = 0; i < 4; i++) player.bag[i] = item(i, 0, 0, 0);
        player.bag[4] = item(4, 37, 0, 0);
        player.bag[5] = item(5, 2, 0, 0);
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("Automation.resume"));
        final String[] steps = {"PacketSender.useItem 4 5", "GameManager.showPanel 6 1 1",
            "PacketSender.mergeItems 0,1,2,3", "PacketSender.summon 4", "PacketSender.storeItem 5",
            "PacketSender.closePanel"};
        // Each step's first occurrence must come after the one before it.
        int last = -1;
        for (int i = 0; i < steps.length; i++) {
            final int at = PacketSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // The merge result stays in slot 0 and slot 1 is emptied.
        assertNotNull(player.bag[0]);
        assertNull(player.bag[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        WorldMap.mergeMaps = new int[] {1};
        Player.stoneTraining = true;
        Player.stoneLevel = 3;
        // At merge cost 1000 with no yen given, nothing is merged, summoned or used before
        // Automation resumes.
        GameManager.mergeCost = new long[] {1000, 1000};
        player.rank = 10;
        player.companion = new Object();
        player.bag = new Item[9];
        for (int i = 0; i < 4; i++) player.bag[i] = item(i, 0, 0, 0);
        BotController.instance.startRest();
        BotController.instance.start5();
        assertTrue(await("Automation.resume"));
        assertFalse(PacketSender.calls.toString().contains("mergeItems"));
        assertFalse(PacketSender.calls.toString().contains("summon"));
        assertFalse(PacketSender.calls.toString().contains("useItem"));
    }

    // ---- Picking up ----

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        BotController.hunting = true;
        BotController.addKeptItemId((short) 50);
        // Rows are id, template, x, type; template 50 is kept, so object 2 at x 40 is the nearest
        // wanted one, while object 3 at x 10 has the unkept template 51.
        final int[][] objects = {{1, 50, 90, 0}, {2, 50, 40, 0}, {3, 51, 10, 0}, {4, 50, 150, 0}};
        for (int i = 0; i < objects.length; i++) {
            final MobTarget target = new MobTarget();
            target.id = objects[i][0];
            target.template = item(0, objects[i][1], objects[i][3], 0).template;
            target.x = objects[i][2];
            GameManager.mapObjects.addElement(target);
        }
        BotController.instance.start5();
        assertTrue(await("PacketSender.pickUp 2"));
        assertFalse(PacketSender.calls.toString().contains("pickUp 3"));
    }

    @Test
    public void fullBagPicksUpOnlyStackedOrType19() throws Exception {
        BotController.hunting = true;
        Player.keepType19 = Player.keepTypes16And17 = true;
        // With keepType19 and keepTypes16And17 on, object 2 of type 19 is picked first, then
        // object 3, whose template 60 matches the item in the bag, and object 1 of template 61
        // never.
        player.bag = new Item[2];
        player.bag[0] = item(0, 60, 16, 0);
        final int[][] objects = {{1, 61, 16}, {2, 62, 19}, {3, 60, 16}};
        for (int i = 0; i < objects.length; i++) {
            final MobTarget target = new MobTarget();
            target.id = objects[i][0];
            target.template = item(0, objects[i][1], objects[i][2], 0).template;
            target.template.stackable = true;
            target.x = 10 * i;
            GameManager.mapObjects.addElement(target);
        }
        BotController.instance.start5();
        assertTrue(await("PacketSender.pickUp 2"));
        // Removing the picked object 2 from the map lets the next wanted object come up.
        GameManager.mapObjects.removeElementAt(1);
        assertTrue(await("PacketSender.pickUp 3"));
        assertFalse(PacketSender.calls.contains("PacketSender.pickUp 1"));
    }

    // ---- Full experience ----

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        BotController.stopOnFull = true;
        // 970 of 1000 is 97%, so the task stays; 980 is 98%, which stops TaskRunner and clears the
        // task.
        player.exp = 970;
        BotController.instance.startRest();
        BotController.instance.start5();
        Thread.sleep(250);
        assertNotNull(BotController.currentTask);
        player.exp = 980;
        assertTrue(await("TaskRunner.stop"));
        assertNull(BotController.currentTask);
    }

    // ---- Party checks ----

    @Test
    public void partyReadinessNeedsEveryAllyNear() {
        // With no party and no allies the party is not ready.
        assertFalse(BotController.allPlayersReady());
        BotController.allyNames.addElement("a");
        BotController.allyNames.addElement("b");
        // Every ally must be present and near: b at x 100 from me at 0 fails, at 99 it passes, and
        // an entry with no character fails.
        entry("me", 0);
        entry("a", 50);
        assertFalse(BotController.allPlayersReady());
        final PlayerEntry b = entry("b", 100);
        assertFalse(BotController.allPlayersReady());
        b.character.x = 99;
        assertTrue(BotController.allPlayersReady());
        b.character = null;
        assertFalse(BotController.allPlayersReady());
        // With a follow target set and hp 0, waitUntilReady is expected to return.
        BotController.followTarget = "boss";
        player.hp = 0;
        BotController.waitUntilReady();
    }

    @Test
    public void partyMembershipSkipsTheHead() {
        // An empty party gives false; "a" as the only, first entry gives true, and "d" is false
        // once the party has seven entries.
        assertFalse(BotController.isNotInParty("a"));
        entry("a", 0);
        assertTrue(BotController.isNotInParty("a"));
        entry("b", 0);
        entry("c", 0);
        assertFalse(BotController.isNotInParty("c"));
        assertTrue(BotController.isNotInParty("d"));
        assertTrue(BotController.isNotInParty("a"));
        for (int i = 0; i < 4; i++) entry("x", 0);
        assertFalse(BotController.isNotInParty("d"));
    }

    @Test
    public void leaderTargetDependsOnRole() {
        // Allies are leader targets only while the bot follows itself and is in the party; another
        // followed name counts once it is in the party, and allies then no longer do.
        BotController.allyNames.addElement("ally");
        assertFalse(BotController.isLeaderTarget("ally"));
        BotController.followTarget = "me";
        entry("me", 0);
        assertTrue(BotController.isLeaderTarget("ally"));
        assertFalse(BotController.isLeaderTarget("stranger"));
        BotController.followTarget = "boss";
        assertFalse(BotController.isLeaderTarget("boss"));
        entry("boss", 0);
        assertTrue(BotController.isLeaderTarget("boss"));
        assertFalse(BotController.isLeaderTarget("ally"));
        assertTrue(BotController.isAlly("ally"));
    }

    // ---- Point ids ----

    @Test
    public void pointIdsRoundTripThroughText() {
        // No ids join to an empty string; "x" and the empty token between the two spaces become
        // -1, and an empty string parses to a single -1.
        assertEquals("", BotController.joinPointIds());
        BotController.parsePointIds("1  x 3");
        assertArrayEquals(new int[] {1, -1, -1, 3}, BotController.pointIds);
        assertEquals("1 -1 -1 3", BotController.joinPointIds());
        BotController.parsePointIds("");
        assertArrayEquals(new int[] {-1}, BotController.pointIds);
    }

    // ---- Kept item ids ----

    @Test
    public void keptIdsAreAddedRemovedAndCompacted() {
        // After adding 5 twice and 7 and removing 5, slot 0 holds -1, and compacting moves 7 to
        // the front.
        BotController.addKeptItemId((short) 5);
        BotController.addKeptItemId((short) 5);
        BotController.addKeptItemId((short) 7);
        BotController.removeKeptItemId((short) 5);
        assertEquals(-1, BotController.keptItemIds[0]);
        BotController.compactKeptItemIds();
        assertEquals(7, BotController.keptItemIds[0]);
        assertEquals(-1, BotController.keptItemIds[1]);
        // 30 more ids overflow the 30-slot array, which grows to 40; 7 sits at 0 and 100 to 128
        // fill 1 to 29, so the last id, 129, lands at slot 30.
        for (int i = 0; i < 30; i++) BotController.addKeptItemId((short) (100 + i));
        assertEquals(40, BotController.keptItemIds.length);
        assertEquals(129, BotController.keptItemIds[30]);
        assertEquals(-1, BotController.keptItemIds[31]);
    }

    @Test
    public void keepFilters() {
        // The template has id 9, type 26 and level 3; with keepType26 on, min id 11 rejects it and
        // min id 10 keeps it.
        final ItemTemplate t = item(0, 9, 26, 3).template;
        assertFalse(BotController.shouldKeep(t));
        Player.keepType26 = true;
        Player.type26MinId = 11;
        assertFalse(BotController.shouldKeep(t));
        Player.type26MinId = 10;
        assertTrue(BotController.shouldKeep(t));
        // Type 17 needs at least types16And17MinLevel: level 3 fails at 4, level 4 passes.
        t.type = 17;
        Player.keepTypes16And17 = true;
        Player.types16And17MinLevel = 4;
        assertFalse(BotController.shouldKeep(t));
        t.level = 4;
        assertTrue(BotController.shouldKeep(t));
        // Type 2 is kept with the equipment filter on.
        t.type = 2;
        Player.equipmentFilter = true;
        assertTrue(BotController.shouldKeep(t));
        // Type 27 with the event-item name is kept only with keepEventItems; type 30 with the
        // special flag is kept through keepFlagged.
        t.type = 27;
        t.name = "Vật phẩm Sự kiện 1";
        assertFalse(BotController.shouldKeep(t));
        Player.keepEventItems = true;
        assertTrue(BotController.shouldKeep(t));
        t.type = 30;
        t.special = true;
        Player.keepFlagged = true;
        assertTrue(BotController.shouldKeep(t));
    }

    // ---- Reposition ----

    @Test
    public void repositionStepsAwayFromCharacter13OrGoesDown() {
        // Character 13 stands 50 above the player at the same x: reposition moves the player 200
        // right to x 350 and interacts; with it at x 500, to 200 left of it at 300; once it is 300
        // below, only interact is called.
        player.x = 150;
        player.y = 100;
        final Player npc = new Player();
        npc.id = 13;
        npc.x = 150;
        npc.y = 50;
        GameManager.characters.addElement(npc);
        BotController.reposition();
        assertEquals(350, player.x);
        assertTrue(PacketSender.calls.contains("PacketSender.interact"));
        npc.x = 500;
        BotController.reposition();
        assertEquals(300, player.x);
        npc.y = 400;
        PacketSender.calls.clear();
        BotController.reposition();
        assertEquals("[PacketSender.interact]", PacketSender.calls.toString());
        // A template-35 item in the bag makes reposition go down to the map's bottom y.
        player.bag[0] = item(0, 35, 0, 0);
        WorldMap.bottomY = 900;
        BotController.reposition();
        assertEquals(900, player.y);
    }

    // ---- Time format ----

    @Test
    public void timeIsFormattedByItsLargestUnit() {
        // Under an hour prints mm:ss, under a day hours and minutes, beyond that days and hours:
        // 90061 s is 1 d 1 h 1 min 1 s and prints 1d1h.
        assertEquals("00:59", BotController.formatTime(59));
        assertEquals("01:00", BotController.formatTime(60));
        assertEquals("59:59", BotController.formatTime(3599));
        assertEquals("1h0'", BotController.formatTime(3600));
        assertEquals("1h1'", BotController.formatTime(3665));
        assertEquals("1d0h", BotController.formatTime(86400));
        assertEquals("1d1h", BotController.formatTime(90061));
    }

    // ---- Defaults and clears ----

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults() {
        // clears nulls the instance, the kept ids, the allies and dichvu and zeroes threshold;
        // cinitclone restores a 30-slot kept-id array ending in -1, no point ids, threshold 40,
        // energy limit 100, radius -1 and an empty path.
        BotController.clears();
        assertNull(BotController.instance);
        assertNull(BotController.keptItemIds);
        assertNull(BotController.allyNames);
        assertNull(BotController.dichvu);
        assertEquals(0, BotController.threshold);
        BotController.cinitclone();
        assertNotNull(BotController.instance);
        assertNotNull(BotController.dichvu);
        assertEquals(30, BotController.keptItemIds.length);
        assertEquals(-1, BotController.keptItemIds[29]);
        assertEquals(0, BotController.pointIds.length);
        assertEquals(40, BotController.threshold);
        assertEquals(100, BotController.energyLimit);
        assertEquals(-1, BotController.radius);
        assertEquals(0, BotController.pathX.size());
    }
}
