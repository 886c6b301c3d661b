/*
 * Tests the bot's command parsing, task stack, background loop and item filters by checking the
 * fake game calls it records. BotRunner, Player, GameState, MapData and the other collaborators
 * keep their state in static fields, so setUp rebuilds a known world before each test and tearDown
 * stops any bot thread a test started. Loop tests start the bot thread, then poll the recorded
 * PacketSender.calls list with await, which also plays the server by firing the notify methods
 * that end the bot's waits. The sell and pickup filters, text formatting and party checks are
 * called directly and checked by what they return.
 */
package bot;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BotRunnerTest {
    private Player player;
    private SkillEntry skill;

    @Before
    public void setUp() {
        // cinitclone rebuilds the runner's default statics: a fresh instance, a 30-slot pickup id
        // array filled with -1, autoRange 40, autoMinLevel -1 and an empty route, as the last test
        // checks. It must run before the fields below are reset so that no earlier test's values
        // carry over.
        BotRunner.cinitclone();
        BotRunner.task = null;
        Task.currentSkill = null;
        SkillTask.waitingGroup = false;
        Player.instance = null;
        // Every feature flag starts off, so a test turns on only the behaviour it checks;
        // obeyLeader is the only one that starts on, and the leader command tests rely on it.
        Player.anyZone = Player.followLeader = Player.autoSkill = Player.autoPotential = false;
        Player.buyReturn = Player.autoBuy = Player.autoUpgrade = Player.refineStones = false;
        Player.pickPotions = Player.pickJewelry = Player.pickStones = Player.pickRare = false;
        Player.pickEventItems = Player.autoCollect = Player.useWaypoints = false;
        Player.obeyLeader = true;
        Player.buyLevel = Player.stoneLevel = Player.jewelryMinLevel = 0;
        Player.stoneMinLevel = Player.upgradeMinLevel = 0;
        // Player.instance was nulled above, so getInstance yields a fresh player; with hp 100 and
        // level 1 it is alive and reads the first row of expTable.
        player = Player.getInstance();
        player.name = "me";
        player.hp = 100;
        player.level = 1;
        player.bag = new Monster[20];
        // The active skill is also the entry at index 1 of skills, with index 0 left empty.
        skill = skill(1, 1);
        player.activeSkill = skill;
        player.skills = new SkillEntry[]{null, skill};
        GameState.party = new Vector();
        GameState.groundItems = new Vector();
        GameState.mobs = new Vector();
        GameState.characters = new Vector();
        // With 1000 exp per level, exp values map straight to percentages: 123 gives 12.30% and
        // 980 gives 98%.
        GameState.expTable = new long[]{1000, 1000, 1000};
        MapData.mapId = 1;
        MapData.zoneId = 0;
        // Sixty names make map ids 0 to 59 printable, so the position report for map 1 reads "Map
        // 1"; gm99 asks for a map beyond this table.
        MapData.mapNames = new String[60];
        for (int i = 0; i < 60; ++i) {
            MapData.mapNames[i] = "Map " + i;
        }
        // Empty town, refine and shop lists keep the loop from buying, refining or leaving town
        // unless a test fills them in.
        MapData.townMaps = MapData.refineMaps = MapData.shopMaps = new int[0];
        Settings.enabled = true;
        banda5.a = false;
        // The recorded call list is shared by every test, so it is cleared here; the assertions
        // compare exact strings taken from it.
        PacketSender.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The bot thread is held in a private static field, which is read by reflection only so it
        // can be stopped.
        Field field = BotRunner.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        // stop is repeated with short joins until the thread has ended, so no loop keeps writing
        // to the shared static state while the next setUp resets it. A null field means no thread
        // was started.
        while (thread != null && thread.isAlive()) {
            BotRunner.stop();
            thread.join(50);
        }
    }

    /**
     * Builds a skill entry whose group goes into both mapId and the template id; level is the
     * entry's current skill level.
     */
    private static SkillEntry skill(int group, int level) {
        SkillEntry entry = new SkillEntry();
        entry.mapId = group;
        entry.level = level;
        entry.template = new SkillData();
        entry.template.id = group;
        return entry;
    }

    /**
     * Builds a bag item at the given bag index; tests also take just its template to describe
     * ground objects and pickup candidates.
     */
    private static Monster item(int index, int id, int type, int level) {
        Monster item = new Monster();
        item.index = index;
        item.template = new Item();
        item.template.id = (short) id;
        item.template.type = type;
        item.template.level = level;
        return item;
    }

    /**
     * Builds one item option; the sell filter tests combine option ids and types to decide whether
     * an item is sent.
     */
    private static MonsterEffect effect(int id, int type) {
        MonsterEffect effect = new MonsterEffect();
        effect.template = new EffectTemplate();
        effect.template.id = id;
        effect.template.type = type;
        return effect;
    }

    /**
     * Adds a mob to the shared mob list; the loop test uses the template id to choose which mobs
     * count, and hp 0 for a dead one.
     */
    private static void mob(int id, int templateId, int x, int hp) {
        Mob mob = new Mob();
        mob.id = id;
        mob.templateId = templateId;
        mob.x = x;
        mob.hp = hp;
        GameState.mobs.addElement(mob);
    }

    /**
     * Adds a party member whose character stands at the given x, so the party checks can measure
     * distance and look up membership by name.
     */
    private static PartyMember member(String name, int x) {
        PartyMember member = new PartyMember();
        member.name = name;
        member.character = new Player();
        member.character.x = x;
        GameState.party.addElement(member);
        return member;
    }

    /**
     * Puts an object on the ground at x; the pickup tests rely on the bot choosing the nearest
     * wanted one.
     */
    private static void ground(int id, Item item, int x) {
        MonsterCandidate candidate = new MonsterCandidate();
        candidate.id = id;
        candidate.item = item;
        candidate.x = x;
        GameState.groundItems.addElement(candidate);
    }

    // Waits up to 3 s for a recorded line, answering the bot's item and menu waits meanwhile
    private static boolean await(String line) throws InterruptedException {
        // 100 rounds of serve(1) at 30 ms each give the roughly 3 s limit; the check runs before
        // each round, so a line that is already recorded returns at once.
        for (int i = 0; i < 100; ++i) {
            if (PacketSender.calls.contains(line)) {
                return true;
            }
            serve(1);
        }
        return false;
    }

    // Plays the server for 30 ms a round: ends the purchase, merge, menu and item waits
    private static void serve(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; ++i) {
            // All four notifications fire each round whether or not the bot is waiting, so one
            // helper serves every flow.
            BotRunner.notifyPurchase();
            BotRunner.notifyMerged();
            BotRunner.notifyStoneMenu();
            BotRunner.notifyItemInfo();
            Thread.sleep(30);
        }
    }

    /**
     * Whispered reports are recorded as chat to boss, the sender these tests use.
     */
    private static boolean sent(String text) {
        return PacketSender.calls.contains("PacketSender.sendChat boss " + text);
    }

    /**
     * Matches a substring of the whole list's text, so a part such as "buyItem" matches any
     * recorded call that contains it.
     */
    private static boolean called(String part) {
        return PacketSender.calls.toString().contains(part);
    }

    private static Task task() {
        return BotRunner.task;
    }

    /**
     * Wraps shouldUpgrade, the filter the bag-selling tests check.
     */
    private static boolean sells(Monster item) {
        return BotRunner.shouldUpgrade(item);
    }

    private static boolean keeps(Item item) {
        return BotRunner.shouldPickUp(item);
    }

    /**
     * Pushes a SkillTask before starting the thread, so the loop has a task from the start.
     */
    private static void startRested() {
        BotRunner.instance.enqueueSkill();
        BotRunner.instance.start();
    }

    // Typed commands

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto() throws Exception {
        BotRunner bot = BotRunner.instance;
        player.x = 100;
        player.y = 200;
        // gm followed by digits sets MapData.mapId at once.
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, MapData.mapId);
        assertTrue(bot.handleCommand("u"));
        assertTrue(bot.handleCommand("d30"));
        // Starting from y 200, u and then d30 leave y at 180.
        assertEquals(180, player.y);
        assertTrue(bot.handleCommand("a"));
        // a records the current y, 180, as the first route point.
        assertEquals(Integer.valueOf(180), BotRunner.routeY.elementAt(0));
        // da4 turns stone refining on at level 4 and saves the settings.
        assertTrue(bot.handleCommand("da4"));
        assertTrue(Player.refineStones);
        assertEquals(4, Player.stoneLevel);
        assertTrue(called("Player.saveSettings"));
        // With refining on, auto pushes a task for map 55, sets autoEnabled and banda5.a, clears
        // Settings.enabled and fills 34 route points.
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, task().mapId);
        assertTrue(BotRunner.autoEnabled && banda5.a && !Settings.enabled);
        assertEquals(34, BotRunner.routeX.size());
        // p undoes all of it: the task is gone, the flags are off and the route is empty.
        assertTrue(bot.handleCommand("p"));
        assertNull(task());
        assertFalse(BotRunner.autoEnabled || Player.refineStones || banda5.a);
        assertEquals(0, BotRunner.routeX.size());
        // An unknown command returns false.
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception {
        BotRunner bot = BotRunner.instance;
        // A space between gm and the number is not accepted.
        assertFalse(bot.handleCommand("gm 12"));
        // gm99 is accepted as a command but leaves mapId at 1.
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, MapData.mapId);
        // da1 is refused, while da alone enables refining.
        assertFalse(bot.handleCommand("da1"));
        // auto without refining set only shows a notice and pushes no task.
        assertTrue(bot.handleCommand("auto"));
        assertTrue(called("Notifier.show Bạn chưa cài luyện đá"));
        assertNull(task());
        assertTrue(bot.handleCommand("da"));
        assertTrue(Player.refineStones);
        // nda pushes a task for the current map, 1, and turns on auto, stone pickup and
        // autoEnabled.
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, task().mapId);
        assertTrue(BotRunner.auto && Player.pickStones && BotRunner.autoEnabled);
        // A second auto while running shows a different notice.
        assertTrue(bot.handleCommand("auto"));
        assertTrue(called("Notifier.show Bạn đang bật auto"));
        Player.pickStones = false;
        // With pickStones turned off by hand, p leaves the task in place.
        assertTrue(bot.handleCommand("p"));
        assertNotNull(task());
    }

    // Whispered reports

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        BotRunner bot = BotRunner.instance;
        // enqueueMove(-1, 1) gives a task whose startTime and startYen feed the money report.
        bot.enqueueMove(-1, 1);
        // Moving the start back by 1,800,000 ms makes 30 minutes elapsed.
        task().startTime = System.currentTimeMillis() - 1800000L;
        player.yen = task().startYen + 100;
        player.exp = 123;
        player.totalExp = 500;
        player.x = 7;
        player.y = 8;
        // XemXu in mixed case is accepted; 100 yen in 30:00 is reported with an hourly average of
        // 100 × 60 / 30 = 200.
        bot.handleChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        // exp 123 of 1000 at level 1 gives 12.30%.
        bot.handleChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + 12.30%"));
        // The position report joins x-y, the name from mapNames and the zone.
        bot.handleChatCommand("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        // STOP in capitals is not taken as stop; lowercase stop clears the task and calls
        // stopAuto.
        bot.handleChatCommand("boss", "STOP");
        assertNotNull(task());
        bot.handleChatCommand("boss", "stop");
        assertNull(task());
        assertTrue(called("UiSender.stopAuto"));
    }

    @Test
    public void whisperedReportsWithoutTimeATaskOrWithDebt() {
        BotRunner bot = BotRunner.instance;
        // A fresh rest task has no elapsed time, so the hourly average is 0.
        bot.enqueueRest();
        bot.handleChatCommand("boss", "xemxu");
        assertTrue(sent("Trung bình 1h 0"));
        BotRunner.task = null;
        PacketSender.calls.clear();
        GameState.expTable = new long[]{10000, 10000};
        // expDebt 5 against a level cost of 10000 shows as -5 / 10000 = -0.05%.
        player.expDebt = 5;
        bot.handleChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        // With no task, mapup and xemxu are still answered; the 8 recorded calls across these
        // reports include ChatSender entries such as the one checked next.
        bot.handleChatCommand("boss", "mapup");
        bot.handleChatCommand("boss", "xemxu");
        assertEquals(8, PacketSender.calls.size());
        assertTrue(called("ChatSender.addMessage boss me LV: 1 + -0.05%"));
    }

    // Leader commands

    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        BotRunner bot = BotRunner.instance;
        // Only whispers from leaderName are obeyed.
        BotRunner.leaderName = "boss";
        // tsa takes a map and a zone and pushes a leader-controlled attack task with target -1; ts
        // adds a target id as its third value.
        bot.handleTeamCommand("boss", "tsa 10 2");
        Task attack = task();
        assertEquals(-1, attack.targetId);
        assertEquals(10, attack.mapId);
        assertEquals(2, attack.zoneId);
        assertTrue(attack.leaderControlled);
        bot.handleTeamCommand("boss", "ts 11 3 7");
        assertEquals(7, task().targetId);
        // After map 12 and khu 4, the top task has map 12 and zone 4.
        bot.handleTeamCommand("boss", "map 12");
        bot.handleTeamCommand("boss", "khu 4");
        assertEquals(12, task().mapId);
        assertEquals(4, task().zoneId);
        // att with group 5 finds the matching entry in skills, makes it the current skill and
        // pushes a SkillTask whose zone is 1.
        SkillEntry other = skill(5, 1);
        player.skills = new SkillEntry[]{null, skill, other};
        bot.handleTeamCommand("boss", "att 5 1 9");
        assertTrue(task() instanceof SkillTask);
        assertSame(other, Task.currentSkill);
        assertEquals(1, task().zoneId);
        // waitGr and notifyGr set and clear the static SkillTask.waitingGroup flag.
        bot.handleTeamCommand("boss", "waitGr");
        assertTrue(SkillTask.waitingGroup);
        bot.handleTeamCommand("boss", "notifyGr");
        assertFalse(SkillTask.waitingGroup);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        BotRunner bot = BotRunner.instance;
        BotRunner.leaderName = "boss";
        // A whisper from another sender, tsa 10 without a zone, and map with nothing on the stack
        // all leave no task.
        bot.handleTeamCommand("other", "tsa 10 2");
        bot.handleTeamCommand("boss", "tsa 10");
        bot.handleTeamCommand("boss", "map 12");
        assertNull(task());
        bot.enqueueRest();
        // map does not change the map of a rest task.
        bot.handleTeamCommand("boss", "map 12");
        assertEquals(1, task().mapId);
        // With obeyLeader false the leader is ignored; the flag is restored at once so the next
        // case checks only the self-leader rule.
        Player.obeyLeader = false;
        bot.handleTeamCommand("boss", "tsa 10 2");
        Player.obeyLeader = true;
        // When the player is the named leader, its own leader commands are ignored and restTask
        // stays on top.
        player.name = "boss";
        bot.handleTeamCommand("boss", "tsa 10 2");
        assertSame(BotRunner.restTask, task());
        // The skill of slot 1 already in the group: no skill change
        player.name = "me";
        SkillEntry other = skill(5, 1);
        Task.currentSkill = other;
        bot.handleTeamCommand("boss", "att 1 0 9");
        assertSame(other, Task.currentSkill);
    }

    // Task stack and the task's step

    @Test
    public void taskStackPushesPopsAndClears() {
        BotRunner bot = BotRunner.instance;
        // Each enqueue pushes onto the stack, and the earlier top becomes the new task's next.
        bot.enqueueMove(-1, 3);
        Task attack = task();
        bot.enqueueRest();
        assertSame(attack, task().next);
        // popTask brings back the previous top.
        BotRunner.popTask();
        assertSame(attack, task());
        bot.enqueueSkill();
        assertTrue(task() instanceof SkillTask);
        // enqueueMoveAlt also pushes, with the map id as its second value.
        bot.enqueueMoveAlt(-1, 4);
        assertEquals(4, task().mapId);
        // clearTasks empties the stack.
        BotRunner.clearTasks();
        assertNull(task());
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Mob 2 is the nearest living mob of template 6; mob 3 is nearer but has 0 hp, and mob 1
        // has another template.
        mob(1, 5, 300, 50);
        mob(2, 6, 50, 50);
        mob(3, 6, 20, 0);
        // The target is template 6 on map 55; zone 3 is set on the task before the thread starts.
        BotRunner.instance.enqueueMove(6, 55);
        task().zoneId = 3;
        BotRunner.instance.start();
        assertTrue(await("PacketSender.attack 2"));
        // Travel to map 55 must be recorded before the zone change; a missing travel gives -1,
        // which fails the first check.
        int travel = PacketSender.calls.indexOf("MapData.gotoMap 55");
        assertTrue(travel >= 0 && travel < PacketSender.calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, MapData.zoneId);
        assertFalse(called("attack 1") || called("attack 3"));
    }

    @Test
    public void skillTaskHoldsWhileTheGroupWaits() throws Exception {
        mob(1, 5, 300, 50);
        // With waitingGroup set, the skill task attacks nothing for 300 ms; clearing the flag lets
        // the same running loop attack.
        SkillTask.waitingGroup = true;
        startRested();
        Thread.sleep(300);
        assertFalse(called("attack 1"));
        SkillTask.waitingGroup = false;
        assertTrue(await("PacketSender.attack 1"));
    }

    // Bot thread and waits

    @Test
    public void suspendedBotWaitsUntilNotified() throws Exception {
        mob(1, 5, 300, 50);
        // A suspended player still gets one attack, then the loop stays quiet until suspended is
        // cleared and notifyResume wakes it.
        player.suspended = true;
        startRested();
        assertTrue(await("PacketSender.attack 1"));
        Thread.sleep(200);
        PacketSender.calls.clear();
        Thread.sleep(300);
        assertFalse(called("attack 1"));
        player.suspended = false;
        BotRunner.notifyResume();
        assertTrue(await("PacketSender.attack 1"));
    }

    @Test
    public void notifyEndsAWaitEarly() throws Exception {
        // awaitResponse blocks the waiter thread; notifyResponse after 100 ms must end it well
        // within 1.5 s and leave waitingResponse false.
        Thread waiter = new Thread(BotRunner::awaitResponse);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        BotRunner.notifyResponse();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(BotRunner.waitingResponse);
    }

    // Skill points

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        // Levels 0 to 3 need player level 1 and level 4 needs 9, so the expected request of 2
        // points for skill id 1 matches raising the skill from level 1 to 3.
        SkillData data = skill.template;
        data.maxLevel = 4;
        data.levels = new SkillLevel[5];
        for (int i = 0; i < 5; ++i) {
            data.levels[i] = new SkillLevel();
            data.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        Player.autoSkill = true;
        startRested();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        // A reply without a level change: no refresh, and the points are sent again
        Thread.sleep(50);
        PacketSender.calls.clear();
        // The skill level is still 1, so the reply brings the same 2-point request again.
        BotRunner.notifySkillUp();
        assertTrue(await("PacketSender.addSkillPoints 1 2"));
        assertFalse(called("refreshSkills"));
        Thread.sleep(50);
        // With no points left and the level now 3, the reply leads to a skill refresh instead.
        player.skillPoints = 0;
        skill.level = 3;
        BotRunner.notifySkillUp();
        assertTrue(await("UiSender.refreshSkills"));
    }

    // Potential points

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        // With 150 points and no active skill, the expected calls put 60 into stat 0 and 40 into
        // stat 2, 100 points in all.
        player.potentialPoints = 150;
        Player.autoPotential = true;
        player.activeSkill = null;
        startRested();
        assertTrue(await("PacketSender.addPotential 0 60"));
        assertTrue(called("PacketSender.addPotential 2 40"));
        Thread.sleep(50);
        // With 30 points and caster set, notifyPotential ends the wait, and all 30 go to stat 3.
        player.potentialPoints = 30;
        player.caster = true;
        // A skill chosen after a task began without one still lets the pass spend the points
        player.activeSkill = skill;
        BotRunner.notifyPotential();
        assertTrue(await("PacketSender.addPotential 3 30"));
    }

    // Town map and bought items

    @Test
    public void townMapIsLeftWhenNoBoughtItemIsLeft() throws Exception {
        // The player stands on a listed town map with an empty bag, so with buyReturn and autoBuy
        // on the loop clears its target and travels to map 0.
        MapData.townMaps = new int[]{1};
        Player.buyReturn = Player.autoBuy = true;
        Player.buyLevel = 30;
        startRested();
        assertTrue(await("BattleHelper.clearTarget"));
        assertTrue(called("MapData.travel 0"));
    }

    @Test
    public void boughtItemsAreRequestedOnRefineMaps() throws Exception {
        // On a refine map, buy level 50 with VIP 4 leads to two requests; after an equipment slot
        // is added and the buy level drops to 30, a third kind is requested.
        MapData.refineMaps = new int[]{138};
        MapData.mapId = 138;
        Player.autoBuy = true;
        Player.buyLevel = 50;
        player.vipLevel = 4;
        startRested();
        assertTrue(await("PacketSender.buyItem 9 7 2"));
        assertTrue(await("PacketSender.buyItem 9 6 1"));
        SkillSlot slot = new SkillSlot();
        slot.item = new SlotItem();
        player.equipment.addElement(slot);
        Player.buyLevel = 30;
        assertTrue(await("PacketSender.buyItem 9 3 1"));
        // Once the bag holds an id 30 type 18 level 30 item and an id 35 item, ten more served
        // rounds record no buyItem.
        player.bag[0] = item(0, 30, 18, 30);
        player.bag[1] = item(1, 35, 0, 0);
        // Five rounds first let any request already under way finish before the list is cleared.
        serve(5);
        PacketSender.calls.clear();
        serve(10);
        assertFalse(called("buyItem"));
    }

    // Selling filtered equipment

    @Test
    public void filteredEquipmentIsSentWhenTheBagFills() throws Exception {
        // A refine map and autoUpgrade, with an item whose details are loaded (detailTime 1), lead
        // to upgradeItem for bag index 1, and that item becomes GameState's selectedItem.
        MapData.refineMaps = new int[]{1};
        Player.autoUpgrade = true;
        player.bag = new Monster[3];
        Monster sold = item(1, 40, 1, 0);
        sold.detailTime = 1;
        sold.options = new Vector();
        sold.options.addElement(effect(3, 3));
        player.bag[1] = sold;
        startRested();
        assertTrue(await("PacketSender.upgradeItem 1 1"));
        assertSame(sold, GameState.getInstance().selectedItem);
    }

    @Test
    public void sellFilterRules() {
        // A null item is never sent.
        assertFalse(sells(null));
        Monster item = item(0, 40, 1, 0);
        item.detailTime = 1;
        item.options = new Vector();
        // A locked item is kept.
        item.lockTime = 1;
        assertFalse(sells(item));
        item.lockTime = 0;
        // Type 12 is kept, and type 30 is sent only while its grade is 0.
        item.template.type = 12;
        assertFalse(sells(item));
        item.template.type = 30;
        assertTrue(sells(item));
        item.grade = 1;
        assertFalse(sells(item));
        // Type 1 is sent even at grade 5.
        item.template.type = 1;
        item.grade = 5;
        assertTrue(sells(item));
        item.grade = 0;
        // Options 0 and 1 of type 2 still allow sending; option 8 blocks it, and adding option 85
        // of type 3 with grade 5 does not undo that.
        item.options.addElement(effect(0, 2));
        item.options.addElement(effect(1, 2));
        assertTrue(sells(item));
        item.options.addElement(effect(8, 2));
        assertFalse(sells(item));
        item.options.addElement(effect(85, 3));
        item.grade = 5;
        assertFalse(sells(item));
        // For type 8, options 6 and 7 allow sending, while option 16 blocks it.
        item.options = new Vector();
        item.options.addElement(effect(6, 2));
        item.options.addElement(effect(7, 2));
        item.grade = 0;
        item.template.type = 8;
        assertTrue(sells(item));
        item.options.addElement(effect(16, 2));
        assertFalse(sells(item));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        // typeId 2 with no detailTime means the details are not loaded; shouldUpgrade requests
        // them for bag index 4, waits until notifyItemInfo arrives from a second thread after 100
        // ms, then returns false.
        Monster item = item(4, 40, 1, 0);
        item.typeId = 2;
        Thread server = new Thread(() -> {
            MoveTaskAlt.Sleep(100L);
            BotRunner.notifyItemInfo();
        });
        server.start();
        assertFalse(sells(item));
        server.join();
        assertTrue(called("PacketSender.requestItemDetail 2 4"));
    }

    // Stone training

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        // Map 1 is both the refine map and the shop map; the bag holds four id 0 stones, an id 37
        // item at 4 and an id 2 item at 5, and yen 100 covers the cost of 10.
        MapData.refineMaps = MapData.shopMaps = new int[]{1};
        Player.refineStones = true;
        Player.stoneLevel = 3;
        GameState.refineCost = new int[]{10, 10};
        player.yen = 100;
        player.vipLevel = 10;
        player.storage = new Monster[2];
        player.bag = new Monster[9];
        for (int i = 0; i < 4; ++i) {
            player.bag[i] = item(i, 0, 0, 0);
        }
        player.bag[4] = item(4, 37, 0, 0);
        player.bag[5] = item(5, 2, 0, 0);
        startRested();
        // The checks below run once BattleHelper.update is recorded.
        assertTrue(await("BattleHelper.update"));
        String[] steps = {"PacketSender.useItem 4 5", "GameState.openMenu 6 1 1",
                "PacketSender.mergeItems 0,1,2,3", "PacketSender.openBox 4", "PacketSender.storeItem 5",
                "PacketSender.requestBag"};
        // Each step must be found after the one before it; last starts at -1, so a missing step,
        // found at -1, also fails.
        int last = -1;
        for (int i = 0; i < steps.length; ++i) {
            int at = PacketSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // After the merge, slot 0 holds an item and slot 1 is empty.
        assertNotNull(player.bag[0]);
        assertNull(player.bag[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        MapData.refineMaps = new int[]{1};
        Player.refineStones = true;
        Player.stoneLevel = 3;
        // A cost of 1000 against the default yen blocks the merge, and even with a box present
        // nothing is opened or used.
        GameState.refineCost = new int[]{1000, 1000};
        player.vipLevel = 10;
        player.box = new Object();
        player.bag = new Monster[9];
        for (int i = 0; i < 4; ++i) {
            player.bag[i] = item(i, 0, 0, 0);
        }
        startRested();
        assertTrue(await("BattleHelper.update"));
        assertFalse(called("mergeItems") || called("openBox") || called("useItem"));
    }

    // Picking up

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        BotRunner.autoEnabled = true;
        // Only id 50 is wanted, so the bot picks object 2 at x 40, nearer than objects 1 and 4,
        // and skips object 3 at x 10 because id 51 is not listed.
        BotRunner.addPickupItem((short) 50);
        ground(1, item(0, 50, 0, 0).template, 90);
        ground(2, item(0, 50, 0, 0).template, 40);
        ground(3, item(0, 51, 0, 0).template, 10);
        ground(4, item(0, 50, 0, 0).template, 150);
        BotRunner.instance.start();
        assertTrue(await("PacketSender.pickItem 2"));
        assertFalse(called("pickItem 3"));
    }

    @Test
    public void fullBagPicksUpOnlyStackedOrType19() throws Exception {
        BotRunner.autoEnabled = true;
        Player.pickPotions = Player.pickJewelry = true;
        // The bag has two slots and holds id 60 type 16; the ground objects are id 61 type 16 at
        // 0, id 62 type 19 at 10 and id 60 type 16 at 20, all stackable.
        player.bag = new Monster[2];
        player.bag[0] = item(0, 60, 16, 0);
        int[][] objects = {{61, 16}, {62, 19}, {60, 16}};
        for (int i = 0; i < objects.length; ++i) {
            Item item = item(0, objects[i][0], objects[i][1], 0).template;
            item.stackable = true;
            ground(i + 1, item, 10 * i);
        }
        BotRunner.instance.start();
        assertTrue(await("PacketSender.pickItem 2"));
        // Removing object 2 from the ground shows the next choice: object 3, matching the held id,
        // is picked, while object 1, the nearest, never is.
        GameState.groundItems.removeElementAt(1);
        assertTrue(await("PacketSender.pickItem 3"));
        assertFalse(PacketSender.calls.contains("PacketSender.pickItem 1"));
    }

    // Stopping at 98 % exp

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        BotRunner.stopNearLevelUp = true;
        // 970 of 1000 is 97%, so the task stays; 980 is 98% and stops the bot.
        player.exp = 970;
        startRested();
        Thread.sleep(250);
        assertNotNull(task());
        player.exp = 980;
        assertTrue(await("UiSender.stopAuto"));
        assertNull(task());
    }

    // Party checks

    @Test
    public void partyIsCompleteWhenEveryListedNameIsNear() {
        // With no listed names and no members, the check gives false.
        assertFalse(BotRunner.isPartyComplete());
        BotRunner.partyNames.addElement("a");
        BotRunner.partyNames.addElement("b");
        // Member b at x 100 counts as too far while x 99 counts as near; a member without a
        // character fails the check.
        member("me", 0);
        member("a", 50);
        assertFalse(BotRunner.isPartyComplete());
        PartyMember b = member("b", 100);
        assertFalse(BotRunner.isPartyComplete());
        b.character.x = 99;
        assertTrue(BotRunner.isPartyComplete());
        b.character = null;
        assertFalse(BotRunner.isPartyComplete());
        // waitForPartyJoin is called with the player at 0 hp; the test only needs it to return.
        BotRunner.leaderName = "boss";
        player.hp = 0;
        BotRunner.waitForPartyJoin();
    }

    @Test
    public void partyMembershipSkipsTheHead() {
        // An empty party gives false, and with only a in it, a is reported as not in the party.
        assertFalse(BotRunner.isNotInParty("a"));
        member("a", 0);
        assertTrue(BotRunner.isNotInParty("a"));
        member("b", 0);
        member("c", 0);
        // With a, b and c, only members after the first count; once seven are listed, even the
        // absent d gives false.
        assertFalse(BotRunner.isNotInParty("c"));
        assertTrue(BotRunner.isNotInParty("d"));
        assertTrue(BotRunner.isNotInParty("a"));
        for (int i = 0; i < 4; ++i) {
            member("x", 0);
        }
        assertFalse(BotRunner.isNotInParty("d"));
    }

    @Test
    public void leaderCheckDependsOnRole() {
        BotRunner.partyNames.addElement("ally");
        // With no leader name set, a listed ally is not taken as the leader.
        assertFalse(BotRunner.isFromLeader("ally"));
        // When the player is the leader and in the party, any listed name counts as coming from
        // the leader, but an unlisted one does not.
        BotRunner.leaderName = "me";
        member("me", 0);
        assertTrue(BotRunner.isFromLeader("ally"));
        assertFalse(BotRunner.isFromLeader("stranger"));
        // With another leader, only that leader counts, and only once it is in the party; the ally
        // still counts as in the team.
        BotRunner.leaderName = "boss";
        assertFalse(BotRunner.isFromLeader("boss"));
        member("boss", 0);
        assertTrue(BotRunner.isFromLeader("boss"));
        assertFalse(BotRunner.isFromLeader("ally"));
        assertTrue(BotRunner.isInTeam("ally"));
    }

    // Skill id text

    @Test
    public void skillIdsRoundTripThroughText() {
        // An unset skill id list prints as an empty string.
        assertEquals("", BotRunner.skillIdsToString());
        // Each space-separated token becomes an id; the empty token from the double space and the
        // non-number x both become -1.
        BotRunner.setSkillIds("1  x 3");
        assertArrayEquals(new int[]{1, -1, -1, 3}, BotRunner.skillIds);
        assertEquals("1 -1 -1 3", BotRunner.skillIdsToString());
        // An empty string yields a single -1.
        BotRunner.setSkillIds("");
        assertArrayEquals(new int[]{-1}, BotRunner.skillIds);
    }

    // Pickup item ids

    @Test
    public void pickupIdsAreAddedRemovedAndCompacted() {
        // Adding 5 twice and 7, then removing 5, leaves -1 at slot 0; compacting moves 7 to the
        // front.
        BotRunner.addPickupItem((short) 5);
        BotRunner.addPickupItem((short) 5);
        BotRunner.addPickupItem((short) 7);
        BotRunner.removePickupItem((short) 5);
        assertEquals(-1, BotRunner.pickupItemIds[0]);
        BotRunner.compactPickupItems();
        assertEquals(7, BotRunner.pickupItemIds[0]);
        assertEquals(-1, BotRunner.pickupItemIds[1]);
        // 31 ids overflow the 30 slots, so the array grows to 40, with 129 at index 30 and -1
        // after it.
        for (int i = 0; i < 30; ++i) {
            BotRunner.addPickupItem((short) (100 + i));
        }
        assertEquals(40, BotRunner.pickupItemIds.length);
        assertEquals(129, BotRunner.pickupItemIds[30]);
        assertEquals(-1, BotRunner.pickupItemIds[31]);
    }

    @Test
    public void pickupFilters() {
        // An id 9 type 26 level 3 object is not kept while pickStones is off; with it on, a
        // minimum of 11 rejects it and 10 accepts it.
        Item item = item(0, 9, 26, 3).template;
        assertFalse(keeps(item));
        Player.pickStones = true;
        Player.stoneMinLevel = 11;
        assertFalse(keeps(item));
        Player.stoneMinLevel = 10;
        assertTrue(keeps(item));
        // Type 17 needs pickJewelry and a level of at least jewelryMinLevel, here 4.
        item.type = 17;
        Player.pickJewelry = true;
        Player.jewelryMinLevel = 4;
        assertFalse(keeps(item));
        item.level = 4;
        assertTrue(keeps(item));
        // Type 2 is kept when autoUpgrade is on.
        item.type = 2;
        Player.autoUpgrade = true;
        assertTrue(keeps(item));
        // Type 27 with this name is kept only with pickEventItems; type 30 marked rare is kept
        // with pickRare.
        item.type = 27;
        item.name = "Vật phẩm Sự kiện 1";
        assertFalse(keeps(item));
        Player.pickEventItems = true;
        assertTrue(keeps(item));
        item.type = 30;
        item.rare = true;
        Player.pickRare = true;
        assertTrue(keeps(item));
    }

    // Moving to the target

    @Test
    public void moveToTargetStepsAwayFromCharacter13OrGoesDown() {
        // The character with charId 13 stands above the player at the same x; moveToTarget moves
        // the player 200 to the right of it and opens the npc.
        player.x = 150;
        player.y = 100;
        Player npc = new Player();
        npc.charId = 13;
        npc.x = 150;
        npc.y = 50;
        GameState.characters.addElement(npc);
        BotRunner.moveToTarget();
        assertEquals(350, player.x);
        assertTrue(called("PacketSender.openNpc"));
        // With that character at x 500, the player moves to 300, 200 to its left.
        npc.x = 500;
        BotRunner.moveToTarget();
        assertEquals(300, player.x);
        // Once it is at y 400, below the player, only openNpc is recorded and the player does not
        // move.
        npc.y = 400;
        PacketSender.calls.clear();
        BotRunner.moveToTarget();
        assertEquals("[PacketSender.openNpc]", PacketSender.calls.toString());
        // With an id 35 item in the bag, the player instead goes down to groundY.
        player.bag[0] = item(0, 35, 0, 0);
        MapData.groundY = 900;
        BotRunner.moveToTarget();
        assertEquals(900, player.y);
    }

    // Duration text

    @Test
    public void durationIsFormattedByItsLargestUnit() {
        // Under a minute prints as mm:ss, from 60 s as minutes and seconds, from an hour as hours
        // and minutes, and from a day as days and hours, so 90061 = 86400 + 3661 reads 1d1h.
        assertEquals("00:59", BotRunner.formatDuration(59));
        assertEquals("01:00", BotRunner.formatDuration(60));
        assertEquals("1h0'", BotRunner.formatDuration(3600));
        assertEquals("1d0h", BotRunner.formatDuration(86400));
        assertEquals("1d1h", BotRunner.formatDuration(90061));
    }

    // Defaults and clears

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults() {
        // clears nulls the instance and the shared collections; cinitclone then rebuilds them with
        // the defaults setUp relies on.
        BotRunner.clears();
        assertNull(BotRunner.instance);
        assertNull(BotRunner.pickupItemIds);
        assertNull(BotRunner.partyNames);
        assertNull(BotRunner.dichvu);
        BotRunner.cinitclone();
        assertNotNull(BotRunner.instance);
        assertNotNull(BotRunner.dichvu);
        assertEquals(30, BotRunner.pickupItemIds.length);
        assertEquals(-1, BotRunner.pickupItemIds[29]);
        assertEquals(40, BotRunner.autoRange);
        assertEquals(-1, BotRunner.autoMinLevel);
        assertEquals(0, BotRunner.routeX.size());
    }
}
