/*
 * Tests AutoBot through the static state it shares with Char, GameState and Config. setUp resets
 * those statics, builds a player with one skill and a 20-slot bag, and empties PacketSender.calls,
 * the list of recorded outgoing calls that the assertions read. Some tests call AutoBot's command,
 * filter and helper methods directly. Others queue a task, start the bot thread with start8, and
 * poll the recording with await while serve ends the bot's item and panel waits. tearDown stops
 * any bot thread still running so it cannot change the statics under the next test.
 */
package h;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AutoBotTest {
    /**
     * player is the Char singleton rebuilt in setUp. skill is its selected skill and also sits in
     * equipped slot 1.
     */
    private Char player;
    private ItemTemplate skill;
    
    @Before
    public void setUp() {
        // initStatics restores the defaults that clearStaticsEmptiesAndInitStaticsRestoresDefaults
        // checks. The lines after it reset the other shared statics that a test may have changed.
        AutoBot.initStatics();
        AutoBot.currentTask = null;
        BotTask.skill = null;
        GroupTask.waitingGroup = false;
        Char.instance = null;
        Char.autoSkillPoints = Char.autoPotential = Char.autoGoShop = Char.autoBuyItem = false;
        Char.autoEquip = Char.craftStone = Char.pickMoney = Char.pickPotions = Char.pickStones = false;
        Char.pickSpecial = Char.pickEvent = false;
        // Left on so leader commands are obeyed; leaderCommandsAreIgnoredFromOthersOrWhenMalformed
        // turns it off to see them ignored.
        Char.remoteControl = true;
        Char.buyItemLevel = Char.stoneLevel = Char.potionMinLevel = Char.stoneMinId = 0;
        player = Char.getInstance();
        player.name = "me";
        player.hp = 100;
        player.level = 1;
        player.items = new InventoryItem[20];
        skill = skill(1, 1);
        player.selectedSkill = skill;
        // Slot 0 stays null. The att leader command looks up skills by id in this array.
        player.equipped = new ItemTemplate[]{null, skill};
        GameState.party = new Vector();
        GameState.groundItems = new Vector();
        GameState.monsters = new Vector();
        GameState.characters = new Vector();
        // With 1000 exp per entry, exp 123 reads as 12.30% and exp 980 as 98% in the report and
        // stop tests.
        GameState.expTable = new long[]{1000, 1000, 1000};
        Config.mapId = 1;
        Config.zone = 0;
        Config.mapNames = new String[60];
        // Every map id below 60 gets a name, so mapup can report Map 1.
        for (int i = 0; i < 60; ++i) Config.mapNames[i] = "Map " + i;
        // All three names share one empty array, so tests that need a map in a list assign a new
        // array rather than write into this one.
        Config.safeMaps = Config.blacksmithMaps = Config.clanMaps = new int[0];
        SettingsFlags.manual = true;
        banda5.active = false;
        // Every assertion reads this recording, so it must start empty for each test.
        PacketSender.calls.clear();
    }
    
    @After
    public void tearDown() throws Exception {
        // thread is private in AutoBot, so reflection reads it. The loop ends at once when it is
        // null or no longer alive.
        Field field = AutoBot.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        while (thread != null && thread.isAlive()) {
            // stop is called again after each 50 ms join, so the loop only exits once the thread
            // has ended.
            AutoBot.stop();
            thread.join(50);
        }
    }
    
    /**
     * Builds a skill whose SkillData carries the same id, which the att command matches against.
     */
    private static ItemTemplate skill(int id, int level) {
        ItemTemplate s = new ItemTemplate();
        s.id = id;
        s.level = level;
        s.template = new SkillData();
        s.template.id = id;
        return s;
    }
    
    /**
     * The GroundItem template holds the id, type and level. Tests also pass item(...).template on
     * its own as a ground or pick-filter template.
     */
    private static InventoryItem item(int index, int id, int type, int level) {
        InventoryItem item = new InventoryItem();
        item.index = index;
        item.template = new GroundItem();
        item.template.id = (short) id;
        item.template.type = type;
        item.template.level = level;
        return item;
    }
    
    private static ItemAttribute option(int id, int type) {
        ItemAttribute attr = new ItemAttribute();
        attr.option = new OptionInfo();
        attr.option.id = id;
        attr.option.type = type;
        return attr;
    }
    
    /**
     * Adds a monster to GameState.monsters. A monster with hp 0 is one the loop test expects the
     * bot to skip.
     */
    private static void mob(int id, int templateId, int x, int hp) {
        Monster mob = new Monster();
        mob.id = id;
        mob.templateId = templateId;
        mob.x = x;
        mob.hp = hp;
        GameState.monsters.addElement(mob);
    }
    
    /**
     * Adds a party member with its own Char at x. groupMembershipSkipsTheHead expects entry 0 to
     * be passed over.
     */
    private static GroupMember member(String name, int x) {
        GroupMember member = new GroupMember();
        member.name = name;
        member.character = new Char();
        member.character.x = x;
        GameState.party.addElement(member);
        return member;
    }
    
    /**
     * Puts a ground object with this id and template at x into GameState.groundItems.
     */
    private static void ground(int id, GroundItem item, int x) {
        MonsterEntry entry = new MonsterEntry();
        entry.id = id;
        entry.item = item;
        entry.x = x;
        GameState.groundItems.addElement(entry);
    }
    
    /**
     * Waits up to 3 s for a recorded line, answering the bot's item and panel waits meanwhile.
     */
    private static void await(String line) throws InterruptedException {
        // 100 rounds of serve(1) at about 30 ms each give the 3 s limit. The loop stops as soon as
        // the line appears, and on failure the assert message names the missing line.
        for (int i = 0; i < 100 && !has(line); ++i) serve(1);
        assertTrue(line, has(line));
    }
    
    /**
     * Plays the server for 30 ms a round: ends the item and panel waits.
     */
    private static void serve(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; ++i) {
            // Each round wakes all four waits whether or not the bot is in one. The 30 ms sleep
            // lets the bot thread advance before the next round.
            AutoBot.wakePendingP();
            AutoBot.wakeSkillWait();
            AutoBot.wakePendingS();
            AutoBot.wakePendingU();
            Thread.sleep(30);
        }
    }
    
    private static boolean sent(String text) {
        // Whispered replies are recorded with the receiver boss first, followed by the full reply
        // text.
        return has("PacketSender.sendPrivateChat boss " + text);
    }
    
    private static BotTask task() {
        return AutoBot.currentTask;
    }
    
    private static boolean has(String line) {
        // Exact match against one recorded entry.
        return PacketSender.calls.contains(line);
    }
    
    private static boolean recorded(String part) {
        // Substring match over the whole list's text, so a part such as attackMonster matches any
        // monster id.
        return PacketSender.calls.toString().contains(part);
    }
    
    private static void startGroupTask() {
        // The group task is queued first, so it is already on the stack when start8 starts the bot
        // thread.
        AutoBot.instance.queueGroupTask();
        AutoBot.instance.start8();
    }
    
    // Typed commands
    
    @Test
    public void typedCommandsMoveTheCharacterAndStartAuto() throws Exception {
        AutoBot bot = AutoBot.instance;
        player.x = 100;
        player.y = 200;
        // gm followed directly by digits switches Config.mapId to that number.
        assertTrue(bot.handleChatCommand("gm5"));
        assertEquals(5, Config.mapId);
        assertTrue(bot.handleChatCommand("u"));
        // After u and then d30, y is expected to go from 200 to 180.
        assertTrue(bot.handleChatCommand("d30"));
        assertEquals(180, player.y);
        // a stores the current y as a step, so stepY's first entry is 180.
        assertTrue(bot.handleChatCommand("a"));
        assertEquals(Integer.valueOf(180), AutoBot.stepY.elementAt(0));
        // da4 turns on stone crafting at level 4 and saves the settings.
        assertTrue(bot.handleChatCommand("da4"));
        assertTrue(Char.craftStone);
        assertEquals(4, Char.stoneLevel);
        assertTrue(has("Char.saveSettings"));
        // With crafting set, auto is expected to push a task on map 55, turn on farming and
        // banda5, leave manual mode and fill 34 steps.
        assertTrue(bot.handleChatCommand("auto"));
        assertEquals(55, task().mapId);
        assertTrue(AutoBot.farming && banda5.active && !SettingsFlags.manual);
        assertEquals(34, AutoBot.stepX.size());
        // p undoes all of it: the task, farming, crafting, banda5 and the steps.
        assertTrue(bot.handleChatCommand("p"));
        assertNull(task());
        assertFalse(AutoBot.farming || Char.craftStone || banda5.active);
        assertEquals(0, AutoBot.stepX.size());
        // Unrecognised text returns false.
        assertFalse(bot.handleChatCommand("zz"));
    }
    
    @Test
    public void typedCommandBranches() throws Exception {
        AutoBot bot = AutoBot.instance;
        // A space before the number is rejected. gm99 is accepted as a command yet leaves mapId at
        // 1.
        assertFalse(bot.handleChatCommand("gm 12"));
        assertTrue(bot.handleChatCommand("gm99"));
        assertEquals(1, Config.mapId);
        // da1 returns false and leaves crafting off, so the auto that follows only logs a message
        // and pushes no task.
        assertFalse(bot.handleChatCommand("da1"));
        assertTrue(bot.handleChatCommand("auto"));
        assertTrue(has("MessageLog.show Bạn chưa cài luyện đá"));
        assertNull(task());
        // Plain da enables crafting. nda then starts on the current map 1 with auto, pickStones
        // and farming on.
        assertTrue(bot.handleChatCommand("da"));
        assertTrue(Char.craftStone);
        assertTrue(bot.handleChatCommand("nda"));
        assertEquals(1, task().mapId);
        assertTrue(AutoBot.auto && Char.pickStones && AutoBot.farming);
        // A second auto while the bot is running only logs a message.
        assertTrue(bot.handleChatCommand("auto"));
        assertTrue(has("MessageLog.show Bạn đang bật auto"));
        // With pickStones cleared, p leaves the task in place, unlike in the first test.
        Char.pickStones = false;
        assertTrue(bot.handleChatCommand("p"));
        assertNotNull(task());
    }
    
    // Whispered reports
    
    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        AutoBot bot = AutoBot.instance;
        // The task gives xemxu a baseline: its startTime and startYen.
        bot.queueMove(-1, 1);
        bot.onChatCommand("boss", "xemxu");
        // Right after the start, the hourly average is 0.
        assertTrue(sent("Trung bình 1h 0"));
        // Backdating by 1800000 ms makes 30 minutes. 100 yen gained shows as 30:00, and doubling
        // it gives 200 per hour.
        task().startTime = System.currentTimeMillis() - 1800000L;
        player.yen = task().startYen + 100;
        // 123 exp over the 1000 in expTable gives 12.30% in the xemlv reply.
        player.exp = 123;
        player.totalExp = 500;
        player.x = 7;
        player.y = 8;
        // The command's case does not matter for xemxu.
        bot.onChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + 12.30%"));
        bot.onChatCommand("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        // STOP in capitals is ignored, while lowercase stop clears the task and notifies the UI.
        bot.onChatCommand("boss", "STOP");
        assertNotNull(task());
        bot.onChatCommand("boss", "stop");
        assertNull(task());
        assertTrue(has("UiController.onAutoStopped"));
    }
    
    @Test
    public void whisperedReportsWithoutATaskOrWithDebt() {
        AutoBot bot = AutoBot.instance;
        // expDown 5 against 10000 gives -0.05%, so the debt shows as a negative percent.
        GameState.expTable = new long[]{10000, 10000};
        player.expDown = 5;
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        bot.onChatCommand("boss", "mapup");
        bot.onChatCommand("boss", "xemxu");
        // With no task running, these three commands are expected to record eight calls in all.
        // One of them adds the xemlv reply to chat under the name me.
        assertEquals(8, PacketSender.calls.size());
        assertTrue(has("ChatService.addMessage boss me LV: 1 + -0.05%"));
    }
    
    // Leader commands
    
    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        AutoBot bot = AutoBot.instance;
        // targetName is the leader whose whispers onRemoteCommand obeys.
        AutoBot.targetName = "boss";
        // tsa takes a map and a zone and pushes a remote move task with target -1. ts adds a
        // target as a third number.
        bot.onRemoteCommand("boss", "tsa 10 2");
        BotTask move = task();
        assertEquals(-1, move.target);
        assertEquals(10, move.mapId);
        assertEquals(2, move.zoneId);
        assertTrue(move.remote);
        bot.onRemoteCommand("boss", "ts 11 3 7");
        assertEquals(7, task().target);
        // map and khu then set the map and zone of the task on top.
        bot.onRemoteCommand("boss", "map 12");
        bot.onRemoteCommand("boss", "khu 4");
        assertEquals(12, task().mapId);
        assertEquals(4, task().zoneId);
        // att 5 1 9 puts the equipped skill with id 5, here slot 2, into BotTask.skill and pushes
        // a GroupTask whose zone is 1.
        ItemTemplate other = skill(5, 1);
        player.equipped = new ItemTemplate[]{null, skill, other};
        bot.onRemoteCommand("boss", "att 5 1 9");
        assertTrue(task() instanceof GroupTask);
        assertSame(other, BotTask.skill);
        assertEquals(1, task().zoneId);
        // waitGr and notifyGr set and clear the flag that groupTaskHoldsWhileTheGroupWaits shows
        // holding back attacks.
        bot.onRemoteCommand("boss", "waitGr");
        assertTrue(GroupTask.waitingGroup);
        bot.onRemoteCommand("boss", "notifyGr");
        assertFalse(GroupTask.waitingGroup);
    }
    
    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        AutoBot bot = AutoBot.instance;
        AutoBot.targetName = "boss";
        // A non-leader sender, a tsa missing its zone, and map with no task all leave the stack
        // empty.
        bot.onRemoteCommand("other", "tsa 10 2");
        bot.onRemoteCommand("boss", "tsa 10");
        bot.onRemoteCommand("boss", "map 12");
        assertNull(task());
        // The pick task is not retargeted by map and keeps map 1.
        bot.queuePick();
        bot.onRemoteCommand("boss", "map 12");
        assertEquals(1, task().mapId);
        // With remoteControl off, or with the player's own name as the sender, tsa is ignored and
        // the pick task stays on top.
        Char.remoteControl = false;
        bot.onRemoteCommand("boss", "tsa 10 2");
        Char.remoteControl = true;
        player.name = "boss";
        bot.onRemoteCommand("boss", "tsa 10 2");
        assertSame(AutoBot.pickTask, task());
        // The skill in slot 1 already has the id: no skill change
        player.name = "me";
        ItemTemplate other = skill(5, 1);
        BotTask.skill = other;
        bot.onRemoteCommand("boss", "att 1 0 9");
        assertSame(other, BotTask.skill);
    }
    
    // Task stack and the task's tick
    
    @Test
    public void taskStackPushesPopsAndClears() {
        AutoBot bot = AutoBot.instance;
        // queuePick pushes above the move task and links to it through next, and popTask brings
        // the move task back.
        bot.queueMove(-1, 3);
        BotTask move = task();
        bot.queuePick();
        assertSame(move, task().next);
        AutoBot.popTask();
        assertSame(move, task());
        bot.queueGroupTask();
        assertTrue(task() instanceof GroupTask);
        // queueAltMove's task carries the given map 4.
        bot.queueAltMove(-1, 4);
        assertEquals(4, task().mapId);
        AutoBot.clearTask();
        assertNull(task());
    }
    
    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Mob 1 has another template and mob 3 is dead, so mob 2 at x 50 is the only living
        // template-6 target and the only one attacked.
        mob(1, 5, 300, 50);
        mob(2, 6, 50, 50);
        mob(3, 6, 20, 0);
        // queueMove(6, 55) sets the template and the map. Setting zone 3 means the bot must also
        // change zone.
        AutoBot.instance.queueMove(6, 55);
        task().zoneId = 3;
        AutoBot.instance.start8();
        await("PacketSender.attackMonster 2");
        // goToMap must be recorded before changeZone, and Config.zone must end at 3.
        int travel = PacketSender.calls.indexOf("Config.goToMap 55");
        assertTrue(travel >= 0 && travel < PacketSender.calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, Config.zone);
        assertFalse(recorded("attackMonster 1") || recorded("attackMonster 3"));
    }
    
    @Test
    public void groupTaskHoldsWhileTheGroupWaits() throws Exception {
        mob(1, 5, 300, 50);
        // While waitingGroup is set, 300 ms pass without an attack. Clearing the flag lets the
        // attack through.
        GroupTask.waitingGroup = true;
        startGroupTask();
        Thread.sleep(300);
        assertFalse(recorded("attackMonster"));
        GroupTask.waitingGroup = false;
        await("PacketSender.attackMonster 1");
    }
    
    // Bot thread and waits
    
    @Test
    public void suspendedBotWaitsUntilWoken() throws Exception {
        mob(1, 5, 300, 50);
        // One attack is still expected while suspended. After a 200 ms settle and a cleared
        // recording, no further attack may appear for 300 ms until suspended is cleared and
        // wakePendingT is called.
        player.suspended = true;
        startGroupTask();
        await("PacketSender.attackMonster 1");
        Thread.sleep(200);
        PacketSender.calls.clear();
        Thread.sleep(300);
        assertFalse(recorded("attackMonster"));
        player.suspended = false;
        AutoBot.wakePendingT();
        await("PacketSender.attackMonster 1");
    }
    
    @Test
    public void wakeEndsAWaitEarly() throws Exception {
        // awaitPendingF runs on its own thread. A wake after 100 ms must end it well before 1.5 s
        // and leave pendingWaitF false.
        Thread waiter = new Thread(AutoBot::awaitPendingF);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        AutoBot.wakePendingF();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(AutoBot.pendingWaitF);
    }
    
    // Skill points
    
    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        SkillData data = skill.template;
        // Levels 0 to 3 need player level 1 and level 4 needs 9. A level-1 player can therefore
        // raise skill 1 from level 1 to 3, which is why addSkillPoint 1 2 sends 2 of the 5 points.
        data.maxLevel = 4;
        data.levels = new SkillLevel[5];
        for (int i = 0; i < 5; ++i) {
            data.levels[i] = new SkillLevel();
            data.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        Char.autoSkillPoints = true;
        startGroupTask();
        await("PacketSender.addSkillPoint 1 2");
        // A reply without a level change: no UI call, and the points are sent again
        Thread.sleep(50);
        PacketSender.calls.clear();
        AutoBot.wakePendingV();
        await("PacketSender.addSkillPoint 1 2");
        assertFalse(recorded("onSkillChanged"));
        Thread.sleep(50);
        // Zero points and level 3 before the next reply give the bot the level change it waits
        // for.
        player.skillPoints = 0;
        skill.level = 3;
        AutoBot.wakePendingV();
        await("UiController.onSkillChanged");
    }
    
    // Potential points
    
    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        // The 150 points are expected to go out as 60 to index 0 and 40 to index 2. With spirit
        // set, the next 30 go to index 3.
        player.potentialPoints = 150;
        Char.autoPotential = true;
        // No task skill: a skill selected after the start must not stop the pass
        player.selectedSkill = null;
        startGroupTask();
        await("PacketSender.addPotential 0 60");
        assertTrue(has("PacketSender.addPotential 2 40"));
        Thread.sleep(50);
        player.selectedSkill = skill;
        player.potentialPoints = 30;
        player.spirit = true;
        AutoBot.wakePendingW();
        await("PacketSender.addPotential 3 30");
    }
    
    // Safe map and bought items
    
    @Test
    public void safeMapIsLeftWhenNoBoughtItemIsLeft() throws Exception {
        // The current map 1 is safe and the bag holds no bought item, so the bot is expected to
        // stop moving and call Config.travel with 0.
        Config.safeMaps = new int[]{1};
        Char.autoGoShop = Char.autoBuyItem = true;
        Char.buyItemLevel = 30;
        startGroupTask();
        await("ActionQueue.stopMoving");
        assertTrue(has("Config.travel 0"));
    }
    
    @Test
    public void boughtItemsAreRequestedOnBlacksmithMaps() throws Exception {
        // On blacksmith map 138, with buy level 50 and stage 4, two purchases are expected. After
        // an effect is added and the level drops to 30, a third request follows.
        Config.blacksmithMaps = new int[]{138};
        Config.mapId = 138;
        Char.autoBuyItem = true;
        Char.buyItemLevel = 50;
        player.stage = 4;
        startGroupTask();
        await("PacketSender.buyItem 9 7 2");
        await("PacketSender.buyItem 9 6 1");
        SkillCast cast = new SkillCast();
        cast.template = new CastInfo();
        player.effects.addElement(cast);
        Char.buyItemLevel = 30;
        await("PacketSender.buyItem 9 3 1");
        // Once the bag holds a level-30, type-18 item with id 30 and an item with id 35, purchases
        // stop. The first five rounds let any request already under way finish before the
        // recording is cleared.
        player.items[0] = item(0, 30, 18, 30);
        player.items[1] = item(1, 35, 0, 0);
        serve(5);
        PacketSender.calls.clear();
        serve(10);
        assertFalse(recorded("buyItem"));
    }
    
    // Selling
    
    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
        Config.blacksmithMaps = new int[]{1};
        Char.autoEquip = true;
        // A three-slot bag with one item to sell. infoTime 1 keeps shouldSellItem from first
        // requesting details, which happens at 0 as unloadedItemDetailsAreRequestedFirst shows.
        player.items = new InventoryItem[3];
        InventoryItem sold = item(1, 40, 1, 0);
        sold.infoTime = 1;
        sold.options = new Vector();
        sold.options.addElement(option(3, 3));
        player.items[1] = sold;
        startGroupTask();
        await("PacketSender.sellItem 1 1");
        assertSame(sold, GameState.getInstance().selectedItem);
    }
    
    @Test
    public void sellFilterRules() {
        // null never sells.
        assertFalse(AutoBot.shouldSellItem(null));
        InventoryItem item = item(0, 40, 1, 0);
        item.infoTime = 1;
        item.options = new Vector();
        // An upgraded item is kept. Type 12 is kept, while type 30 sells.
        item.upgrade = 1;
        assertFalse(AutoBot.shouldSellItem(item));
        item.upgrade = 0;
        item.template.type = 12;
        assertFalse(AutoBot.shouldSellItem(item));
        item.template.type = 30;
        assertTrue(AutoBot.shouldSellItem(item));
        // Grade 1 keeps type 30, but type 1 with grade 5 sells.
        item.grade = 1;
        assertFalse(AutoBot.shouldSellItem(item));
        item.template.type = 1;
        item.grade = 5;
        assertTrue(AutoBot.shouldSellItem(item));
        item.grade = 0;
        // Options 0 and 1 still sell. Adding option 8 keeps the item, and option 85 of type 3
        // keeps it even at grade 5.
        item.options.addElement(option(0, 2));
        item.options.addElement(option(1, 2));
        assertTrue(AutoBot.shouldSellItem(item));
        item.options.addElement(option(8, 2));
        assertFalse(AutoBot.shouldSellItem(item));
        item.options.addElement(option(85, 3));
        item.grade = 5;
        assertFalse(AutoBot.shouldSellItem(item));
        // For type 8, options 6 and 7 sell, but adding option 16 keeps the item.
        item.options = new Vector();
        item.options.addElement(option(6, 2));
        item.options.addElement(option(7, 2));
        item.grade = 0;
        item.template.type = 8;
        assertTrue(AutoBot.shouldSellItem(item));
        item.options.addElement(option(16, 2));
        assertFalse(AutoBot.shouldSellItem(item));
    }
    
    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        // infoTime is left at 0, so shouldSellItem asks for details with container 2 and index 4.
        // It waits until the helper thread calls wakePendingU after 100 ms and then answers false.
        InventoryItem item = item(4, 40, 1, 0);
        item.containerType = 2;
        Thread server = new Thread(() -> {
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            AutoBot.wakePendingU();
        });
        server.start();
        assertFalse(AutoBot.shouldSellItem(item));
        server.join();
        assertTrue(has("PacketSender.requestItemInfo 2 4"));
    }
    
    // Stone training
    
    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        // Map 1 is both a blacksmith and a clan map. Four id-0 stones merge at cost 10 out of 100
        // yen, and ids 37 and 2 sit in slots 4 and 5.
        Config.blacksmithMaps = Config.clanMaps = new int[]{1};
        Char.craftStone = true;
        Char.stoneLevel = 3;
        GameState.mergeCosts = new int[]{10, 10};
        player.yen = 100;
        player.stage = 10;
        player.storage = new InventoryItem[2];
        player.items = new InventoryItem[9];
        for (int i = 0; i < 4; ++i) player.items[i] = item(i, 0, 0, 0);
        player.items[4] = item(4, 37, 0, 0);
        player.items[5] = item(5, 2, 0, 0);
        startGroupTask();
        await("ActionQueue.resume");
        String[] steps = {"PacketSender.useItem 4 5", "GameState.openPanel 6 1 1",
            "PacketSender.mergeItems 0,1,2,3", "PacketSender.openBox 4", "PacketSender.storeItem 5",
            "PacketSender.refreshBag"};
        // last starts at -1, and indexOf gives -1 for a missing step, so a missing or out-of-order
        // step fails the at > last check.
        int last = -1;
        for (int i = 0; i < steps.length; ++i) {
            int at = PacketSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // The merge leaves its result in slot 0 and empties slot 1.
        assertNotNull(player.items[0]);
        assertNull(player.items[1]);
    }
    
    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        Config.blacksmithMaps = new int[]{1};
        Char.craftStone = true;
        Char.stoneLevel = 3;
        // With merge costs of 1000 and the default yen, nothing is merged, opened or used, while
        // the bot still resumes.
        GameState.mergeCosts = new int[]{1000, 1000};
        player.stage = 10;
        player.box = new Object();
        player.items = new InventoryItem[9];
        for (int i = 0; i < 4; ++i) player.items[i] = item(i, 0, 0, 0);
        startGroupTask();
        await("ActionQueue.resume");
        assertFalse(recorded("mergeItems") || recorded("openBox") || recorded("useItem"));
    }
    
    // Picking up
    
    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        AutoBot.farming = true;
        // Only id 50 is kept. Object 3 at x 10 has id 51, so among the id-50 objects at 90, 40 and
        // 150, object 2 at 40 is picked.
        AutoBot.addKeptItem((short) 50);
        int[][] objects = {{1, 50, 90}, {2, 50, 40}, {3, 51, 10}, {4, 50, 150}};
        for (int i = 0; i < objects.length; ++i) {
            ground(objects[i][0], item(0, objects[i][1], 0, 0).template, objects[i][2]);
        }
        AutoBot.instance.start8();
        await("PacketSender.pickItem 2");
        assertFalse(recorded("pickItem 3"));
    }
    
    @Test
    public void fullBagPicksUpOnlyStackedOrType19() throws Exception {
        AutoBot.farming = true;
        Char.pickMoney = Char.pickPotions = true;
        // Two slots, with slot 0 holding id 60 of type 16. Object 1 is a new id 61, object 2 is
        // type 19, and object 3 matches the held id 60.
        player.items = new InventoryItem[2];
        player.items[0] = item(0, 60, 16, 0);
        int[][] objects = {{1, 61, 16}, {2, 62, 19}, {3, 60, 16}};
        for (int i = 0; i < objects.length; ++i) {
            GroundItem template = item(0, objects[i][1], objects[i][2], 0).template;
            template.stackable = true;
            ground(objects[i][0], template, 10 * i);
        }
        AutoBot.instance.start8();
        await("PacketSender.pickItem 2");
        // Removing object 2 as if it had been picked lets the bot move on to object 3. Object 1 is
        // never picked.
        GameState.groundItems.removeElementAt(1);
        await("PacketSender.pickItem 3");
        assertFalse(has("PacketSender.pickItem 1"));
    }
    
    // Full experience
    
    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        AutoBot.stopAtLevelPercent = true;
        // 970 of 1000 is 97%, so the task survives 250 ms. 980 reaches 98% and stops the bot.
        player.exp = 970;
        startGroupTask();
        Thread.sleep(250);
        assertNotNull(task());
        player.exp = 980;
        await("UiController.onAutoStopped");
        assertNull(task());
    }
    
    // Party checks
    
    @Test
    public void partyReadinessNeedsEveryTargetNear() {
        // With no targets and no party, the group is not ready.
        assertFalse(AutoBot.allMembersReady());
        AutoBot.targetNames.addElement("a");
        AutoBot.targetNames.addElement("b");
        // Both targets must be in the party and near me at x 0. b at x 100 is too far, x 99 is
        // near enough, and a member without a Char fails.
        member("me", 0);
        member("a", 50);
        assertFalse(AutoBot.allMembersReady());
        GroupMember b = member("b", 100);
        assertFalse(AutoBot.allMembersReady());
        b.character.x = 99;
        assertTrue(AutoBot.allMembersReady());
        b.character = null;
        assertFalse(AutoBot.allMembersReady());
        // With boss absent from the party and hp 0, waitForGroup only has to return.
        AutoBot.targetName = "boss";
        player.hp = 0;
        AutoBot.waitForGroup();
    }
    
    @Test
    public void groupMembershipSkipsTheHead() {
        // An empty party answers false. With a as its only member, a answers true.
        assertFalse(AutoBot.isNotGroupMember("a"));
        member("a", 0);
        assertTrue(AutoBot.isNotGroupMember("a"));
        member("b", 0);
        member("c", 0);
        // With a, b and c, c answers false and d true, and a answers true again since entry 0 is
        // passed over. After four more entries, d answers false.
        assertFalse(AutoBot.isNotGroupMember("c"));
        assertTrue(AutoBot.isNotGroupMember("d"));
        assertTrue(AutoBot.isNotGroupMember("a"));
        for (int i = 0; i < 4; ++i) member("x", 0);
        assertFalse(AutoBot.isNotGroupMember("d"));
    }
    
    @Test
    public void leaderTurnDependsOnRole() {
        // With no party, ally is not the leader's turn. Once targetName is me and me is in the
        // party, a listed ally is and a stranger is not.
        AutoBot.targetNames.addElement("ally");
        assertFalse(AutoBot.isLeaderTurn("ally"));
        AutoBot.targetName = "me";
        member("me", 0);
        assertTrue(AutoBot.isLeaderTurn("ally"));
        assertFalse(AutoBot.isLeaderTurn("stranger"));
        // With boss as leader, boss counts only after joining the party, and ally then no longer
        // does.
        AutoBot.targetName = "boss";
        assertFalse(AutoBot.isLeaderTurn("boss"));
        member("boss", 0);
        assertTrue(AutoBot.isLeaderTurn("boss"));
        assertFalse(AutoBot.isLeaderTurn("ally"));
        assertTrue(AutoBot.isInTargetList("ally"));
    }
    
    // Stat values
    
    @Test
    public void statValuesRoundTripThroughText() {
        assertEquals("", AutoBot.joinStatValues());
        // The double space yields an empty token. It and x both become -1, giving four values that
        // join back with single spaces.
        AutoBot.parseStatValues("1  x 3");
        assertArrayEquals(new int[]{1, -1, -1, 3}, AutoBot.statValues);
        assertEquals("1 -1 -1 3", AutoBot.joinStatValues());
        // Empty text gives a single -1.
        AutoBot.parseStatValues("");
        assertArrayEquals(new int[]{-1}, AutoBot.statValues);
    }
    
    // Kept item ids
    
    @Test
    public void keptIdsAreAddedRemovedAndCompacted() {
        // Removing 5 leaves -1 in slot 0, and compacting moves 7 there with -1 after it.
        AutoBot.addKeptItem((short) 5);
        AutoBot.addKeptItem((short) 5);
        AutoBot.addKeptItem((short) 7);
        AutoBot.removeKeptItem((short) 5);
        assertEquals(-1, AutoBot.keptItems[0]);
        AutoBot.compactKeptItems();
        assertEquals(7, AutoBot.keptItems[0]);
        assertEquals(-1, AutoBot.keptItems[1]);
        // 7 plus ids 100 to 129 make 31 entries, more than the 30 slots. The array grows to 40,
        // with 129 at index 30 and -1 after it.
        for (int i = 0; i < 30; ++i) AutoBot.addKeptItem((short) (100 + i));
        assertEquals(40, AutoBot.keptItems.length);
        assertEquals(129, AutoBot.keptItems[30]);
        assertEquals(-1, AutoBot.keptItems[31]);
    }
    
    @Test
    public void pickFilters() {
        // A type-26 item with id 9 and level 3 needs pickStones, and passes with stoneMinId 10 but
        // not 11.
        GroundItem t = item(0, 9, 26, 3).template;
        assertFalse(AutoBot.shouldPickItem(t));
        Char.pickStones = true;
        Char.stoneMinId = 11;
        assertFalse(AutoBot.shouldPickItem(t));
        Char.stoneMinId = 10;
        assertTrue(AutoBot.shouldPickItem(t));
        t.type = 17;
        // As type 17 it needs pickPotions and a level of at least potionMinLevel, here 4.
        Char.pickPotions = true;
        Char.potionMinLevel = 4;
        assertFalse(AutoBot.shouldPickItem(t));
        t.level = 4;
        assertTrue(AutoBot.shouldPickItem(t));
        t.type = 2;
        // Type 2 passes with autoEquip. Type 27 with this name needs pickEvent, and a special type
        // 30 passes with pickSpecial.
        Char.autoEquip = true;
        assertTrue(AutoBot.shouldPickItem(t));
        t.type = 27;
        t.name = "Vật phẩm Sự kiện 1";
        assertFalse(AutoBot.shouldPickItem(t));
        Char.pickEvent = true;
        assertTrue(AutoBot.shouldPickItem(t));
        t.type = 30;
        t.special = true;
        Char.pickSpecial = true;
        assertTrue(AutoBot.shouldPickItem(t));
    }
    
    // Approaching the NPC
    
    @Test
    public void approachStepsAwayFromNpc13OrGoesToSpawn() {
        // With NPC 13 at the same x 150 and 50 above the player, the player moves to 350. With the
        // NPC at x 500 it moves to 300, and both calls open the NPC menu.
        player.x = 150;
        player.y = 100;
        Char npc = new Char();
        npc.charId = 13;
        npc.x = 150;
        npc.y = 50;
        GameState.characters.addElement(npc);
        AutoBot.approachNpc();
        assertEquals(350, player.x);
        assertTrue(has("PacketSender.openNpcMenu"));
        npc.x = 500;
        AutoBot.approachNpc();
        assertEquals(300, player.x);
        // With the NPC at y 400 only the menu is opened, and the player does not move.
        npc.y = 400;
        PacketSender.calls.clear();
        AutoBot.approachNpc();
        assertEquals("[PacketSender.openNpcMenu]", PacketSender.calls.toString());
        // With an id-35 item in the bag, the player is sent to spawnY 900.
        player.items[0] = item(0, 35, 0, 0);
        Config.spawnY = 900;
        AutoBot.approachNpc();
        assertEquals(900, player.y);
    }
    
    // Duration format
    
    @Test
    public void durationIsFormattedByItsLargestUnit() {
        // Under an hour the format is mm:ss, under a day it is hours and minutes, and above that
        // days and hours. 90061 is 1 day 1 hour 1 minute 1 second, shown as 1d1h.
        assertEquals("00:59", AutoBot.formatDuration(59));
        assertEquals("01:00", AutoBot.formatDuration(60));
        assertEquals("59:59", AutoBot.formatDuration(3599));
        assertEquals("1h0'", AutoBot.formatDuration(3600));
        assertEquals("1h1'", AutoBot.formatDuration(3665));
        assertEquals("1d0h", AutoBot.formatDuration(86400));
        assertEquals("1d1h", AutoBot.formatDuration(90061));
    }
    
    // Defaults and clears
    
    @Test
    public void clearStaticsEmptiesAndInitStaticsRestoresDefaults() {
        // clearStatics nulls the instance and the lists and zeroes threshold. initStatics then
        // restores 30 empty kept slots, no stat values, and the thresholds 40 and 100.
        AutoBot.clearStatics();
        assertNull(AutoBot.instance);
        assertNull(AutoBot.keptItems);
        assertNull(AutoBot.targetNames);
        assertNull(AutoBot.dichvu);
        assertEquals(0, AutoBot.threshold);
        AutoBot.initStatics();
        assertNotNull(AutoBot.instance);
        assertNotNull(AutoBot.dichvu);
        assertEquals(30, AutoBot.keptItems.length);
        assertEquals(-1, AutoBot.keptItems[29]);
        assertEquals(0, AutoBot.statValues.length);
        assertEquals(40, AutoBot.threshold);
        assertEquals(100, AutoBot.hpThreshold);
        assertEquals(-1, AutoBot.autoRange);
        assertEquals(0, AutoBot.stepX.size());
    }
}
