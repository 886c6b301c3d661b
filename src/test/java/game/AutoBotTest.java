/*
 * Drives AutoBot, the bot's command, task and worker-thread logic, against recorded fake
 * collaborators, and checks each behaviour through the text lines appended to Service.calls. Each
 * test first resets the static state that AutoBot, GameCharacter, GameScreen, GameMap and
 * ActionTask share. It then builds a scene from the small factory helpers and either calls a
 * static decision method directly or starts the bot thread. Threaded tests play the server by
 * repeatedly releasing the bot's waits through serve and await until an expected line shows up.
 * tearDown stops the worker so that no thread outlives its test.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests share static fields with AutoBot and the game classes, so they depend on setUp resetting
 * everything and on tearDown ending the worker thread before the next test runs.
 */
public class AutoBotTest {

    private GameCharacter me;
    private TaskInfo skill;
    private AutoBot bot;

    @Before
    public void setUp() {
        // cinitclone comes first because it rebuilds AutoBot's statics and its instance; bot is
        // read from AutoBot.instance only after that, at the end of setUp.
        AutoBot.cinitclone();
        AutoBot.currentTask = null;
        ActionTask.skill = null;
        WaitTask.groupWait = false;
        GameCharacter.self = null;
        // Every automatic option starts off so that each test turns on only the behaviour it
        // checks; followLeader alone defaults to true because the leader-command tests rely on it.
        GameCharacter.anyZone = GameCharacter.autoReturn = GameCharacter.autoAddSkill = false;
        GameCharacter.autoAddPotential = GameCharacter.returnToBuy = GameCharacter.autoBuyPotion = false;
        GameCharacter.autoSell = GameCharacter.refineStone = GameCharacter.pickGold = false;
        GameCharacter.pickPotions = GameCharacter.pickStones = GameCharacter.pickSpecial = false;
        GameCharacter.pickEventItems = false;
        GameCharacter.followLeader = true;
        GameCharacter.potionLevel = GameCharacter.stoneLevel = GameCharacter.pickPotionLevel = 0;
        GameCharacter.pickStoneLevel = GameCharacter.sellLevel = 0;
        me = GameCharacter.getSelf();
        me.name = "me";
        me.hp = 100;
        me.level = 1;
        me.bag = new Item[20];
        skill = skill(1, 1);
        me.selectedSkill = skill;
        // Slot 0 is left null and the selected skill sits in slot 1; the leader-command tests look
        // skills up by slot.
        me.skills = new TaskInfo[] {null, skill};
        GameScreen.party = new Vector();
        GameScreen.groundItems = new Vector();
        GameScreen.monsters = new Vector();
        GameScreen.characters = new Vector();
        // With 1000 exp per level, exp 123 reads as 12.30% of the level and 980 reaches the 98%
        // stop point.
        GameScreen.expTable = new long[] {1000, 1000, 1000};
        GameMap.mapId = 1;
        GameMap.zoneId = 0;
        // Sixty generated names let the position report render map 1 as "Map 1".
        GameMap.mapNames = new String[60];
        for (int i = 0; i < 60; i++) {
            GameMap.mapNames[i] = "Map " + i;
        }
        GameMap.fieldMaps = GameMap.villageMaps = GameMap.townMaps = new int[0];
        InputState.manual = true;
        banda5.enabled = false;
        // Service.calls is the log that every assertion reads, so it must start empty.
        Service.calls.clear();
        bot = AutoBot.instance;
    }

    @After
    public void tearDown() throws Exception {
        // The worker thread is a private static, so it is read by reflection; stop is repeated
        // with short joins until the thread dies, in case one call lands while the bot is between
        // waits.
        Field field = AutoBot.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        while (thread != null && thread.isAlive()) {
            AutoBot.stop();
            thread.join(50);
        }
    }

    /**
     * The given number goes to both mapId and the template id, so skill(5, 1) is a level 1 skill
     * of template 5.
     */
    private static TaskInfo skill(int templateId, int level) {
        TaskInfo s = new TaskInfo();
        s.mapId = templateId;
        s.level = level;
        s.template = new SkillTemplate();
        s.template.id = templateId;
        return s;
    }

    /**
     * Builds an unplaced item with its own template; index is the bag slot that the service calls
     * report.
     */
    private static Item item(int index, int templateId, int type, int level) {
        Item item = new Item();
        item.index = index;
        item.template = new ItemTemplate();
        item.template.id = (short) templateId;
        item.template.type = type;
        item.template.level = level;
        return item;
    }

    private static ItemOption option(int id, int type) {
        ItemOption option = new ItemOption();
        option.template = new OptionTemplate();
        option.template.id = id;
        option.template.type = type;
        return option;
    }

    private static void monster(int id, int templateId, int x, int hp) {
        Monster monster = new Monster();
        monster.id = id;
        monster.templateId = templateId;
        monster.x = x;
        monster.hp = hp;
        GameScreen.monsters.addElement(monster);
    }

    private static PartyMember member(String name, int x) {
        PartyMember member = new PartyMember();
        member.name = name;
        member.character = new GameCharacter();
        member.character.x = x;
        GameScreen.party.addElement(member);
        return member;
    }

    /**
     * The ground item reuses a fresh template and marks it stackable, which the full-bag pickup
     * test depends on.
     */
    private static void ground(int id, int templateId, int type, int x) {
        GroundItem target = new GroundItem();
        target.id = id;
        target.template = item(0, templateId, type, 0).template;
        target.template.stackable = true;
        target.x = x;
        GameScreen.groundItems.addElement(target);
    }

    // Waits up to 3 s for a recorded line, answering the bot's item and menu waits meanwhile
    private static boolean await(String line) throws InterruptedException {
        // The log is checked before each serve round, so a line that is already present returns at
        // once without releasing any wait.
        for (int i = 0; i < 100; i++) {
            if (Service.calls.contains(line)) {
                return true;
            }
            serve(1);
        }
        return false;
    }

    // Plays the server for 30 ms a round: ends the item, menu and timeout waits
    private static void serve(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            AutoBot.resumeP();
            AutoBot.wakeItemWait();
            AutoBot.resumeS();
            AutoBot.resumeU();
            Thread.sleep(30);
        }
    }

    /**
     * Whispered replies are logged with the recipient name, which is always "boss" in these tests.
     */
    private static boolean sent(String text) {
        return Service.calls.contains("Service.sendPrivateMessage boss " + text);
    }

    /**
     * Matches a fragment anywhere in the joined log, so "attackMonster" catches any attack call
     * whatever its id.
     */
    private static boolean recorded(String part) {
        return Service.calls.toString().contains(part);
    }

    private void startWaitTask() {
        // The wait task is scheduled before start so that the worker finds it as its first current
        // task.
        bot.scheduleWait();
        bot.start();
    }

    // --- Typed commands ---

    @Test
    public void typedCommandsMoveTheCharacterAndStartAuto() throws Exception {
        me.x = 100;
        me.y = 200;
        // "gm5" moves straight to map 5; from y 200, "u" followed by "d30" leaves y at 180.
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, GameMap.mapId);
        assertTrue(bot.handleCommand("u"));
        assertTrue(bot.handleCommand("d30"));
        assertEquals(180, me.y);
        assertTrue(bot.handleCommand("a"));
        // "a" appends the current y as a path point, so the first path entry holds 180.
        assertEquals(Integer.valueOf(180), AutoBot.pathY.elementAt(0));
        assertTrue(bot.handleCommand("da4"));
        assertTrue(GameCharacter.refineStone);
        assertEquals(4, GameCharacter.stoneLevel);
        assertTrue(Service.calls.contains("GameCharacter.saveSettings"));
        // "auto" with stone refining on pushes a task for map 55, enables auto mode and banda5,
        // turns off manual input and loads 34 path points; "p" undoes all of these.
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, AutoBot.currentTask.mapId);
        assertTrue(AutoBot.autoMode && banda5.enabled && !InputState.manual);
        assertEquals(34, AutoBot.pathX.size());
        assertTrue(bot.handleCommand("p"));
        assertNull(AutoBot.currentTask);
        assertFalse(AutoBot.autoMode || GameCharacter.refineStone || banda5.enabled || !InputState.manual);
        assertEquals(0, AutoBot.pathX.size());
        // An unknown word returns false, so the caller can treat the text as ordinary input.
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception {
        // A space between "gm" and its number is rejected, while "gm99" is consumed yet leaves the
        // map at 1.
        assertFalse(bot.handleCommand("gm 12"));
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, GameMap.mapId);
        assertFalse(bot.handleCommand("da1"));
        // "auto" without stone refining only shows a notice and pushes no task.
        assertTrue(bot.handleCommand("auto"));
        assertTrue(Service.calls.contains("Notice.show B\u1ea1n ch\u01b0a c\u00e0i luy\u1ec7n \u0111\u00e1"));
        assertNull(AutoBot.currentTask);
        assertTrue(bot.handleCommand("da"));
        assertTrue(GameCharacter.refineStone);
        // "nda" starts the task on the current map and turns on auto, stone pickup and auto mode.
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, AutoBot.currentTask.mapId);
        assertTrue(AutoBot.auto && GameCharacter.pickStones && AutoBot.autoMode);
        assertTrue(bot.handleCommand("auto"));
        assertTrue(Service.calls.contains("Notice.show B\u1ea1n \u0111ang b\u1eadt auto"));
        // With stone pickup off again, "p" leaves the task in place.
        GameCharacter.pickStones = false;
        assertTrue(bot.handleCommand("p"));
        assertNotNull(AutoBot.currentTask);
    }

    // --- Whispered reports ---

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        // A move task supplies the start time and start yen that the money report measures from.
        bot.scheduleMove(-1, 1);
        bot.onChatCommand("boss", "xemxu");
        assertTrue(sent("Trung b\u00ecnh 1h 0"));
        // Backdating the start by 1800000 ms makes 30 minutes of run time, so a gain of 100 yen
        // reports "30:00" and averages 100 / 0.5 h = 200 per hour.
        AutoBot.currentTask.startTime = System.currentTimeMillis() - 1800000L;
        me.yen = AutoBot.currentTask.startYen + 100;
        me.exp = 123;
        me.x = 7;
        me.y = 8;
        // Report keywords match in any letter case, while "STOP" below is ignored and only
        // lowercase "stop" ends the task.
        bot.onChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung b\u00ecnh 1h 200"));
        bot.onChatCommand("boss", "xemlv");
        // exp 123 out of 1000 prints as 12.30% of level 1.
        assertTrue(sent("LV: 1 + 12.30%"));
        bot.onChatCommand("boss", "mapup");
        assertTrue(sent("T\u1ecda \u0111\u1ed9: 7-8 map: Map 1 khu: 0"));
        bot.onChatCommand("boss", "STOP");
        assertNotNull(AutoBot.currentTask);
        bot.onChatCommand("boss", "stop");
        assertNull(AutoBot.currentTask);
        assertTrue(Service.calls.contains("BotController.stop"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt() {
        // negativeExp 5 against a 10000 level cost prints as -0.05%.
        GameScreen.expTable = new long[] {10000, 10000};
        me.negativeExp = 5;
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        bot.onChatCommand("boss", "mapup");
        bot.onChatCommand("boss", "xemxu");
        // With no task, the three commands produce exactly eight log lines, and every outgoing
        // whisper is also recorded as a session message.
        assertEquals(8, Service.calls.size());
        assertTrue(Service.calls.contains("Session.recordMessage boss me LV: 1 + -0.05%"));
    }

    // --- Leader commands ---

    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        // Leader commands count only when they come from the name held in targetName.
        AutoBot.targetName = "boss";
        // "tsa map zone" pushes a remote task with no target id (-1); "ts" takes a third number as
        // the target id.
        bot.onWhisperCommand("boss", "tsa 10 2");
        ActionTask task = AutoBot.currentTask;
        assertEquals(-1, task.targetId);
        assertEquals(10, task.mapId);
        assertEquals(2, task.zoneId);
        assertTrue(task.remote);
        bot.onWhisperCommand("boss", "ts 11 3 7");
        assertEquals(7, AutoBot.currentTask.targetId);
        // "map" and "khu" change the map and zone of the task that is already current.
        bot.onWhisperCommand("boss", "map 12");
        bot.onWhisperCommand("boss", "khu 4");
        assertEquals(12, AutoBot.currentTask.mapId);
        assertEquals(4, AutoBot.currentTask.zoneId);
        TaskInfo other = skill(5, 1);
        me.skills = new TaskInfo[] {null, skill, other};
        // "att 5 1 9" switches the task skill to the learned skill of template 5 and pushes a
        // WaitTask whose zone comes out as 1.
        bot.onWhisperCommand("boss", "att 5 1 9");
        assertTrue(AutoBot.currentTask instanceof WaitTask);
        assertSame(other, ActionTask.skill);
        assertEquals(1, AutoBot.currentTask.zoneId);
        // "waitGr" and "notifyGr" set and clear the shared groupWait flag.
        bot.onWhisperCommand("boss", "waitGr");
        assertTrue(WaitTask.groupWait);
        bot.onWhisperCommand("boss", "notifyGr");
        assertFalse(WaitTask.groupWait);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        AutoBot.targetName = "boss";
        // A sender other than the leader, a "tsa" with a missing number and a "map" with no
        // current task all leave the stack empty.
        bot.onWhisperCommand("other", "tsa 10 2");
        bot.onWhisperCommand("boss", "tsa 10");
        bot.onWhisperCommand("boss", "map 12");
        assertNull(AutoBot.currentTask);
        // The combat task ignores "map", so its map stays 1.
        bot.scheduleCombat();
        bot.onWhisperCommand("boss", "map 12");
        assertEquals(1, AutoBot.currentTask.mapId);
        // Commands are ignored while followLeader is off, and also when the character's own name
        // equals the sender's.
        GameCharacter.followLeader = false;
        bot.onWhisperCommand("boss", "tsa 10 2");
        GameCharacter.followLeader = true;
        me.name = "boss";
        bot.onWhisperCommand("boss", "tsa 10 2");
        assertSame(AutoBot.combatTask, AutoBot.currentTask);
        // The skill in slot 1 already of the asked group: no skill change
        me.name = "me";
        TaskInfo other = skill(5, 1);
        ActionTask.skill = other;
        bot.onWhisperCommand("boss", "att 1 0 9");
        assertSame(other, ActionTask.skill);
    }

    // --- Task stack and the task's update ---

    @Test
    public void taskStackPushesPopsAndClears() {
        // Each schedule call pushes a new task that links to the previous one through next;
        // popTask returns to that task and clearTasks drops the whole stack.
        bot.scheduleMove(-1, 3);
        ActionTask task = AutoBot.currentTask;
        bot.scheduleCombat();
        assertSame(task, AutoBot.currentTask.next);
        AutoBot.popTask();
        assertSame(task, AutoBot.currentTask);
        bot.scheduleWait();
        assertTrue(AutoBot.currentTask instanceof WaitTask);
        bot.scheduleAltMove(-1, 4);
        assertEquals(4, AutoBot.currentTask.mapId);
        AutoBot.clearTasks();
        assertNull(AutoBot.currentTask);
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Monster 3 has the wanted template 6 and is the closest, but it has 0 hp, so monster 2 at
        // x 50 is the expected target.
        monster(1, 5, 300, 50);
        monster(2, 6, 50, 50);
        monster(3, 6, 20, 0);
        bot.scheduleMove(6, 55);
        AutoBot.currentTask.zoneId = 3;
        bot.start();
        assertTrue(await("Service.attackMonster 2"));
        int travel = Service.calls.indexOf("GameMap.goToMap 55");
        // Travel to map 55 must be logged before the zone change to 3.
        assertTrue(travel >= 0 && travel < Service.calls.indexOf("Service.changeZone 3"));
        assertEquals(3, GameMap.zoneId);
        // The character ends at the attacked monster's x.
        assertEquals(50, me.x);
        assertFalse(recorded("attackMonster 1") || recorded("attackMonster 3"));
    }

    @Test
    public void waitTaskHoldsWhileTheGroupWaits() throws Exception {
        monster(1, 5, 300, 50);
        // While groupWait is set, the wait task must not attack during 300 ms; once the flag is
        // cleared, the attack follows.
        WaitTask.groupWait = true;
        startWaitTask();
        Thread.sleep(300);
        assertFalse(recorded("attackMonster"));
        WaitTask.groupWait = false;
        assertTrue(await("Service.attackMonster 1"));
    }

    // --- Bot thread and waits ---

    @Test
    public void suspendedBotWaitsUntilNotified() throws Exception {
        monster(1, 5, 300, 50);
        // With suspended set, the bot still attacks once, then goes quiet until suspended is
        // cleared and resumeT wakes it.
        me.suspended = true;
        startWaitTask();
        assertTrue(await("Service.attackMonster 1"));
        Thread.sleep(200);
        Service.calls.clear();
        Thread.sleep(300);
        assertFalse(recorded("attackMonster"));
        me.suspended = false;
        AutoBot.resumeT();
        assertTrue(await("Service.attackMonster 1"));
    }

    @Test
    public void resumeEndsAWaitEarly() throws Exception {
        // pauseF blocks the helper thread; resumeF must release it well before 1.5 s and leave
        // flagFWait false.
        Thread waiter = new Thread(AutoBot::pauseF);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        AutoBot.resumeF();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(AutoBot.flagFWait);
    }

    // --- Skill points ---

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        SkillTemplate template = skill.template;
        // Levels 0 to 3 need character level 1 and level 4 needs level 9, so a level 1 character
        // holding 5 points is expected to spend 2 on skill template 1.
        template.maxLevel = 4;
        template.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++) {
            template.levels[i] = new SkillLevel();
            template.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        me.skillPoints = 5;
        GameCharacter.autoAddSkill = true;
        startWaitTask();
        assertTrue(await("Service.addSkillPoints 1 2"));
        // A reply without a level change: no notice to the controller, and the points go again
        Thread.sleep(50);
        Service.calls.clear();
        // Releasing the wait with the skill level unchanged makes the bot send the same points
        // again without notifying the controller; once the level reaches 3 and no points are left,
        // onSkillAdded is sent.
        AutoBot.resumeV();
        assertTrue(await("Service.addSkillPoints 1 2"));
        assertFalse(recorded("onSkillAdded"));
        Thread.sleep(50);
        me.skillPoints = 0;
        skill.level = 3;
        AutoBot.resumeV();
        assertTrue(await("BotController.onSkillAdded"));
    }

    // --- Potential points ---

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        // The task begins with no skill selected, so it runs with no task skill
        me.selectedSkill = null;
        // Of 150 points, the first pass sends 60 to stat 0 and 40 to stat 2, which is 100 in all.
        me.potentialPoints = 150;
        GameCharacter.autoAddPotential = true;
        startWaitTask();
        assertTrue(await("Service.addPotential 0 60"));
        assertTrue(Service.calls.contains("Service.addPotential 2 40"));
        Thread.sleep(50);
        me.potentialPoints = 30;
        // With 30 points left and caster set, all 30 go to stat 3.
        me.caster = true;
        me.selectedSkill = skill;
        AutoBot.resumeW();
        assertTrue(await("Service.addPotential 3 30"));
    }

    // --- Field map and bought items ---

    @Test
    public void fieldMapIsLeftWhenNoPotionIsLeft() throws Exception {
        // On a listed field map with potion buying on and an empty bag, the bot is expected to
        // head home and refresh the navigator.
        GameMap.fieldMaps = new int[] {1};
        GameCharacter.returnToBuy = GameCharacter.autoBuyPotion = true;
        GameCharacter.potionLevel = 30;
        startWaitTask();
        assertTrue(await("Navigator.refresh"));
        assertTrue(Service.calls.contains("GameMap.goHome 0"));
    }

    @Test
    public void potionsAreBoughtInVillages() throws Exception {
        GameMap.villageMaps = new int[] {138};
        GameMap.mapId = 138;
        GameCharacter.autoBuyPotion = true;
        GameCharacter.potionLevel = 50;
        // In village 138 with potion level 50 and stage 4, two buy lines are expected; adding an
        // effect and lowering the level to 30 brings a third.
        me.stage = 4;
        startWaitTask();
        assertTrue(await("Service.buyItem 9 7 2"));
        assertTrue(await("Service.buyItem 9 6 1"));
        Effect effect = new Effect();
        effect.template = new EffectTemplate();
        me.effects.addElement(effect);
        GameCharacter.potionLevel = 30;
        assertTrue(await("Service.buyItem 9 3 1"));
        // Once the bag holds the bought items, ten more serve rounds must log no purchase.
        me.bag[0] = item(0, 30, 18, 30);
        me.bag[1] = item(1, 35, 0, 0);
        serve(5);
        Service.calls.clear();
        serve(10);
        assertFalse(recorded("buyItem"));
    }

    // --- Selling ---

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
        // With auto sell on in a village, the filtered item in slot 1 is sold and also becomes the
        // screen's selected item.
        GameMap.villageMaps = new int[] {1};
        GameCharacter.autoSell = true;
        me.bag = new Item[3];
        Item sold = item(1, 40, 1, 0);
        sold.detailId = 1;
        sold.options = new Vector();
        sold.options.addElement(option(3, 3));
        me.bag[1] = sold;
        startWaitTask();
        assertTrue(await("Service.sellItem 1 1"));
        assertSame(sold, GameScreen.getInstance().selectedItem);
    }

    @Test
    public void sellFilterRules() {
        // Case by case: null, restricted or type 12 items are kept; a plain type 30 item is sold
        // but kept once upgraded; type 1 at upgrade 5 is sold.
        assertFalse(AutoBot.shouldSellItem(null));
        Item item = item(0, 40, 1, 0);
        item.detailId = 1;
        item.options = new Vector();
        item.restriction = 1;
        assertFalse(AutoBot.shouldSellItem(item));
        item.restriction = 0;
        item.template.type = 12;
        assertFalse(AutoBot.shouldSellItem(item));
        item.template.type = 30;
        assertTrue(AutoBot.shouldSellItem(item));
        item.upgradeLevel = 1;
        assertFalse(AutoBot.shouldSellItem(item));
        item.template.type = 1;
        item.upgradeLevel = 5;
        assertTrue(AutoBot.shouldSellItem(item));
        item.upgradeLevel = 0;
        // Options 0 and 1 still allow the sale, while adding option 8 blocks it, and it stays
        // blocked after option 85 and upgrade 5 are added.
        item.options.addElement(option(0, 2));
        item.options.addElement(option(1, 2));
        assertTrue(AutoBot.shouldSellItem(item));
        item.options.addElement(option(8, 2));
        assertFalse(AutoBot.shouldSellItem(item));
        item.options.addElement(option(85, 3));
        item.upgradeLevel = 5;
        assertFalse(AutoBot.shouldSellItem(item));
        item.options = new Vector();
        // A type 8 item with options 6 and 7 is sold, and adding option 16 keeps it.
        item.options.addElement(option(6, 2));
        item.options.addElement(option(7, 2));
        item.upgradeLevel = 0;
        item.template.type = 8;
        assertTrue(AutoBot.shouldSellItem(item));
        item.options.addElement(option(16, 2));
        assertFalse(AutoBot.shouldSellItem(item));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        // The item has a location but no detail id, so the filter first requests its details and
        // waits; the helper thread ends that wait after 100 ms.
        Item item = item(4, 40, 1, 0);
        item.location = 2;
        Thread server = new Thread(() -> {
            AltMoveTask.Sleep(100L);
            AutoBot.resumeU();
        });
        server.start();
        assertFalse(AutoBot.shouldSellItem(item));
        server.join();
        assertTrue(Service.calls.contains("Service.requestItemInfo 2 4"));
    }

    // --- Stone training ---

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        // Four template 0 stones cost 10 yen per merge out of 100, so the merge can proceed; the
        // expected order is to use item 4, open the menu, combine slots 0 to 3, open the box,
        // store slot 5 and request an update.
        GameMap.villageMaps = GameMap.townMaps = new int[] {1};
        GameCharacter.refineStone = true;
        GameCharacter.stoneLevel = 3;
        GameScreen.combineCosts = new int[] {10, 10};
        me.yen = 100;
        me.stage = 10;
        me.storage = new Item[2];
        me.bag = new Item[9];
        for (int i = 0; i < 4; i++) {
            me.bag[i] = item(i, 0, 0, 0);
        }
        me.bag[4] = item(4, 37, 0, 0);
        me.bag[5] = item(5, 2, 0, 0);
        startWaitTask();
        assertTrue(await("Navigator.proceed"));
        String[] steps = {"Service.useItem 4 5", "GameScreen.openMenu 6 1 1", "Service.combineItems 0,1,2,3",
            "Service.requestBox 4", "Service.storeItem 5", "Service.requestUpdate"};
        int last = -1;
        for (int i = 0; i < steps.length; i++) {
            int at = Service.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // After the merge, slot 0 still holds a stone and slot 1 is empty.
        assertNotNull(me.bag[0]);
        assertNull(me.bag[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        GameMap.villageMaps = new int[] {1};
        GameCharacter.refineStone = true;
        GameCharacter.stoneLevel = 3;
        // A merge cost of 1000 with no yen means no merge, and also no box request and no item
        // use.
        GameScreen.combineCosts = new int[] {1000, 1000};
        me.stage = 10;
        me.boxItems = new Object();
        me.bag = new Item[9];
        for (int i = 0; i < 4; i++) {
            me.bag[i] = item(i, 0, 0, 0);
        }
        startWaitTask();
        assertTrue(await("Navigator.proceed"));
        assertFalse(recorded("combineItems") || recorded("requestBox") || recorded("useItem"));
    }

    // --- Picking up ---

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        AutoBot.autoMode = true;
        // Template 51 at x 10 is nearest but not wanted, so item 2 at x 40 is picked ahead of the
        // ones at 90 and 150.
        AutoBot.addWantedItemId((short) 50);
        ground(1, 50, 0, 90);
        ground(2, 50, 0, 40);
        ground(3, 51, 0, 10);
        ground(4, 50, 0, 150);
        bot.start();
        assertTrue(await("Service.pickItem 2"));
        assertFalse(recorded("pickItem 3"));
    }

    @Test
    public void fullBagPicksUpOnlyStackedOrType19() throws Exception {
        AutoBot.autoMode = true;
        GameCharacter.pickGold = GameCharacter.pickPotions = true;
        // The two-slot bag already holds template 60: the type 19 item is picked first; after it
        // is removed from the ground, the template 60 item that stacks with the bag is picked, and
        // template 61 never is.
        me.bag = new Item[2];
        me.bag[0] = item(0, 60, 16, 0);
        ground(1, 61, 16, 0);
        ground(2, 62, 19, 10);
        ground(3, 60, 16, 20);
        bot.start();
        assertTrue(await("Service.pickItem 2"));
        GameScreen.groundItems.removeElementAt(1);
        assertTrue(await("Service.pickItem 3"));
        assertFalse(Service.calls.contains("Service.pickItem 1"));
    }

    // --- Full experience ---

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        // At 970 of 1000 exp (97%) the task keeps running; at 980 (98%) the bot stops and clears
        // its task.
        AutoBot.stopAtPercent = true;
        me.exp = 970;
        startWaitTask();
        Thread.sleep(250);
        assertNotNull(AutoBot.currentTask);
        me.exp = 980;
        assertTrue(await("BotController.stop"));
        assertNull(AutoBot.currentTask);
    }

    // --- Party checks ---

    @Test
    public void partyIsGatheredWhenEveryListedMemberIsNear() {
        // The party counts as gathered only when every listed name is present with a character
        // closer than 100 to the self: x 100 fails, 99 passes, and a null character fails.
        assertFalse(AutoBot.isPartyGathered());
        AutoBot.partyList.addElement("a");
        AutoBot.partyList.addElement("b");
        member("me", 0);
        member("a", 50);
        assertFalse(AutoBot.isPartyGathered());
        PartyMember b = member("b", 100);
        assertFalse(AutoBot.isPartyGathered());
        b.character.x = 99;
        assertTrue(AutoBot.isPartyGathered());
        b.character = null;
        assertFalse(AutoBot.isPartyGathered());
        AutoBot.targetName = "boss";
        // waitUntilReady is called with 0 hp and a leader set; the test only needs the call to
        // return.
        me.hp = 0;
        AutoBot.waitUntilReady();
    }

    @Test
    public void partySlotsSkipTheHead() {
        // The first party entry is skipped as the head, so "a" alone reads as absent; with a, b
        // and c, only "c" reads as present.
        assertFalse(AutoBot.isNotInPartySlots("a"));
        member("a", 0);
        assertTrue(AutoBot.isNotInPartySlots("a"));
        member("b", 0);
        member("c", 0);
        assertFalse(AutoBot.isNotInPartySlots("c"));
        assertTrue(AutoBot.isNotInPartySlots("d"));
        assertTrue(AutoBot.isNotInPartySlots("a"));
        // With seven members, even an unknown name gives false.
        for (int i = 0; i < 4; i++) {
            member("x", 0);
        }
        assertFalse(AutoBot.isNotInPartySlots("d"));
    }

    @Test
    public void targetCheckDependsOnRole() {
        AutoBot.partyList.addElement("ally");
        assertTrue(AutoBot.isInParty("ally"));
        assertFalse(AutoBot.isInParty("stranger"));
        // With no target name nothing is active; when the target is the self and the self is in
        // the party, listed names are active; otherwise only the leader is, and only once the
        // leader is a party member.
        assertFalse(AutoBot.isTargetActive("ally"));
        AutoBot.targetName = "me";
        member("me", 0);
        assertTrue(AutoBot.isTargetActive("ally"));
        assertFalse(AutoBot.isTargetActive("stranger"));
        AutoBot.targetName = "boss";
        assertFalse(AutoBot.isTargetActive("boss"));
        member("boss", 0);
        assertTrue(AutoBot.isTargetActive("boss"));
        assertFalse(AutoBot.isTargetActive("ally"));
    }

    // --- Stat values ---

    @Test
    public void statValuesRoundTripThroughText() {
        assertEquals("", AutoBot.joinStatValues());
        // Each space-separated token becomes one value, and empty or non-numeric tokens become -1,
        // so "1  x 3" gives 1, -1, -1, 3, and an empty string gives a single -1.
        AutoBot.parseStatValues("1  x 3");
        assertArrayEquals(new int[] {1, -1, -1, 3}, AutoBot.statValues);
        assertEquals("1 -1 -1 3", AutoBot.joinStatValues());
        AutoBot.parseStatValues("");
        assertArrayEquals(new int[] {-1}, AutoBot.statValues);
    }

    // --- Wanted item ids ---

    @Test
    public void wantedIdsAreAddedRemovedAndCompacted() {
        // Removing 5 leaves -1 in slot 0 and compacting moves 7 into it; thirty more ids grow the
        // array from 30 to 40 slots, with the last id at index 30 and -1 after it.
        AutoBot.addWantedItemId((short) 5);
        AutoBot.addWantedItemId((short) 5);
        AutoBot.addWantedItemId((short) 7);
        AutoBot.removeWantedItemId((short) 5);
        assertEquals(-1, AutoBot.wantedItemIds[0]);
        AutoBot.compactWantedItemIds();
        assertEquals(7, AutoBot.wantedItemIds[0]);
        assertEquals(-1, AutoBot.wantedItemIds[1]);
        for (int i = 0; i < 30; i++) {
            AutoBot.addWantedItemId((short) (100 + i));
        }
        assertEquals(40, AutoBot.wantedItemIds.length);
        assertEquals(129, AutoBot.wantedItemIds[30]);
        assertEquals(-1, AutoBot.wantedItemIds[31]);
    }

    @Test
    public void wantedItemFilters() {
        // Template 9 of type 26 and level 3 is wanted as a stone with pickStoneLevel 10 but not
        // with 11.
        ItemTemplate t = item(0, 9, 26, 3).template;
        assertFalse(AutoBot.isWantedItem(t));
        GameCharacter.pickStones = true;
        GameCharacter.pickStoneLevel = 11;
        assertFalse(AutoBot.isWantedItem(t));
        GameCharacter.pickStoneLevel = 10;
        assertTrue(AutoBot.isWantedItem(t));
        // Type 17 counts as a potion once its level reaches pickPotionLevel 4; type 2 is wanted
        // when auto sell is on.
        t.type = 17;
        GameCharacter.pickPotions = true;
        GameCharacter.pickPotionLevel = 4;
        assertFalse(AutoBot.isWantedItem(t));
        t.level = 4;
        assertTrue(AutoBot.isWantedItem(t));
        t.type = 2;
        GameCharacter.autoSell = true;
        assertTrue(AutoBot.isWantedItem(t));
        // Type 27 with this name needs pickEventItems, and a special type 30 item needs
        // pickSpecial.
        t.type = 27;
        t.name = "V\u1eadt ph\u1ea9m S\u1ef1 ki\u1ec7n 1";
        assertFalse(AutoBot.isWantedItem(t));
        GameCharacter.pickEventItems = true;
        assertTrue(AutoBot.isWantedItem(t));
        t.type = 30;
        t.special = true;
        GameCharacter.pickSpecial = true;
        assertTrue(AutoBot.isWantedItem(t));
    }

    // --- Moving to the target ---

    @Test
    public void moveToTargetStepsAwayFromCharacter13OrGoesDown() {
        // With character 13 directly above, the self steps from x 150 to 350 and talks to it; with
        // the character at x 500, the self steps to 300.
        me.x = 150;
        me.y = 100;
        GameCharacter npc = new GameCharacter();
        npc.id = 13;
        npc.x = 150;
        npc.y = 50;
        GameScreen.characters.addElement(npc);
        AutoBot.moveToTarget();
        assertEquals(350, me.x);
        assertTrue(Service.calls.contains("Service.talkToNpc"));
        npc.x = 500;
        AutoBot.moveToTarget();
        assertEquals(300, me.x);
        // With the character far below, only the talk call is made; once item template 35 is in
        // the bag, the self moves down to the map's spawn y of 900.
        npc.y = 400;
        Service.calls.clear();
        AutoBot.moveToTarget();
        assertEquals("[Service.talkToNpc]", Service.calls.toString());
        me.bag[0] = item(0, 35, 0, 0);
        GameMap.spawnY = 900;
        AutoBot.moveToTarget();
        assertEquals(900, me.y);
    }

    // --- Duration format ---

    @Test
    public void durationIsFormattedByItsLargestUnit() {
        // Under an hour the format is mm:ss, under a day it is hours and minutes (3665 s is 1h1'),
        // and from a day up it is days and hours (90061 s is 1d1h).
        assertEquals("00:59", AutoBot.formatDuration(59));
        assertEquals("01:00", AutoBot.formatDuration(60));
        assertEquals("59:59", AutoBot.formatDuration(3599));
        assertEquals("1h0'", AutoBot.formatDuration(3600));
        assertEquals("1h1'", AutoBot.formatDuration(3665));
        assertEquals("1d0h", AutoBot.formatDuration(86400));
        assertEquals("1d1h", AutoBot.formatDuration(90061));
    }

    // --- Defaults and clears ---

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults() {
        // clears nulls the instance and collections and zeroes the limits; cinitclone restores 30
        // empty wanted slots, no stat values, levelLimit 40, expLimit 100, targetLevelA -1 and an
        // empty path.
        AutoBot.clears();
        assertNull(AutoBot.instance);
        assertNull(AutoBot.wantedItemIds);
        assertNull(AutoBot.partyList);
        assertNull(AutoBot.dichvu);
        assertEquals(0, AutoBot.levelLimit);
        AutoBot.cinitclone();
        assertNotNull(AutoBot.instance);
        assertNotNull(AutoBot.dichvu);
        assertEquals(30, AutoBot.wantedItemIds.length);
        assertEquals(-1, AutoBot.wantedItemIds[29]);
        assertEquals(0, AutoBot.statValues.length);
        assertEquals(40, AutoBot.levelLimit);
        assertEquals(100, AutoBot.expLimit);
        assertEquals(-1, AutoBot.targetLevelA);
        assertEquals(0, AutoBot.pathX.size());
    }
}
