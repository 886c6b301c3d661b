/*
 * Tests the AutoPlayer bot through its static state and the PacketSender calls vector, which holds
 * one string per outgoing action, so each test checks recorded lines rather than a live server.
 * setUp resets the static flags of AutoPlayer, PlayerState, GameWorld and MapState before each
 * test, because those statics outlive a test and the bot thread reads them. Tests that start the
 * bot thread drive it with await and serve, which release the bot's waits while polling the
 * record, and tearDown stops and joins that thread through reflection. Helper factories build
 * skills, items, options, enemies, party members and ground loot, setting only the fields the
 * tests need.
 */
package game.bot2;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AutoPlayerTest {

    /**
     * The same raw Vector that PacketSender appends to, so every assertion reads what the bot
     * sent; it is cleared at the end of setUp.
     */
    private static Vector calls = PacketSender.calls;
    private AutoPlayer bot;
    private PlayerState player;
    private ItemRef skill;

    @Before
    public void setUp() {
        // Must run before instance is read below; the last test shows it rebuilds instance,
        // dichvu, keptItemIds and the other defaults.
        AutoPlayer.cinitclone();
        AutoPlayer.currentTask = null;
        bot = AutoPlayer.instance;
        BotTask.currentSkill = null;
        HealTask.waitParty = false;
        PlayerState.instance = null;
        // Every option flag starts off except followOn, so each test turns on only the behaviour
        // it checks; the leader-command tests depend on followOn being true.
        PlayerState.anyZone = PlayerState.refreshOnMap = PlayerState.skillPointsOn = false;
        PlayerState.energyOn = PlayerState.autoSkillOn = PlayerState.skillUpOn = false;
        PlayerState.grabItems = PlayerState.smashStones = PlayerState.pickDrop = false;
        PlayerState.pickEquip = PlayerState.pickSpecial = PlayerState.pickMisc = false;
        PlayerState.pickEvent = PlayerState.autoSpend = PlayerState.noTrade = false;
        PlayerState.followOn = true;
        PlayerState.watchKind = PlayerState.stoneTier = PlayerState.minEquipLevel = 0;
        PlayerState.minTier = PlayerState.minStars = 0;
        player = PlayerState.current();
        player.playerName = "me";
        player.hp = 100;
        player.level = 1;
        // Twenty empty slots give a bag with room; the selling and pick-up tests replace it with
        // bags of 3 and 2 slots.
        player.bag = new ItemSlot[20];
        // Template 1 at level 1, placed in skill slot 1 with slot 0 empty; the "att 1 0 9" case
        // relies on slot 1 holding template 1.
        skill = skill(1, 1);
        player.lastSkill = skill;
        player.skills = new ItemRef[]{null, skill};
        GameWorld.partyList = new Vector();
        GameWorld.monsters = new Vector();
        GameWorld.enemies = new Vector();
        GameWorld.players = new Vector();
        // Every level needs 1000 experience, so exp 123 reports as 12.30% and exp 980 reaches the
        // 98% stop.
        GameWorld.expTable = new long[]{1000, 1000, 1000};
        MapState.currentMap = 1;
        MapState.zone = 0;
        // Names follow "Map i", which is why the position report for map 1 reads "Map 1".
        MapState.mapNames = new String[60];
        for (int i = 0; i < 60; i++) {
            MapState.mapNames[i] = "Map " + i;
        }
        // The chained assignment makes all three lists share one empty array; tests that need a
        // list assign it a new array of its own.
        MapState.playableMaps = MapState.typeAMaps = MapState.typeCMaps = new int[0];
        // Starting with fastMode on and disconnect off makes the auto command's switch of both
        // flags visible.
        ClientSettings.fastMode = true;
        banda5.disconnect = false;
        // Cleared last, so anything recorded while the statics were being reset is dropped.
        calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The thread field is private and static, so it is read by reflection with a null
        // receiver.
        Field field = AutoPlayer.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        // stop is called again on every 50 ms join until the thread is dead, so the thread has
        // ended before the next setUp resets the statics it reads.
        while (thread != null && thread.isAlive()) {
            AutoPlayer.stop();
            thread.join(50);
        }
    }

    /**
     * The template id is set equal to templateId, so code that matches a skill by either field
     * finds the same skill.
     */
    private static ItemRef skill(int templateId, int level) {
        ItemRef s = new ItemRef();
        s.templateId = templateId;
        s.level = level;
        s.template = new SkillTemplate();
        s.template.id = templateId;
        return s;
    }

    /**
     * The id is cast to short to fit the template's field; tests that need only an ItemFilter
     * build an item and take its template.
     */
    private static ItemSlot item(int uid, int id, int kind, int level) {
        ItemSlot item = new ItemSlot();
        item.uid = uid;
        item.template = new ItemFilter();
        item.template.id = (short) id;
        item.template.kind = kind;
        item.template.level = level;
        return item;
    }

    private static ItemOption option(int id, int kind) {
        ItemOption option = new ItemOption();
        option.detail = new OptionDetail();
        option.detail.id = id;
        option.detail.kind = kind;
        return option;
    }

    /**
     * An hp of 0 marks a dead enemy; the loop test expects such an enemy never to be attacked.
     */
    private static void enemy(int id, int templateId, int x, int hp) {
        Enemy enemy = new Enemy();
        enemy.id = id;
        enemy.templateId = templateId;
        enemy.posX = x;
        enemy.hp = hp;
        GameWorld.enemies.addElement(enemy);
    }

    /**
     * Members are appended in call order, and the membership test shows that the first entry is
     * treated differently from the rest.
     */
    private static PartyMember member(String name, int x) {
        PartyMember member = new PartyMember();
        member.name = name;
        member.position = new PlayerState();
        member.position.posX = x;
        GameWorld.partyList.addElement(member);
        return member;
    }

    /**
     * Appends a ground object at x whose ref is the item template the pick-up filters test.
     */
    private static void loot(int id, ItemFilter ref, int x) {
        MonsterEntry entry = new MonsterEntry();
        entry.monsterId = id;
        entry.ref = ref;
        entry.posX = x;
        GameWorld.monsters.addElement(entry);
    }

    /** Waits up to 3 s for a recorded line, playing the server meanwhile. */
    private static boolean await(String line) throws InterruptedException {
        // The record is checked before each round, so a line already present returns at once; 100
        // rounds of about 30 ms each give the 3 s limit.
        for (int i = 0; i < 100; i++) {
            if (has(line)) {
                return true;
            }
            serve(1);
        }
        return false;
    }

    /** Ends the item, merge, panel and load waits, 30 ms a round. */
    private static void serve(int rounds) throws InterruptedException {
        // Each round releases all four waits whether or not the bot is blocked on them, so a test
        // need not know which wait the bot has reached.
        for (int i = 0; i < rounds; i++) {
            AutoPlayer.releaseSkillUse();
            AutoPlayer.wakeBattleWait();
            AutoPlayer.releasePanel();
            AutoPlayer.releaseLoad();
            Thread.sleep(30);
        }
    }

    private static BotTask task() {
        return AutoPlayer.currentTask;
    }

    private static boolean use(ItemSlot item) {
        return AutoPlayer.shouldUseItem(item);
    }

    /**
     * Exact match on a whole recorded line.
     */
    private static boolean has(String line) {
        return calls.contains(line);
    }

    /**
     * Substring search over the joined record, so recorded("attack 1") would also match a line for
     * attack 12; it is used mostly for negative checks.
     */
    private static boolean recorded(String part) {
        return calls.toString().contains(part);
    }

    /**
     * Replies to whispered reports go to the sender "boss".
     */
    private static boolean sent(String text) {
        return has("PacketSender.sendWhisper boss " + text);
    }

    /**
     * The heal task is queued before start, so the thread finds a HealTask on the stack from its
     * first pass.
     */
    private void startHealing() {
        bot.queueHeal();
        bot.start();
    }

    // Typed commands

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto() throws Exception {
        // Position is set first because the y commands and the path point taken by "a" read it.
        player.posX = 100;
        player.posY = 200;
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, MapState.currentMap);
        assertTrue(bot.handleCommand("u"));
        assertTrue(bot.handleCommand("d30"));
        assertEquals(180, player.posY);
        assertTrue(bot.handleCommand("a"));
        // "a" appends the current y, 180 after the two y commands, as the first path point.
        assertEquals(Integer.valueOf(180), AutoPlayer.pathY.elementAt(0));
        // "da4" turns on stone smashing with tier 4 and saves the state.
        assertTrue(bot.handleCommand("da4"));
        assertTrue(PlayerState.smashStones);
        assertEquals(4, PlayerState.stoneTier);
        assertTrue(has("PlayerState.saveState"));
        // "auto" picks map 55, turns on pick-up and disconnect, turns off fastMode and fills 34
        // path x points.
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, task().mapId);
        assertTrue(AutoPlayer.pickUpEnabled && banda5.disconnect && !ClientSettings.fastMode);
        assertEquals(34, AutoPlayer.pathX.size());
        // "p" clears the task and undoes each of those settings.
        assertTrue(bot.handleCommand("p"));
        assertNull(task());
        assertFalse(AutoPlayer.pickUpEnabled || PlayerState.smashStones || banda5.disconnect);
        assertEquals(0, AutoPlayer.pathX.size());
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception {
        // A space between "gm" and the number makes the command fail, while "gm99" is accepted yet
        // leaves the map at 1.
        assertFalse(bot.handleCommand("gm 12"));
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, MapState.currentMap);
        assertFalse(bot.handleCommand("da1"));
        // With stone smashing off, "auto" shows a message box and queues no task.
        assertTrue(bot.handleCommand("auto"));
        assertTrue(has("MessageBox.show Bạn chưa cài luyện đá"));
        assertNull(task());
        assertTrue(bot.handleCommand("da"));
        assertTrue(PlayerState.smashStones);
        // "nda" queues a task on map 1 and turns on auto, pickSpecial and pick-up.
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, task().mapId);
        assertTrue(AutoPlayer.auto && PlayerState.pickSpecial && AutoPlayer.pickUpEnabled);
        assertTrue(bot.handleCommand("auto"));
        assertTrue(has("MessageBox.show Bạn đang bật auto"));
        // With pickSpecial cleared, "p" here leaves the task in place.
        PlayerState.pickSpecial = false;
        assertTrue(bot.handleCommand("p"));
        assertNotNull(task());
    }

    // Whispered reports

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition() {
        // A task started just now reports an hourly average of 0.
        bot.queueAttack(-1, 1);
        bot.onChatCommand("boss", "xemxu");
        assertTrue(sent("Trung bình 1h 0"));
        // Backdating the start by 1800000 ms (30 minutes) with 100 gained gives "Up 100 trong
        // 30:00" and an hourly average of 100 × 3600 / 1800 = 200; "XemXu" shows the report
        // command ignores case.
        task().startTime = System.currentTimeMillis() - 1800000L;
        player.yen = task().startYen + 100;
        player.exp = 123;
        player.expTotal = 500;
        player.posX = 7;
        player.posY = 8;
        bot.onChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + 12.30%"));
        bot.onChatCommand("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        // "STOP" in capitals leaves the task, while "stop" clears it and closes the session.
        bot.onChatCommand("boss", "STOP");
        assertNotNull(task());
        bot.onChatCommand("boss", "stop");
        assertNull(task());
        assertTrue(has("SessionManager.close"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt() {
        // With 10000 per level and expGain 5, the level report shows -0.05%, which is 5 / 10000 as
        // a percent, shown negative.
        GameWorld.expTable = new long[]{10000, 10000};
        player.expGain = 5;
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        bot.onChatCommand("boss", "mapup");
        bot.onChatCommand("boss", "xemxu");
        // With no task, the three reports together leave exactly 8 recorded lines.
        assertEquals(8, calls.size());
        // The record of a whisper also holds the sender's own name "me" between the target and the
        // text.
        assertTrue(has("ChatSender.send boss me LV: 1 + -0.05%"));
    }

    // Leader commands

    @Test
    public void leaderCommandsPushAndRetargetTasks() {
        // Naming "boss" as target makes it the sender whose remote commands are obeyed.
        AutoPlayer.targetName = "boss";
        // "tsa map zone" pushes an active attack task with target -1, and "ts map zone target"
        // sets the target too.
        bot.onRemoteCommand("boss", "tsa 10 2");
        BotTask attack = task();
        assertEquals(-1, attack.target);
        assertEquals(10, attack.mapId);
        assertEquals(2, attack.zoneId);
        assertTrue(attack.active);
        bot.onRemoteCommand("boss", "ts 11 3 7");
        assertEquals(7, task().target);
        // "map" and "khu" change the map and zone of the task already on the stack.
        bot.onRemoteCommand("boss", "map 12");
        bot.onRemoteCommand("boss", "khu 4");
        assertEquals(12, task().mapId);
        assertEquals(4, task().zoneId);
        ItemRef other = skill(5, 1);
        player.skills = new ItemRef[]{null, skill, other};
        // "att" pushes a HealTask and selects the skill whose template is 5 as currentSkill.
        bot.onRemoteCommand("boss", "att 5 1 9");
        assertTrue(task() instanceof HealTask);
        assertSame(other, BotTask.currentSkill);
        assertEquals(1, task().zoneId);
        // "waitGr" and "notifyGr" set and clear HealTask.waitParty, the flag the heal task holds
        // on.
        bot.onRemoteCommand("boss", "waitGr");
        assertTrue(HealTask.waitParty);
        bot.onRemoteCommand("boss", "notifyGr");
        assertFalse(HealTask.waitParty);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
        AutoPlayer.targetName = "boss";
        // A command from another sender, a "tsa" with one number, and "map" with no task are all
        // ignored.
        bot.onRemoteCommand("other", "tsa 10 2");
        bot.onRemoteCommand("boss", "tsa 10");
        bot.onRemoteCommand("boss", "map 12");
        assertNull(task());
        bot.queueRepair();
        // A repair task on the stack keeps "map" from changing its map.
        bot.onRemoteCommand("boss", "map 12");
        assertEquals(1, task().mapId);
        // With followOn off, or when the player's own name is the sender, "tsa" pushes nothing, so
        // the repair task stays on top.
        PlayerState.followOn = false;
        bot.onRemoteCommand("boss", "tsa 10 2");
        PlayerState.followOn = true;
        player.playerName = "boss";
        bot.onRemoteCommand("boss", "tsa 10 2");
        assertSame(AutoPlayer.repairTask, task());
        // The skill in slot 1 already has the template: no skill change
        player.playerName = "me";
        ItemRef other = skill(5, 1);
        BotTask.currentSkill = other;
        bot.onRemoteCommand("boss", "att 1 0 9");
        assertSame(other, BotTask.currentSkill);
    }

    // Task stack and the task's tick

    @Test
    public void taskStackPushesPopsAndClears() {
        // queueRepair links the previous task, popTask returns to it, queueSkill takes the map
        // from its second argument, and clearTask empties the stack.
        bot.queueAttack(-1, 3);
        BotTask attack = task();
        bot.queueRepair();
        assertSame(attack, task().previous);
        AutoPlayer.popTask();
        assertSame(attack, task());
        bot.queueHeal();
        assertTrue(task() instanceof HealTask);
        bot.queueSkill(-1, 4);
        assertEquals(4, task().mapId);
        AutoPlayer.clearTask();
        assertNull(task());
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
        // Enemy 1 has template 5, enemy 3 has 0 hp, so only enemy 2, template 6, fits the task's
        // target and is alive.
        enemy(1, 5, 300, 50);
        enemy(2, 6, 50, 50);
        enemy(3, 6, 20, 0);
        bot.queueAttack(6, 55);
        task().zoneId = 3;
        bot.start();
        assertTrue(await("PacketSender.attack 2"));
        // Travel to map 55 must be recorded before the change to zone 3.
        int travel = calls.indexOf("MapState.goTo 55");
        assertTrue(travel >= 0 && travel < calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, MapState.zone);
        assertFalse(recorded("attack 1") || recorded("attack 3"));
    }

    @Test
    public void healTaskHoldsWhileThePartyWaits() throws Exception {
        enemy(1, 5, 300, 50);
        // While waitParty is set, 300 ms pass with no attack; clearing it lets the attack through.
        HealTask.waitParty = true;
        startHealing();
        Thread.sleep(300);
        assertFalse(recorded("attack 1"));
        HealTask.waitParty = false;
        assertTrue(await("PacketSender.attack 1"));
    }

    // Bot thread and waits

    @Test
    public void pausedBotWaitsUntilReleased() throws Exception {
        enemy(1, 5, 300, 50);
        // The test expects one attack while paused, then waits 200 ms so the bot reaches the pause
        // wait before the record is cleared.
        player.paused = true;
        startHealing();
        assertTrue(await("PacketSender.attack 1"));
        Thread.sleep(200);
        calls.clear();
        Thread.sleep(300);
        assertFalse(recorded("attack 1"));
        // Only clearing paused and calling releaseResume starts the attacks again.
        player.paused = false;
        AutoPlayer.releaseResume();
        assertTrue(await("PacketSender.attack 1"));
    }

    @Test
    public void releaseEndsAWaitEarly() throws Exception {
        // awaitReply runs on its own thread; releasing it after 100 ms must end it well under 1.5
        // s and clear waitingReply.
        Thread waiter = new Thread(AutoPlayer::awaitReply);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        AutoPlayer.releaseReply();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(AutoPlayer.waitingReply);
    }

    // Skill points

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
        SkillTemplate template = skill.template;
        // Levels 0 to 3 need player level 1 but level 4 needs 9, so a level-1 player can raise the
        // skill from 1 only to 3: 2 points for skill 1.
        template.maxLevel = 4;
        template.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++) {
            template.levels[i] = new SkillLevel();
            template.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        PlayerState.skillPointsOn = true;
        startHealing();
        assertTrue(await("PacketSender.upgradeSkill 1 2"));
        // A reply without a level change: no reset, and the points are sent again
        Thread.sleep(50);
        calls.clear();
        AutoPlayer.releaseSkillUp();
        assertTrue(await("PacketSender.upgradeSkill 1 2"));
        assertFalse(recorded("SessionManager.reset"));
        Thread.sleep(50);
        // With no points left and the skill at level 3, the next release leads to a session reset.
        player.skillPoints = 0;
        skill.level = 3;
        AutoPlayer.releaseSkillUp();
        assertTrue(await("SessionManager.reset"));
    }

    // Potential points

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception {
        // Of 150 points, the first 100 go as 60 to stat 0 and 40 to stat 2.
        player.energy = 150;
        PlayerState.energyOn = true;
        // The task begins with no skill; a skill selected later must not end the pass
        player.lastSkill = null;
        startHealing();
        assertTrue(await("PacketSender.addEnergy 0 60"));
        assertTrue(has("PacketSender.addEnergy 2 40"));
        Thread.sleep(50);
        player.lastSkill = skill;
        // With bonus set, the 30 remaining points go entirely to stat 3.
        player.energy = 30;
        player.bonus = true;
        AutoPlayer.releasePotential();
        assertTrue(await("PacketSender.addEnergy 3 30"));
    }

    // Field map and bought items

    @Test
    public void fieldMapIsLeftWhenNoBoughtItemIsLeft() throws Exception {
        // On a listed field map with no bought item in the bag, the bot records setSlot 0 and then
        // fights.
        MapState.playableMaps = new int[]{1};
        PlayerState.autoSkillOn = PlayerState.skillUpOn = true;
        PlayerState.watchKind = 30;
        startHealing();
        assertTrue(await("CombatHelper.fight"));
        assertTrue(has("MapState.setSlot 0"));
    }

    @Test
    public void boughtItemsAreRequestedOnTypeAMaps() throws Exception {
        // On type-A map 138 with watchKind 50 and stamina 4, the bot requests items by useSkill 9
        // 7 2 and then 9 6 1.
        MapState.typeAMaps = new int[]{138};
        MapState.currentMap = 138;
        PlayerState.skillUpOn = true;
        PlayerState.watchKind = 50;
        player.stamina = 4;
        startHealing();
        assertTrue(await("PacketSender.useSkill 9 7 2"));
        assertTrue(await("PacketSender.useSkill 9 6 1"));
        // A queue entry and watchKind 30 lead to the request 9 3 1.
        QueueEntry entry = new QueueEntry();
        entry.item = new QueueItem();
        player.queue.addElement(entry);
        PlayerState.watchKind = 30;
        assertTrue(await("PacketSender.useSkill 9 3 1"));
        // Once the bag holds item 30 (kind 18, level 30) and item 35, no further useSkill may be
        // recorded; serve(5) first lets requests already under way finish before the record is
        // cleared.
        player.bag[0] = item(0, 30, 18, 30);
        player.bag[1] = item(1, 35, 0, 0);
        serve(5);
        calls.clear();
        serve(10);
        assertFalse(recorded("useSkill"));
    }

    // Selling

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
        MapState.typeAMaps = new int[]{1};
        PlayerState.grabItems = true;
        // The three-slot bag holds one locked item with option id 3, kind 3, which is sold by
        // useItem 1 1 and left as the selected item.
        player.bag = new ItemSlot[3];
        ItemSlot sold = item(1, 40, 1, 0);
        sold.lockTime = 1;
        sold.optionList = new Vector();
        sold.optionList.addElement(option(3, 3));
        player.bag[1] = sold;
        startHealing();
        assertTrue(await("PacketSender.useItem 1 1"));
        assertSame(sold, GameWorld.uiState().selectedItem);
    }

    @Test
    public void sellFilterRules() {
        // The cases pin the filter: null, a charged item or kind 12 is kept; kind 30 is sold
        // unless quality is 1; kind 1 with quality 5 is sold.
        assertFalse(use(null));
        ItemSlot item = item(0, 40, 1, 0);
        item.lockTime = 1;
        item.optionList = new Vector();
        item.charges = 1;
        assertFalse(use(item));
        item.charges = 0;
        item.template.kind = 12;
        assertFalse(use(item));
        item.template.kind = 30;
        assertTrue(use(item));
        item.quality = 1;
        assertFalse(use(item));
        item.template.kind = 1;
        item.quality = 5;
        assertTrue(use(item));
        // Options 0 and 1 allow the sale, adding option 8 blocks it, and option 85 with quality 5
        // still blocks it.
        item.quality = 0;
        item.optionList.addElement(option(0, 2));
        item.optionList.addElement(option(1, 2));
        assertTrue(use(item));
        item.optionList.addElement(option(8, 2));
        assertFalse(use(item));
        item.optionList.addElement(option(85, 3));
        item.quality = 5;
        assertFalse(use(item));
        // For kind 8, options 6 and 7 allow the sale and adding option 16 blocks it.
        item.optionList = new Vector();
        item.optionList.addElement(option(6, 2));
        item.optionList.addElement(option(7, 2));
        item.quality = 0;
        item.template.kind = 8;
        assertTrue(use(item));
        item.optionList.addElement(option(16, 2));
        assertFalse(use(item));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception {
        // The item has no option list, so the filter sends discardItem with slot 2 and uid 4,
        // waits for the load that the helper thread releases after 100 ms, and returns false.
        ItemSlot item = item(4, 40, 1, 0);
        item.slotIndex = 2;
        Thread server = new Thread(() -> {
            SkillTask.Sleep(100);
            AutoPlayer.releaseLoad();
        });
        server.start();
        assertFalse(use(item));
        server.join();
        assertTrue(has("PacketSender.discardItem 2 4"));
    }

    // Stone training

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception {
        // Four id-0 items, item 37 and item 2 in the bag, tier 3, and yen 100 against a merge cost
        // of 10 set up one full round of use, merge and store.
        MapState.typeAMaps = MapState.typeCMaps = new int[]{1};
        PlayerState.smashStones = true;
        PlayerState.stoneTier = 3;
        GameWorld.mergeCost = new long[]{10, 10};
        player.yen = 100;
        player.stamina = 10;
        player.storage = new ItemSlot[2];
        player.bag = new ItemSlot[9];
        for (int i = 0; i < 4; i++) {
            player.bag[i] = item(i, 0, 0, 0);
        }
        player.bag[4] = item(4, 37, 0, 0);
        player.bag[5] = item(5, 2, 0, 0);
        startHealing();
        assertTrue(await("CombatHelper.stop"));
        String[] steps = {"PacketSender.equipItem 4 5", "GameWorld.setPanel 6 1 1",
            "PacketSender.mergeItems 0,1,2,3", "PacketSender.openPanel 4",
            "PacketSender.dropItem 5", "PacketSender.clearQueue"};
        // Starting from -1 makes a missing step fail, since indexOf then returns -1, and each step
        // must come after the one before it.
        int last = -1;
        for (int i = 0; i < steps.length; i++) {
            int at = calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        // After merging, slot 0 holds the result and slot 1 is empty.
        assertNotNull(player.bag[0]);
        assertNull(player.bag[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception {
        MapState.typeAMaps = new int[]{1};
        PlayerState.smashStones = true;
        PlayerState.stoneTier = 3;
        // A merge cost of 1000 with no yen stops the pass before any merge, panel or equip is
        // recorded.
        GameWorld.mergeCost = new long[]{1000, 1000};
        player.stamina = 10;
        player.pendingItem = new Object();
        player.bag = new ItemSlot[9];
        for (int i = 0; i < 4; i++) {
            player.bag[i] = item(i, 0, 0, 0);
        }
        startHealing();
        assertTrue(await("CombatHelper.stop"));
        assertFalse(recorded("mergeItems") || recorded("openPanel") || recorded("equipItem"));
    }

    // Picking up

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception {
        AutoPlayer.pickUpEnabled = true;
        AutoPlayer.addKeptItem((short) 50);
        // Each row is object id, template id and x; object 3 lies at x 10 but template 51 is not
        // kept, so object 2 at x 40 is picked before objects 1 and 4.
        int[][] objects = {{1, 50, 90}, {2, 50, 40}, {3, 51, 10}, {4, 50, 150}};
        for (int i = 0; i < objects.length; i++) {
            loot(objects[i][0], item(0, objects[i][1], 0, 0).template, objects[i][2]);
        }
        bot.start();
        assertTrue(await("PacketSender.pickMonster 2"));
        assertFalse(recorded("pickMonster 3"));
    }

    @Test
    public void fullBagPicksUpOnlyStackedOrKind19() throws Exception {
        AutoPlayer.pickUpEnabled = true;
        PlayerState.pickDrop = PlayerState.pickEquip = true;
        // The bag holds one kind-16 item, id 60, in a two-slot bag.
        player.bag = new ItemSlot[2];
        player.bag[0] = item(0, 60, 16, 0);
        // All three objects stack; the bot picks kind 19 first, then the object matching the bag's
        // id 60, and never id 61.
        int[][] objects = {{1, 61, 16}, {2, 62, 19}, {3, 60, 16}};
        for (int i = 0; i < objects.length; i++) {
            ItemFilter ref = item(0, objects[i][1], objects[i][2], 0).template;
            ref.stackable = true;
            loot(objects[i][0], ref, 10 * i);
        }
        bot.start();
        assertTrue(await("PacketSender.pickMonster 2"));
        // Removing object 2 from the list lets the next pick be seen.
        GameWorld.monsters.removeElementAt(1);
        assertTrue(await("PacketSender.pickMonster 3"));
        assertFalse(has("PacketSender.pickMonster 1"));
    }

    // Full experience

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception {
        // At 970 of 1000 (97%) the bot keeps its task; at 980 (98%) it closes the session and
        // clears the task.
        AutoPlayer.stopAtLevelTarget = true;
        player.exp = 970;
        startHealing();
        Thread.sleep(250);
        assertNotNull(task());
        player.exp = 980;
        assertTrue(await("SessionManager.close"));
        assertNull(task());
    }

    // Party checks

    @Test
    public void partyReadinessNeedsEveryAllyNear() {
        // Readiness needs every listed ally present with a position; an ally at x 100 from "me" at
        // 0 fails, while 99 passes.
        assertFalse(AutoPlayer.allPartyReady());
        AutoPlayer.partyNames.addElement("a");
        AutoPlayer.partyNames.addElement("b");
        member("me", 0);
        member("a", 50);
        assertFalse(AutoPlayer.allPartyReady());
        PartyMember b = member("b", 100);
        assertFalse(AutoPlayer.allPartyReady());
        b.position.posX = 99;
        assertTrue(AutoPlayer.allPartyReady());
        b.position = null;
        assertFalse(AutoPlayer.allPartyReady());
        // With the target set and hp 0, waitUntilReady must return rather than block the test.
        AutoPlayer.targetName = "boss";
        player.hp = 0;
        AutoPlayer.waitUntilReady();
    }

    @Test
    public void partyMembershipSkipsTheHead() {
        // An empty list gives false; a list with one member "a" gives true for "a".
        assertFalse(AutoPlayer.isNotInParty("a"));
        member("a", 0);
        assertTrue(AutoPlayer.isNotInParty("a"));
        member("b", 0);
        member("c", 0);
        // With three members, "c" gives false, "d" gives true, and "a" still gives true, since the
        // first entry is skipped.
        assertFalse(AutoPlayer.isNotInParty("c"));
        assertTrue(AutoPlayer.isNotInParty("d"));
        assertTrue(AutoPlayer.isNotInParty("a"));
        // With seven members even the absent "d" gives false.
        for (int i = 0; i < 4; i++) {
            member("x", 0);
        }
        assertFalse(AutoPlayer.isNotInParty("d"));
    }

    @Test
    public void leaderDependsOnRole() {
        AutoPlayer.partyNames.addElement("ally");
        // With no party, an ally is not a leader.
        assertFalse(AutoPlayer.isLeader("ally"));
        // When the target is the player's own name and the player is in the party, an ally counts
        // as leader but a stranger does not.
        AutoPlayer.targetName = "me";
        member("me", 0);
        assertTrue(AutoPlayer.isLeader("ally"));
        assertFalse(AutoPlayer.isLeader("stranger"));
        // Otherwise only the named target counts as leader, and only once listed as a member.
        AutoPlayer.targetName = "boss";
        assertFalse(AutoPlayer.isLeader("boss"));
        member("boss", 0);
        assertTrue(AutoPlayer.isLeader("boss"));
        assertFalse(AutoPlayer.isLeader("ally"));
        assertTrue(AutoPlayer.inParty("ally"));
    }

    // Point ids

    @Test
    public void levelsRoundTripThroughText() {
        assertEquals("", AutoPlayer.levelsToString());
        // A double space and the "x" each become -1, so the text round-trips as "1 -1 -1 3".
        AutoPlayer.parseLevels("1  x 3");
        assertArrayEquals(new int[]{1, -1, -1, 3}, AutoPlayer.levels);
        assertEquals("1 -1 -1 3", AutoPlayer.levelsToString());
        AutoPlayer.parseLevels("");
        assertArrayEquals(new int[]{-1}, AutoPlayer.levels);
    }

    // Kept item ids

    @Test
    public void keptItemIdsAreAddedRemovedAndCompacted() {
        // The second add of 5 stores nothing, so removing 5 leaves -1 only at slot 0 and
        // compacting moves 7 there.
        AutoPlayer.addKeptItem((short) 5);
        AutoPlayer.addKeptItem((short) 5);
        AutoPlayer.addKeptItem((short) 7);
        AutoPlayer.removeKeptItem((short) 5);
        assertEquals(-1, AutoPlayer.keptItemIds[0]);
        AutoPlayer.compactKeptItems();
        assertEquals(7, AutoPlayer.keptItemIds[0]);
        assertEquals(-1, AutoPlayer.keptItemIds[1]);
        // Thirty more ids make 31 in the 30 slots, so the array grows to 40, with the last id 129
        // at slot 30 and -1 after it.
        for (int i = 0; i < 30; i++) {
            AutoPlayer.addKeptItem((short) (100 + i));
        }
        assertEquals(40, AutoPlayer.keptItemIds.length);
        assertEquals(129, AutoPlayer.keptItemIds[30]);
        assertEquals(-1, AutoPlayer.keptItemIds[31]);
    }

    @Test
    public void keepFilters() {
        // With every pick option off, kind 26 is not kept; pickSpecial keeps it when minTier is 10
        // but not 11.
        ItemFilter t = item(0, 9, 26, 3).template;
        assertFalse(AutoPlayer.shouldKeepItem(t));
        PlayerState.pickSpecial = true;
        PlayerState.minTier = 11;
        assertFalse(AutoPlayer.shouldKeepItem(t));
        PlayerState.minTier = 10;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        // Kind 17 with pickEquip is kept once its level reaches minEquipLevel 4.
        t.kind = 17;
        PlayerState.pickEquip = true;
        PlayerState.minEquipLevel = 4;
        assertFalse(AutoPlayer.shouldKeepItem(t));
        t.level = 4;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        t.kind = 2;
        PlayerState.grabItems = true;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        // A kind-27 event item needs pickEvent; a kind-30 misc item is kept with pickMisc.
        t.kind = 27;
        t.label = "Vật phẩm Sự kiện 1";
        assertFalse(AutoPlayer.shouldKeepItem(t));
        PlayerState.pickEvent = true;
        assertTrue(AutoPlayer.shouldKeepItem(t));
        t.kind = 30;
        t.misc = true;
        PlayerState.pickMisc = true;
        assertTrue(AutoPlayer.shouldKeepItem(t));
    }

    // Moving away

    @Test
    public void moveAwayStepsFromPlayer13OrGoesDown() {
        // Player 13 at the same x and 50 above moves the player to x 350 and records moveToSafe.
        player.posX = 150;
        player.posY = 100;
        PlayerState npc = new PlayerState();
        npc.playerId = 13;
        npc.posX = 150;
        npc.posY = 50;
        GameWorld.players.addElement(npc);
        AutoPlayer.moveAwayFromTarget();
        assertEquals(350, player.posX);
        assertTrue(has("PacketSender.moveToSafe"));
        // With player 13 at x 500 the player moves to x 300; once it is at y 400, only moveToSafe
        // is recorded.
        npc.posX = 500;
        AutoPlayer.moveAwayFromTarget();
        assertEquals(300, player.posX);
        npc.posY = 400;
        calls.clear();
        AutoPlayer.moveAwayFromTarget();
        assertEquals("[PacketSender.moveToSafe]", calls.toString());
        // With item 35 in the bag, the player goes to MapState.targetY.
        player.bag[0] = item(0, 35, 0, 0);
        MapState.targetY = 900;
        AutoPlayer.moveAwayFromTarget();
        assertEquals(900, player.posY);
    }

    // Time format

    @Test
    public void timeIsFormattedByItsLargestUnit() {
        // Under an hour the format is mm:ss; hours show as h and minutes, days as d and hours,
        // with smaller units dropped: 3665 s is 1h1' and 90061 s is 1d1h.
        assertEquals("00:59", AutoPlayer.formatTime(59));
        assertEquals("01:00", AutoPlayer.formatTime(60));
        assertEquals("59:59", AutoPlayer.formatTime(3599));
        assertEquals("1h0'", AutoPlayer.formatTime(3600));
        assertEquals("1h1'", AutoPlayer.formatTime(3665));
        assertEquals("1d0h", AutoPlayer.formatTime(86400));
        assertEquals("1d1h", AutoPlayer.formatTime(90061));
    }

    // Defaults and clears

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults() {
        // clears nulls the instance, lists and dichvu and zeroes currentLevel; cinitclone restores
        // 30 kept slots of -1, no levels, currentLevel 40, expLimit 100, minLevel -1 and an empty
        // path.
        AutoPlayer.clears();
        assertNull(AutoPlayer.instance);
        assertNull(AutoPlayer.keptItemIds);
        assertNull(AutoPlayer.partyNames);
        assertNull(AutoPlayer.dichvu);
        assertEquals(0, AutoPlayer.currentLevel);
        AutoPlayer.cinitclone();
        assertNotNull(AutoPlayer.instance);
        assertNotNull(AutoPlayer.dichvu);
        assertEquals(30, AutoPlayer.keptItemIds.length);
        assertEquals(-1, AutoPlayer.keptItemIds[29]);
        assertEquals(0, AutoPlayer.levels.length);
        assertEquals(40, AutoPlayer.currentLevel);
        assertEquals(100, AutoPlayer.expLimit);
        assertEquals(-1, AutoPlayer.minLevel);
        assertEquals(0, AutoPlayer.pathX.size());
    }
}
