/*
 * JUnit tests drive BotController through its typed commands, whispered reports, leader commands,
 * task stack, background loop and static helpers, checking results through static fields and the
 * lines recorded in PacketSender.calls. setUp rebuilds the controller with cinitclone and resets
 * every static flag the tests touch, because all of this state is static and would otherwise leak
 * from one test to the next. Loop tests queue a task, start the bot thread, then poll the recorded
 * calls with await, which also fires the notify calls that end the bot's waits. tearDown reads the
 * private thread field by reflection and stops it before the next test.
 */
package bot2;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BotControllerTest {
    /**
     * Taken from BotController.instance only after cinitclone, so each test works on the
     * controller built for it.
     */
    private BotController bot;
    private Player player;
    private SkillInstance skill;

    @Before
    public void setUp() {
        // Must run before instance is read on the next line; the last test shows it restores the
        // default pick list, limits and empty path.
        BotController.cinitclone();
        bot = BotController.instance;
        // Tasks and the attack skill are static, so a task left by an earlier test would otherwise
        // still be on top of the stack.
        BotController.currentTask = null;
        BotTask.skill = null;
        PartyTask.groupWaiting = false;
        Player.instance = null;
        // Every option starts off so each test switches on only the behaviour it checks.
        Player.anyZone = Player.autoRefresh = Player.autoSkillPoints = Player.autoPotential = false;
        Player.autoReturn = Player.autoBuyPotion = Player.autoUseItems = Player.autoMerge = false;
        Player.pickYen = Player.pickPotions = Player.pickStones = false;
        Player.pickSpecial = Player.pickEventItems = Player.autoFight = Player.partyMode = false;
        // The one option that starts on; the leader tests show leader commands are ignored when it
        // is false.
        Player.followLeader = true;
        Player.potionId = Player.mergeLevel = Player.potionMinLevel = Player.stoneMinLevel = Player.equipMinLevel = 0;
        player = Player.getInstance();
        player.name = "me";
        // The party test sets this to 0 before calling waitForParty.
        player.waitTime = 100;
        player.level = 1;
        player.bag = new Unit[20];
        // The selected skill also sits at skills index 1, behind a null at index 0; one leader
        // test adds a second skill at index 2.
        skill = skill(1, 1);
        player.selectedSkill = skill;
        player.skills = new SkillInstance[] {null, skill};
        GameWorld.party = new Vector();
        GameWorld.groundItems = new Vector();
        GameWorld.monsters = new Vector();
        GameWorld.characters = new Vector();
        // Each level needs 1000 exp here, so exp 123 reports as 12.30% and exp 980 reaches the 98%
        // stop.
        GameWorld.expTable = new long[] {1000, 1000, 1000};
        GameSettings.mapId = 1;
        GameSettings.zone = 0;
        GameSettings.mapNames = new String[60];
        // The map-position report reads this table, so map 1 appears as "Map 1".
        for (int i = 0; i < 60; i++) GameSettings.mapNames[i] = "Map " + i;
        // All three lists start empty, so the loop reaches the field, town and special-map passes
        // only in tests that assign one.
        GameSettings.fieldMaps = GameSettings.townMaps = GameSettings.specialMaps = new int[0];
        // The "auto" command turns drawing off and banda5 on, and "p" turns banda5 off again, so
        // both start from known values.
        Cheat.drawEnabled = true;
        banda5.enabled = false;
        // Assertions search this shared record, so lines from an earlier test must not remain.
        PacketSender.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The bot thread sits in a private static field, so reflection is the only way to reach
        // it.
        Field field = BotController.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        // stop is repeated, with a 50 ms join each time, until the thread has ended, so no loop
        // from this test keeps running while the next setUp resets its state.
        while (thread != null && thread.isAlive()) {
            BotController.stop();
            thread.join(50);
        }
    }

    /**
     * The template id equals skillId, so a leader "att" command naming that id selects this skill.
     */
    private static SkillInstance skill(int skillId, int level) {
        SkillInstance s = new SkillInstance();
        s.skillId = skillId;
        s.level = level;
        s.template = new SkillDef();
        s.template.id = skillId;
        return s;
    }

    /**
     * index is the bag slot the item holds, and it appears in recorded calls such as useItem and
     * requestItemInfo.
     */
    private static Unit unit(int index, int templateId, int type, int level) {
        Unit u = new Unit();
        u.index = index;
        u.template = new Target();
        u.template.id = templateId;
        u.template.type = type;
        u.template.level = level;
        return u;
    }

    /**
     * The sell-filter tests vary only these two numbers to decide whether an item may be sold.
     */
    private static ItemSlot slot(int id, int kind) {
        ItemSlot s = new ItemSlot();
        s.option = new OptionDef();
        s.option.id = id;
        s.option.kind = kind;
        return s;
    }

    /**
     * A monster with hp 0 is never attacked in the loop test, even when it is the nearest of its
     * template.
     */
    private static void monster(int id, int templateId, int x, int hp) {
        Monster m = new Monster();
        m.id = id;
        m.templateId = templateId;
        m.x = x;
        m.hp = hp;
        GameWorld.monsters.addElement(m);
    }

    /**
     * Reuses unit() just to build the Target; the Mob is returned so tests can set questItem or
     * remove it from the ground later.
     */
    private static Mob ground(int id, int templateId, int type, int x) {
        Mob m = new Mob();
        m.id = id;
        m.item = unit(0, templateId, type, 0).template;
        m.x = x;
        GameWorld.groundItems.addElement(m);
        return m;
    }

    /**
     * The member's position is its character's x, which partyGathered compares with the player's
     * position.
     */
    private static PartyMember member(String name, int x) {
        PartyMember p = new PartyMember();
        p.name = name;
        p.character = new Player();
        p.character.x = x;
        GameWorld.party.addElement(p);
        return p;
    }

    // Waits up to 3 s for a recorded line, playing the server meanwhile.
    private static boolean await(String line) throws InterruptedException {
        // Checks before each round, so a line already recorded returns true at once; false after
        // 100 rounds makes the calling assertTrue fail.
        for (int i = 0; i < 100; i++) {
            if (has(line)) return true;
            serve(1);
        }
        return false;
    }

    // Ends the buy, merge, panel and response waits, 30 ms a round.
    private static void serve(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            BotController.notifyBuy();
            BotController.notifyCombine();
            BotController.notifyOpen();
            BotController.notifyResponse();
            Thread.sleep(30);
        }
    }

    /**
     * Every whispered reply in these tests goes to "boss" as a private chat line.
     */
    private static boolean sent(String text) {
        return has("PacketSender.sendPrivateChat boss " + text);
    }

    private static boolean has(String line) {
        return PacketSender.calls.contains(line);
    }

    private static BotTask task() {
        return BotController.currentTask;
    }

    /**
     * Unlike has, this matches part of any recorded line, so "attackMonster 1" is found without
     * giving the full call name.
     */
    private static boolean recorded(String part) {
        return PacketSender.calls.toString().contains(part);
    }

    private void startParty() {
        // The task is queued before the thread starts, so its first pass already has a task to
        // run.
        bot.queueParty();
        bot.start();
    }

    // Typed commands

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto() throws Exception {
        // Trace: "gm5" sets mapId 5, "u" then "d30" leave y at 180, and "a" stores that y as the
        // first path point.
        player.x = 100;
        player.y = 200;
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, GameSettings.mapId);
        assertTrue(bot.handleCommand("u"));
        assertTrue(bot.handleCommand("d30"));
        assertEquals(180, player.y);
        assertTrue(bot.handleCommand("a"));
        assertEquals(Integer.valueOf(180), BotController.pathY.elementAt(0));
        assertTrue(bot.handleCommand("da4"));
        assertTrue(Player.autoMerge);
        assertEquals(4, Player.mergeLevel);
        assertTrue(has("Player.saveSettings"));
        // Merge training is on from "da4", so "auto" queues a task on map 55, turns banda5 on and
        // drawing off, and builds a 34-point path.
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, task().mapId);
        assertTrue(BotController.autoRunning && banda5.enabled && !Cheat.drawEnabled);
        assertEquals(34, BotController.pathX.size());
        // "p" undoes all of it: clears the task, auto, merging, banda5 and the path; an unknown
        // word like "zz" returns false.
        assertTrue(bot.handleCommand("p"));
        assertNull(task());
        assertFalse(BotController.autoRunning || Player.autoMerge || banda5.enabled);
        assertEquals(0, BotController.pathX.size());
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception {
        // A space between the command and its number is rejected; "gm99" is accepted but leaves
        // the map at 1.
        assertFalse(bot.handleCommand("gm 12"));
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, GameSettings.mapId);
        assertFalse(bot.handleCommand("da1"));
        // With merge training not set up, "auto" only shows a message and queues nothing.
        assertTrue(bot.handleCommand("auto"));
        assertTrue(has("ChatLog.show Bạn chưa cài luyện đá"));
        assertNull(task());
        // "da" with no number turns merging on, and "nda" then starts auto on the current map with
        // stone picking on.
        assertTrue(bot.handleCommand("da"));
        assertTrue(Player.autoMerge);
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, task().mapId);
        assertTrue(BotController.auto && Player.pickStones && BotController.autoRunning);
        assertTrue(bot.handleCommand("auto"));
        assertTrue(has("ChatLog.show Bạn đang bật auto"));
        // With stone picking off, "p" is accepted but the task stays queued.
        Player.pickStones = false;
        assertTrue(bot.handleCommand("p"));
        assertNotNull(task());
    }

    // Whispered reports

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        // A task is needed for the yen report; its start time and start yen are the base for the
        // figures.
        bot.queueAttack(-1, 1);
        bot.handleWhisper("boss", "xemxu");
        // Nothing has been earned or has elapsed yet, so the hourly average is 0.
        assertTrue(sent("Trung bình 1h 0"));
        // Moving the start 1800 s back and adding 100 yen gives "Up 100 trong 30:00".
        task().startTime = System.currentTimeMillis() - 1800000L;
        player.yen = task().startYen + 100;
        player.exp = 123;
        player.x = 7;
        player.y = 8;
        // Mixed case is still read as the yen report, while "STOP" below is ignored and only
        // "stop" clears the task.
        bot.handleWhisper("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        // 100 yen in 1800 s: multiplied before it is divided
        assertTrue(sent("Trung bình 1h 200"));
        bot.handleWhisper("boss", "xemlv");
        // Level 1 with exp 123 out of 1000 is 12.3%, printed with two decimals.
        assertTrue(sent("LV: 1 + 12.30%"));
        bot.handleWhisper("boss", "mapup");
        // Position, map name from mapNames and zone come from player.x, player.y, mapId and zone.
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        bot.handleWhisper("boss", "STOP");
        assertNotNull(task());
        bot.handleWhisper("boss", "stop");
        assertNull(task());
        assertTrue(has("TaskManager.stopAll"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt() {
        GameWorld.expTable = new long[] {10000, 10000};
        player.expDebt = 5;
        bot.handleWhisper("boss", "xemlv");
        // With no exp and a debt of 5 against 10000, the percentage is -5/10000, printed as
        // -0.05%.
        assertTrue(sent("LV: 1 + -0.05%"));
        bot.handleWhisper("boss", "mapup");
        bot.handleWhisper("boss", "xemxu");
        // The exact count of eight fixes how many calls these three replies record together when
        // no task is queued.
        assertEquals(8, PacketSender.calls.size());
        assertTrue(has("Network.logChat boss me LV: 1 + -0.05%"));
    }

    // Leader commands

    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        BotController.leaderName = "boss";
        // "tsa map zone" pushes an attack task with target -1 and marks it as leader-controlled.
        bot.handleLeaderCommand("boss", "tsa 10 2");
        BotTask attack = task();
        assertEquals(-1, attack.target);
        assertEquals(10, attack.mapId);
        assertEquals(2, attack.zoneId);
        assertTrue(attack.leaderControlled);
        // "ts map zone target" takes a third number as the target.
        bot.handleLeaderCommand("boss", "ts 11 3 7");
        assertEquals(7, task().target);
        // "map" and "khu" change the map and zone of the task already on top rather than pushing a
        // new one.
        bot.handleLeaderCommand("boss", "map 12");
        bot.handleLeaderCommand("boss", "khu 4");
        assertEquals(12, task().mapId);
        assertEquals(4, task().zoneId);
        SkillInstance other = skill(5, 1);
        player.skills = new SkillInstance[] {null, skill, other};
        // "att" switches to a PartyTask, takes the player's skill whose template id is 5 as the
        // attack skill, and its second number becomes the zone.
        bot.handleLeaderCommand("boss", "att 5 1 9");
        assertTrue(task() instanceof PartyTask);
        assertSame(other, BotTask.skill);
        assertEquals(1, task().zoneId);
        // "waitGr" and "notifyGr" set and clear the shared group-waiting flag that holds every
        // PartyTask.
        bot.handleLeaderCommand("boss", "waitGr");
        assertTrue(PartyTask.groupWaiting);
        bot.handleLeaderCommand("boss", "notifyGr");
        assertFalse(PartyTask.groupWaiting);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        BotController.leaderName = "boss";
        // Ignored: a sender that is not the leader, a "tsa" with one number, and "map" when no
        // task is queued.
        bot.handleLeaderCommand("other", "tsa 10 2");
        bot.handleLeaderCommand("boss", "tsa 10");
        bot.handleLeaderCommand("boss", "map 12");
        assertNull(task());
        bot.queueBuff();
        // With the buff task on top, "map 12" leaves its mapId at 1.
        bot.handleLeaderCommand("boss", "map 12");
        assertEquals(1, task().mapId);
        Player.followLeader = false;
        // Ignored again when following is off, and when the player's own name is the leader's.
        bot.handleLeaderCommand("boss", "tsa 10 2");
        Player.followLeader = true;
        player.name = "boss";
        bot.handleLeaderCommand("boss", "tsa 10 2");
        assertSame(BotController.buffTask, task());
        // The primary skill already has the asked id: no skill change
        player.name = "me";
        SkillInstance other = skill(5, 1);
        BotTask.skill = other;
        // The player's skill with id 1 already has the asked id, so BotTask.skill stays unchanged.
        bot.handleLeaderCommand("boss", "att 1 0 9");
        assertSame(other, BotTask.skill);
    }

    // Task stack and the task's update

    @Test
    public void taskStackPushesPopsAndClears() {
        bot.queueAttack(-1, 3);
        BotTask attack = task();
        // A new task goes on top with next linking to the previous one, so popTask brings back the
        // attack task.
        bot.queueBuff();
        assertSame(attack, task().next);
        BotController.popTask();
        assertSame(attack, task());
        bot.queueParty();
        assertTrue(task() instanceof PartyTask);
        // queuePick's second argument is the map id, as with queueAttack.
        bot.queuePick(-1, 4);
        assertEquals(4, task().mapId);
        BotController.clearTask();
        assertNull(task());
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Trace: template 6 has a living monster at x 50 and a dead one at x 20; template 5 lies
        // outside the target. Monster 2 is the only valid pick.
        monster(1, 5, 300, 50);
        monster(2, 6, 50, 50);
        monster(3, 6, 20, 0);
        bot.queueAttack(6, 55);
        // The zone is set after queuing, and the loop must travel to map 55 before it changes to
        // zone 3.
        task().zoneId = 3;
        bot.start();
        assertTrue(await("PacketSender.attackMonster 2"));
        int travel = PacketSender.calls.indexOf("GameSettings.goToMap 55");
        assertTrue(travel >= 0 && travel < PacketSender.calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, GameSettings.zone);
        assertFalse(recorded("attackMonster 1") || recorded("attackMonster 3"));
    }

    @Test
    public void partyTaskHoldsWhileTheGroupWaits() throws Exception {
        monster(1, 5, 300, 50);
        PartyTask.groupWaiting = true;
        startParty();
        // 300 ms without an attack shows the party task holds while the flag is set; clearing it
        // lets the attack go out.
        Thread.sleep(300);
        assertFalse(recorded("attackMonster 1"));
        PartyTask.groupWaiting = false;
        assertTrue(await("PacketSender.attackMonster 1"));
    }

    // Bot thread and waits

    @Test
    public void pausedBotWaitsUntilResumed() throws Exception {
        monster(1, 5, 300, 50);
        player.paused = true;
        startParty();
        // The first attack still goes out while paused; the pause takes hold only after it, as the
        // quiet 300 ms below shows.
        assertTrue(await("PacketSender.attackMonster 1"));
        Thread.sleep(200);
        PacketSender.calls.clear();
        Thread.sleep(300);
        assertFalse(recorded("attackMonster 1"));
        player.paused = false;
        // Clearing the flag alone does not restart the loop; resume must also be called.
        BotController.resume();
        assertTrue(await("PacketSender.attackMonster 1"));
    }

    @Test
    public void notifyEndsAWaitEarly() throws Exception {
        // waitSkill blocks its own thread; notifySkill after 100 ms must end it well before 1.5 s
        // and leave skillPending false.
        Thread waiter = new Thread(BotController::waitSkill);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        BotController.notifySkill();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(BotController.skillPending);
    }

    // Skill points

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        SkillDef def = skill.template;
        def.maxLevel = 4;
        def.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++) {
            def.levels[i] = new SkillLevel();
            // Levels 0 to 3 need player level 1 and level 4 needs 9, so a level-1 player may raise
            // the skill only to 3.
            def.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        Player.autoSkillPoints = true;
        startParty();
        // Trace: skill id 1 at level 1 may reach level 3, so 2 of the 5 points are spent in one
        // call.
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        // A reply without a level change: no onSkillUp, and the points are sent again
        Thread.sleep(50);
        PacketSender.calls.clear();
        // The reply left the skill at level 1, so the same request is sent again and onSkillUp is
        // not recorded.
        BotController.notifySkillUp();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        assertFalse(recorded("TaskManager.onSkillUp"));
        Thread.sleep(50);
        player.skillPoints = 0;
        skill.level = 3;
        // Level 3 and no points left now make the reply count as a level change, and onSkillUp is
        // recorded.
        BotController.notifySkillUp();
        assertTrue(await("TaskManager.onSkillUp"));
    }

    // Potential points

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        player.potentialPoints = 150;
        Player.autoPotential = true;
        player.selectedSkill = null;
        startParty();
        // Trace: the 150 points split at a hundred give 60 to stat 0 and 40 to stat 2.
        assertTrue(await("PacketSender.addPotential 0 60"));
        assertTrue(has("PacketSender.addPotential 2 40"));
        Thread.sleep(50);
        player.potentialPoints = 30;
        // With intelligence set, the 30 remaining points go to stat 3 in one call.
        player.intelligence = true;
        // A skill selected after a task began without one still lets the pass spend the points.
        player.selectedSkill = skill;
        BotController.notifyEnergy();
        assertTrue(await("PacketSender.addPotential 3 30"));
    }

    // Field map and bought items

    @Test
    public void fieldMapIsLeftWhenNoPotionIsLeft() throws Exception {
        // The player is on field map 1 with potion id 30 wanted and an empty bag, so the loop
        // resets the battle and returns to map 0.
        GameSettings.fieldMaps = new int[] {1};
        Player.autoReturn = Player.autoBuyPotion = true;
        Player.potionId = 30;
        startParty();
        assertTrue(await("Battle.reset"));
        assertTrue(has("GameSettings.returnTo 0"));
    }

    @Test
    public void potionsAreBoughtOnTownMaps() throws Exception {
        GameSettings.townMaps = new int[] {138};
        GameSettings.mapId = 138;
        Player.autoBuyPotion = true;
        Player.potionId = 50;
        // Potion id 50 at rank 4 buys from shop 9 the items recorded below: item 7 twice and item
        // 6 once.
        player.rank = 4;
        startParty();
        assertTrue(await("PacketSender.buyItem 9 7 2"));
        assertTrue(await("PacketSender.buyItem 9 6 1"));
        Effect effect = new Effect();
        effect.template = new EffectDef();
        // Adding an effect and switching to potion id 30 changes the purchase to item 3.
        player.effects.addElement(effect);
        Player.potionId = 30;
        assertTrue(await("PacketSender.buyItem 9 3 1"));
        // Once the bag holds a type-18 level-30 item with id 30 and an item with id 35, ten served
        // rounds record no further purchase.
        player.bag[0] = unit(0, 30, 18, 30);
        player.bag[1] = unit(1, 35, 0, 0);
        serve(5);
        PacketSender.calls.clear();
        serve(10);
        assertFalse(recorded("buyItem"));
    }

    // Selling

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
        GameSettings.townMaps = new int[] {1};
        Player.autoUseItems = true;
        // Three slots with one item; the equipment passes the filter, so it is used from slot 1
        // and becomes the selected item.
        player.bag = new Unit[3];
        Unit sold = unit(1, 40, 1, 0);
        sold.infoTime = 1;
        sold.options = new Vector();
        sold.options.addElement(slot(3, 3));
        player.bag[1] = sold;
        startParty();
        assertTrue(await("PacketSender.useItem 1 1"));
        assertSame(sold, GameWorld.getInstance().selectedItem);
    }

    @Test
    public void sellFilterRules() {
        // Trace: null, a locked item and type 12 are refused; type 30 passes only at upgrade level
        // 0.
        assertFalse(BotController.canAutoUse(null));
        Unit u = unit(0, 40, 1, 0);
        u.infoTime = 1;
        u.options = new Vector();
        u.lockTime = 1;
        assertFalse(BotController.canAutoUse(u));
        u.lockTime = 0;
        u.template.type = 12;
        assertFalse(BotController.canAutoUse(u));
        u.template.type = 30;
        assertTrue(BotController.canAutoUse(u));
        u.upgradeLevel = 1;
        assertFalse(BotController.canAutoUse(u));
        // Type 1 passes at upgrade level 5; with options it passes for ids 0 and 1 but fails once
        // id 8 is present.
        u.template.type = 1;
        u.upgradeLevel = 5;
        assertTrue(BotController.canAutoUse(u));
        u.upgradeLevel = 0;
        u.options.addElement(slot(0, 2));
        u.options.addElement(slot(1, 2));
        assertTrue(BotController.canAutoUse(u));
        u.options.addElement(slot(8, 2));
        assertFalse(BotController.canAutoUse(u));
        u.options.addElement(slot(85, 3));
        u.upgradeLevel = 5;
        assertFalse(BotController.canAutoUse(u));
        // Type 8 with option ids 6 and 7 passes; adding option id 16 makes it fail.
        u.options = new Vector();
        u.options.addElement(slot(6, 2));
        u.options.addElement(slot(7, 2));
        u.upgradeLevel = 0;
        u.template.type = 8;
        assertTrue(BotController.canAutoUse(u));
        u.options.addElement(slot(16, 2));
        assertFalse(BotController.canAutoUse(u));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        // infoTime stays 0, so details are requested first using the item's kind and index, and
        // the call waits for notifyResponse before refusing the item.
        Unit u = unit(4, 40, 1, 0);
        u.kind = 2;
        Thread server = new Thread(() -> {
            // Plays the server's reply after 100 ms so the wait inside canAutoUse ends.
            BotController.sleepQuietly(100L);
            BotController.notifyResponse();
        });
        server.start();
        assertFalse(BotController.canAutoUse(u));
        server.join();
        assertTrue(has("PacketSender.requestItemInfo 2 4"));
    }

    // Stone training

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        GameSettings.townMaps = GameSettings.specialMaps = new int[] {1};
        Player.autoMerge = true;
        // Four stones at slots 0 to 3 merge at level 3 for a cost of 10 each, which 100 yen
        // covers.
        Player.mergeLevel = 3;
        GameWorld.mergeCost = new long[] {10, 10};
        player.yen = 100;
        player.rank = 10;
        player.store = new Unit[2];
        player.bag = new Unit[9];
        for (int i = 0; i < 4; i++) player.bag[i] = unit(i, 0, 0, 0);
        player.bag[4] = unit(4, 37, 0, 0);
        player.bag[5] = unit(5, 2, 0, 0);
        startParty();
        assertTrue(await("Battle.resume"));
        // The order must hold: apply, open panel, merge the four stones, open box slot 4, sell
        // slot 5, refresh the bag.
        String[] steps = {"PacketSender.applyItem 4 5", "GameWorld.openPanel 6 1 1",
                "PacketSender.mergeItems 0,1,2,3", "PacketSender.openBox 4", "PacketSender.sellItem 5",
                "PacketSender.refreshBag"};
        int last = -1;
        for (int i = 0; i < steps.length; i++) {
            int at = PacketSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // After the merge the result stays in slot 0 and slot 1 is empty.
        assertNotNull(player.bag[0]);
        assertNull(player.bag[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        GameSettings.townMaps = new int[] {1};
        Player.autoMerge = true;
        Player.mergeLevel = 3;
        // A merge costs 1000, more than the player's yen, so nothing is merged, opened or applied
        // before the battle resumes.
        GameWorld.mergeCost = new long[] {1000, 1000};
        player.rank = 10;
        player.box = new Object();
        player.bag = new Unit[9];
        for (int i = 0; i < 4; i++) player.bag[i] = unit(i, 0, 0, 0);
        startParty();
        assertTrue(await("Battle.resume"));
        assertFalse(recorded("mergeItems") || recorded("openBox") || recorded("applyItem"));
    }

    // Picking up

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        BotController.autoRunning = true;
        // Only id 50 is wanted; slot 3 lies closest at x 10 but has id 51, so item 2 at x 40 is
        // the nearest match.
        BotController.addPickItemId((short) 50);
        ground(1, 50, 0, 90);
        ground(2, 50, 0, 40);
        ground(3, 51, 0, 10);
        ground(4, 50, 0, 150);
        bot.start();
        assertTrue(await("PacketSender.pickItem 2"));
        assertFalse(recorded("pickItem 3"));
    }

    @Test
    public void fullBagPicksUpOnlyHeldQuestItemsOrType19() throws Exception {
        BotController.autoRunning = true;
        // Trace: the type-19 item is picked first, then the quest item whose id 60 matches the
        // bag's item; quest item 61 matches nothing held and is never picked.
        Player.pickYen = Player.pickPotions = true;
        player.bag = new Unit[2];
        player.bag[0] = unit(0, 60, 16, 0);
        ground(1, 61, 16, 0).item.questItem = true;
        Mob yen = ground(2, 62, 19, 10);
        ground(3, 60, 16, 20).item.questItem = true;
        bot.start();
        assertTrue(await("PacketSender.pickItem 2"));
        // Removing the picked item stands in for the pickup completing, so the next target can be
        // chosen.
        GameWorld.groundItems.removeElement(yen);
        assertTrue(await("PacketSender.pickItem 3"));
        assertFalse(has("PacketSender.pickItem 1"));
    }

    // Full experience

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        BotController.stopAtLevelUp = true;
        // 970 of 1000 is 97%, below the stop; at 980 the bot stops every task and the stack
        // empties.
        player.exp = 970;
        startParty();
        Thread.sleep(250);
        assertNotNull(task());
        player.exp = 980;
        assertTrue(await("TaskManager.stopAll"));
        assertNull(task());
    }

    // Party checks

    @Test
    public void partyGatheredNeedsEveryAllyNear() {
        // With no party listed, the check fails.
        assertFalse(BotController.partyGathered());
        BotController.partyNames.addElement("a");
        BotController.partyNames.addElement("b");
        member("me", 0);
        member("a", 50);
        // Every listed ally must be present: "b" is missing at first, and at x 100 it is still too
        // far, while 99 passes.
        assertFalse(BotController.partyGathered());
        PartyMember b = member("b", 100);
        assertFalse(BotController.partyGathered());
        b.character.x = 99;
        assertTrue(BotController.partyGathered());
        // A member without a character also fails the check.
        b.character = null;
        assertFalse(BotController.partyGathered());
        BotController.leaderName = "boss";
        // With waitTime 0 this call returns instead of waiting.
        player.waitTime = 0;
        BotController.waitForParty();
    }

    @Test
    public void partyMembershipSkipsTheHead() {
        // Trace: the first member is skipped, so "a" as the only entry counts as absent, while "c"
        // further down is found.
        assertFalse(BotController.notInParty("a"));
        member("a", 0);
        assertTrue(BotController.notInParty("a"));
        member("b", 0);
        member("c", 0);
        assertFalse(BotController.notInParty("c"));
        assertTrue(BotController.notInParty("d"));
        assertTrue(BotController.notInParty("a"));
        // With seven members listed, even the absent "d" gives false.
        for (int i = 0; i < 4; i++) member("x", 0);
        assertFalse(BotController.notInParty("d"));
    }

    @Test
    public void leaderDependsOnRole() {
        BotController.partyNames.addElement("ally");
        // When the player leads ("me" in the party), a listed ally counts as a leader command
        // source but a stranger does not.
        assertFalse(BotController.isLeader("ally"));
        BotController.leaderName = "me";
        member("me", 0);
        assertTrue(BotController.isLeader("ally"));
        assertFalse(BotController.isLeader("stranger"));
        // When "boss" leads, it counts only after joining the party, and allies are then refused
        // even though they are still party members.
        BotController.leaderName = "boss";
        assertFalse(BotController.isLeader("boss"));
        member("boss", 0);
        assertTrue(BotController.isLeader("boss"));
        assertFalse(BotController.isLeader("ally"));
        assertTrue(BotController.isPartyMember("ally"));
    }

    // Values text

    @Test
    public void valuesRoundTripThroughText() {
        assertEquals("", BotController.formatValues());
        // Trace: the double space and "x" each become -1, so "1  x 3" parses to four values.
        BotController.parseValues("1  x 3");
        assertArrayEquals(new int[] {1, -1, -1, 3}, BotController.values);
        assertEquals("1 -1 -1 3", BotController.formatValues());
        // An empty string still yields one value, -1.
        BotController.parseValues("");
        assertArrayEquals(new int[] {-1}, BotController.values);
    }

    // Kept item ids

    @Test
    public void keptIdsAreAddedRemovedAndCompacted() {
        BotController.addPickItemId((short) 5);
        BotController.addPickItemId((short) 5);
        BotController.addPickItemId((short) 7);
        // After removal slot 0 holds -1, and compacting moves 7 to the front.
        BotController.removePickItemId((short) 5);
        assertEquals(-1, BotController.pickItemIds[0]);
        BotController.compactPickItemIds();
        assertEquals(7, BotController.pickItemIds[0]);
        assertEquals(-1, BotController.pickItemIds[1]);
        // 31 ids exceed the 30 slots, so the array grows to 40 with 129 at index 30 and -1 after
        // it.
        for (int i = 0; i < 30; i++) BotController.addPickItemId((short) (100 + i));
        assertEquals(40, BotController.pickItemIds.length);
        assertEquals(129, BotController.pickItemIds[30]);
        assertEquals(-1, BotController.pickItemIds[31]);
    }

    @Test
    public void targetFilters() {
        // Type 26 is a stone at level 3; with stone picking on, a minimum stone level of 11
        // refuses it while 10 accepts it.
        Target t = unit(0, 9, 26, 3).template;
        assertFalse(BotController.isTargetable(t));
        Player.pickStones = true;
        Player.stoneMinLevel = 11;
        assertFalse(BotController.isTargetable(t));
        Player.stoneMinLevel = 10;
        assertTrue(BotController.isTargetable(t));
        // Type 17 follows the potion minimum: level 3 fails against 4, level 4 passes.
        t.type = 17;
        Player.pickPotions = true;
        Player.potionMinLevel = 4;
        assertFalse(BotController.isTargetable(t));
        t.level = 4;
        assertTrue(BotController.isTargetable(t));
        // Type 2 passes once items are used automatically; an event item needs its own option, and
        // a special type-30 item needs pickSpecial.
        t.type = 2;
        Player.autoUseItems = true;
        assertTrue(BotController.isTargetable(t));
        t.type = 27;
        t.name = "Vật phẩm Sự kiện 1";
        assertFalse(BotController.isTargetable(t));
        Player.pickEventItems = true;
        assertTrue(BotController.isTargetable(t));
        t.type = 30;
        t.special = true;
        Player.pickSpecial = true;
        assertTrue(BotController.isTargetable(t));
    }

    // Moving away from the NPC

    @Test
    public void movesAwayFromCharacter13OrGoesDown() {
        // Trace: character 13 is directly above the player, so the player moves right by 200 to x
        // 350 and the NPC menu opens.
        player.x = 150;
        player.y = 100;
        Player npc = new Player();
        npc.id = 13;
        npc.x = 150;
        npc.y = 50;
        GameWorld.characters.addElement(npc);
        BotController.moveAwayFromNpc();
        assertEquals(350, player.x);
        assertTrue(has("PacketSender.openNpcMenu"));
        // With the NPC at x 500 the player ends at x 300 instead.
        npc.x = 500;
        BotController.moveAwayFromNpc();
        assertEquals(300, player.x);
        // With the NPC far below, the menu opens and nothing else happens.
        npc.y = 400;
        PacketSender.calls.clear();
        BotController.moveAwayFromNpc();
        assertEquals("[PacketSender.openNpcMenu]", PacketSender.calls.toString());
        // Holding item id 35, the player drops to safeY instead.
        player.bag[0] = unit(0, 35, 0, 0);
        GameSettings.safeY = 900;
        BotController.moveAwayFromNpc();
        assertEquals(900, player.y);
    }

    // Duration format

    @Test
    public void durationIsFormattedByItsLargestUnit() {
        // Under an hour the format is mm:ss; from an hour it is hours and minutes, and from a day
        // it is days and hours, with lower units dropped.
        assertEquals("00:59", BotController.formatDuration(59));
        assertEquals("01:00", BotController.formatDuration(60));
        assertEquals("59:59", BotController.formatDuration(3599));
        assertEquals("1h0'", BotController.formatDuration(3600));
        assertEquals("1h1'", BotController.formatDuration(3665));
        assertEquals("1d0h", BotController.formatDuration(86400));
        assertEquals("1d1h", BotController.formatDuration(90061));
    }

    // Defaults and clears

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults() {
        // clears nulls the shared objects and zeroes the limits, and cinitclone must restore them.
        BotController.clears();
        assertNull(BotController.instance);
        assertNull(BotController.pickItemIds);
        assertNull(BotController.partyNames);
        assertNull(BotController.dichvu);
        assertEquals(0, BotController.percentLimit);
        BotController.cinitclone();
        assertNotNull(BotController.instance);
        assertNotNull(BotController.dichvu);
        // The default pick list has 30 slots, all -1, which is why adding a 31st id grows it.
        assertEquals(30, BotController.pickItemIds.length);
        assertEquals(-1, BotController.pickItemIds[29]);
        assertEquals(0, BotController.values.length);
        assertEquals(40, BotController.percentLimit);
        assertEquals(100, BotController.secondLimit);
        assertEquals(-1, BotController.autoRange);
        assertEquals(0, BotController.pathX.size());
    }
}
