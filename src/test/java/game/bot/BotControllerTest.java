/*
 * Exercises BotController through JUnit, with the tests sharing its static state, which is
 * imported statically so tests use its members unqualified. Before each test, every PlayerState
 * flag, Game collection and map list is reset. Tests then either call the command and filter
 * methods directly, or start the loop with start2, usually through startBuffing.
 * ServerSender.calls is the visible record: each server request or screen action appears there as
 * one text line. recorded checks for an exact line and has for a substring. await and serve
 * release the controller's waits every 30 ms in place of server replies, and tearDown stops the
 * thread.
 */
package game.bot;

import static game.bot.BotController.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BotControllerTest {

    /**
     * Fetched from PlayerState.current after PlayerState.instance is cleared, so each test's name,
     * hp, level and bag are written onto a player that is not the previous test's.
     */
    private PlayerState player;
    /**
     * Skill id 1 at step 1, used both as player.botTask and as slot 1 of the skill array; the
     * skill-point and leader tests rely on that.
     */
    private Skill skill;

    @Before
    public void setUp()
    {
        // cinitclone runs first so its defaults exist before the lines below override individual
        // fields.
        cinitclone();
        currentTask = null;
        BotTask.current = null;
        BuffTask.waitGroup = false;
        PlayerState.instance = null;
        // Every option flag starts off so each test turns on only what it checks; followLeader is
        // the one flag that starts on.
        PlayerState.anyArea = PlayerState.recheckMap = PlayerState.autoSkillPoints = PlayerState.autoPotential = false;
        PlayerState.leaveToBuy = PlayerState.autoBuyItems = PlayerState.equipMode = PlayerState.refineStones = false;
        PlayerState.pickType19 = PlayerState.pickType16And17 = PlayerState.pickType26 = false;
        PlayerState.pickSpecial = PlayerState.pickEventItems = PlayerState.pickItems = PlayerState.altMode = false;
        PlayerState.followLeader = true;
        PlayerState.buyItemLevel = PlayerState.stoneTiers = PlayerState.minLevelType16And17 = 0;
        PlayerState.minIdType26 = PlayerState.equipLevel = 0;
        player = PlayerState.current();
        player.playerName = "me";
        player.hp = 100;
        player.level = 1;
        // Twenty empty slots mean the bag is not full until a test replaces it with a smaller
        // array.
        player.items = new Unit[20];
        skill = skill(1, 1);
        player.botTask = skill;
        player.skills = new Skill[] {null, skill};
        Game.party = new Vector();
        Game.groundItems = new Vector();
        Game.mobs = new Vector();
        Game.players = new Vector();
        // Equal entries of 1000 make level progress exp out of 1000 at level 1, so 123 reads
        // 12.30% and 980 reaches 98%.
        Game.expTable = new long[] {1000, 1000, 1000};
        MapInfo.mapId = 1;
        MapInfo.area = 0;
        MapInfo.mapNames = new String[60];
        for (int i = 0; i < 60; i++)
        {
            MapInfo.mapNames[i] = "Map " + i;
        }
        // All three map lists share one empty array, keeping the boss, pvp and dungeon branches
        // off until a test lists map 1 or 138.
        MapInfo.bossMaps = MapInfo.pvpMaps = MapInfo.dungeonMaps = new int[0];
        ConfigFlags.enabled = true;
        banda5.enabled = false;
        // The record is static and shared between tests. It is emptied so stale lines cannot
        // satisfy await or change an exact count.
        ServerSender.calls.clear();
    }

    @After
    public void tearDown()
        throws Exception
    {
        // thread is private and static, so it is read by reflection; stop and a 50 ms join repeat
        // until the thread is no longer alive, so no loop runs into the next reset.
        Field field = BotController.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread)field.get(null);
        while (thread != null && thread.isAlive())
        {
            stop();
            thread.join(50);
        }
    }

    /**
     * Builds a skill whose skillData carries the same id; j becomes the step.
     */
    private static Skill skill(int i, int j)
    {
        Skill s = new Skill();
        s.id = i;
        s.step = j;
        s.skillData = new SkillData();
        s.skillData.id = i;
        return s;
    }

    /**
     * Builds a bag unit at slot i with item info of the given id, type and level.
     */
    private static Unit unit(int i, int id, int type, int level)
    {
        Unit unit = new Unit();
        unit.index = i;
        unit.info = new ItemInfo();
        unit.info.id = id;
        unit.info.type = type;
        unit.info.level = level;
        return unit;
    }

    /**
     * Builds an effect from a spec id and kind, the two values the sell-filter cases vary.
     */
    private static Effect effect(int id, int kind)
    {
        Effect effect = new Effect();
        effect.spec = new EffectSpec();
        effect.spec.id = id;
        effect.spec.kind = kind;
        return effect;
    }

    /**
     * Appends a mob; hp 0 marks one the fight test expects to be skipped.
     */
    private static void mob(int id, int templateId, int x, int hp)
    {
        Mob mob = new Mob();
        mob.id = id;
        mob.templateId = templateId;
        mob.x = x;
        mob.hp = hp;
        Game.mobs.addElement(mob);
    }

    /**
     * Appends a party member whose player stands at x; the readiness test treats a gap of 99 as
     * near and 100 as too far.
     */
    private static PartyMember member(String name, int x)
    {
        PartyMember member = new PartyMember();
        member.name = name;
        member.player = new PlayerState();
        member.player.x = x;
        Game.party.addElement(member);
        return member;
    }

    /**
     * Here x comes before type, unlike the bag helper; flag sets requiresSlot on the dropped
     * item's info, and the full-bag test sets it true.
     */
    private static void ground(int id, int templateId, int x, int type, boolean flag)
    {
        MonsterInfo info = new MonsterInfo();
        info.id = id;
        info.item = unit(0, templateId, type, 0).info;
        info.item.requiresSlot = flag;
        info.x = x;
        Game.groundItems.addElement(info);
    }

    // waits up to 3 s for a recorded line, playing the server's item and panel answers meanwhile
    private static boolean await(String s)
        throws InterruptedException
    {
        // 100 rounds of about 30 ms give roughly three seconds; the check runs before each round,
        // so a line already present returns at once.
        for (int i = 0; i < 100; i++)
        {
            if (recorded(s))
            {
                return true;
            }
            serve(1);
        }
        return false;
    }

    private static void serve(int n)
        throws InterruptedException
    {
        // Each round releases all four waits whether or not the controller is in one, then sleeps
        // 30 ms so the loop can reach its next wait.
        for (int i = 0; i < n; i++)
        {
            releaseWaitingItem();
            releaseNotify();
            releaseWaitingBattle();
            releaseWaitingRoute();
            Thread.sleep(30);
        }
    }

    /**
     * Exact match on a chat sent back to "boss", so s must be the whole message.
     */
    private static boolean sent(String s)
    {
        return recorded("ServerSender.chatTo boss " + s);
    }

    private static boolean recorded(String s)
    {
        return ServerSender.calls.contains(s);
    }

    /**
     * Substring search over the whole record, for checks that a call is absent with any arguments.
     */
    private static boolean has(String s)
    {
        return ServerSender.calls.toString().contains(s);
    }

    /**
     * Pushes a BuffTask and then starts the loop; most loop tests go through here, so the task
     * exists before the thread first runs.
     */
    private static void startBuffing()
    {
        instance.startBuff();
        instance.start2();
    }

    // typed commands

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto()
        throws Exception
    {
        BotController bot = instance;
        player.x = 100;
        player.y = 200;
        // From y 200, "u" then "d30" leave 180, which "a" stores as the first path y; "da4" sets
        // three flags: refining on, stoneTiers 4, and a save.
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, MapInfo.mapId);
        assertTrue(bot.handleCommand("u"));
        assertTrue(bot.handleCommand("d30"));
        assertEquals(180, player.y);
        assertTrue(bot.handleCommand("a"));
        assertEquals(Integer.valueOf(180), pathYs.elementAt(0));
        assertTrue(bot.handleCommand("da4"));
        assertTrue(PlayerState.refineStones);
        assertEquals(4, PlayerState.stoneTiers);
        assertTrue(recorded("PlayerState.save"));
        // With refining on, "auto" targets map 55, turns on pickup and banda5, turns off
        // ConfigFlags and loads 34 path points; "p" reverts all of it.
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, currentTask.targetMap);
        assertTrue(autoPickUp && banda5.enabled && !ConfigFlags.enabled);
        assertEquals(34, pathXs.size());
        assertTrue(bot.handleCommand("p"));
        assertNull(currentTask);
        assertFalse(autoPickUp || PlayerState.refineStones || banda5.enabled);
        assertEquals(0, pathXs.size());
        // An unknown command returns false, meaning it was not handled.
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches()
        throws Exception
    {
        BotController bot = instance;
        // "gm 12" with a space is rejected, and "gm99" is accepted but leaves map 1, since only 60
        // map names exist.
        assertFalse(bot.handleCommand("gm 12"));
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, MapInfo.mapId);
        // "da1" is rejected, so refining stays off and "auto" shows the notice that refining is
        // not set up, without pushing a task.
        assertFalse(bot.handleCommand("da1"));
        assertTrue(bot.handleCommand("auto"));
        assertTrue(recorded("ChatOutput.show Bạn chưa cài luyện đá"));
        assertNull(currentTask);
        assertTrue(bot.handleCommand("da"));
        assertTrue(PlayerState.refineStones);
        // "nda" starts auto on map 1 with pickType26 and pickup on; a repeated "auto" only reports
        // that auto is already running.
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, currentTask.targetMap);
        assertTrue(auto && PlayerState.pickType26 && autoPickUp);
        assertTrue(bot.handleCommand("auto"));
        assertTrue(recorded("ChatOutput.show Bạn đang bật auto"));
        // After pickType26 is cleared, "p" leaves the current task in place.
        PlayerState.pickType26 = false;
        assertTrue(bot.handleCommand("p"));
        assertNotNull(currentTask);
    }

    // whispered reports

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition()
    {
        BotController bot = instance;
        // moveTo pushes a task holding startedAt and startYen; right away the hourly average reads
        // 0.
        bot.moveTo(-1, 1);
        bot.onChatCommand("boss", "xemxu");
        assertTrue(sent("Trung bình 1h 0"));
        // Moving startedAt back 1,800,000 ms gives 30:00 elapsed; 100 yen over 1800 s works out to
        // 100 × 3600 / 1800 = 200 per hour.
        currentTask.startedAt = System.currentTimeMillis() - 1800000L;
        player.yen = currentTask.startYen + 100;
        player.exp = 123;
        // expTotal 500 is set, yet the level report below still reads 123 of 1000, so it does not
        // enter that percentage.
        player.expTotal = 500;
        player.x = 7;
        player.y = 8;
        bot.onChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + 12.30%"));
        // mapup reports x-y, the name from mapNames and the area id.
        bot.onChatCommand("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        // "XemXu" was answered above, but stop is case-sensitive: "STOP" does nothing, "stop"
        // clears the task and stops auto.
        bot.onChatCommand("boss", "STOP");
        assertNotNull(currentTask);
        bot.onChatCommand("boss", "stop");
        assertNull(currentTask);
        assertTrue(recorded("Scheduler.stopAuto"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt()
    {
        BotController bot = instance;
        // expCap 5 against entries of 10000 gives -5 / 10000, shown as -0.05%.
        Game.expTable = new long[] {10000, 10000};
        player.expCap = 5;
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        // With no task, the three requests leave exactly eight records, and each reply is also
        // echoed to the chat manager.
        bot.onChatCommand("boss", "mapup");
        bot.onChatCommand("boss", "xemxu");
        assertEquals(8, ServerSender.calls.size());
        assertTrue(recorded("ChatManager.addMessage boss me LV: 1 + -0.05%"));
    }

    // leader commands

    @Test
    public void leaderCommandsPushAndRetargetTasks()
    {
        BotController bot = instance;
        // Only commands from targetName are obeyed; "tsa" sets map and area with target -1, and
        // "ts" adds target 7.
        targetName = "boss";
        bot.handleRemoteCommand("boss", "tsa 10 2");
        BotTask task = currentTask;
        assertEquals(-1, task.target);
        assertEquals(10, task.targetMap);
        assertEquals(2, task.targetArea);
        assertTrue(task.remote);
        bot.handleRemoteCommand("boss", "ts 11 3 7");
        assertEquals(7, currentTask.target);
        // "map" and "khu" change the current task's map and area.
        bot.handleRemoteCommand("boss", "map 12");
        bot.handleRemoteCommand("boss", "khu 4");
        assertEquals(12, currentTask.targetMap);
        assertEquals(4, currentTask.targetArea);
        Skill other = skill(5, 1);
        player.skills = new Skill[] {null, skill, other};
        // "att 5 1 9" pushes a BuffTask, makes skill id 5 the current skill and sets area 1.
        bot.handleRemoteCommand("boss", "att 5 1 9");
        assertTrue(currentTask instanceof BuffTask);
        assertSame(other, BotTask.current);
        assertEquals(1, currentTask.targetArea);
        // "waitGr" and "notifyGr" set and clear the shared flag that holds BuffTask.
        bot.handleRemoteCommand("boss", "waitGr");
        assertTrue(BuffTask.waitGroup);
        bot.handleRemoteCommand("boss", "notifyGr");
        assertFalse(BuffTask.waitGroup);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed()
    {
        BotController bot = instance;
        targetName = "boss";
        // All three are ignored: a sender who is not the target, "tsa" missing its area, and "map"
        // with no task to change.
        bot.handleRemoteCommand("other", "tsa 10 2");
        bot.handleRemoteCommand("boss", "tsa 10");
        bot.handleRemoteCommand("boss", "map 12");
        assertNull(currentTask);
        // "map 12" leaves the collect task at map 1.
        bot.startCollect();
        bot.handleRemoteCommand("boss", "map 12");
        assertEquals(1, currentTask.targetMap);
        // "tsa" is refused while followLeader is off, and also when the player's own name equals
        // the sender, so the collect task stays current.
        PlayerState.followLeader = false;
        bot.handleRemoteCommand("boss", "tsa 10 2");
        PlayerState.followLeader = true;
        player.playerName = "boss";
        bot.handleRemoteCommand("boss", "tsa 10 2");
        assertSame(collectTask, currentTask);
        // the skill in slot 1 is already of the group: no skill change
        player.playerName = "me";
        Skill other = skill(5, 1);
        BotTask.current = other;
        bot.handleRemoteCommand("boss", "att 1 0 9");
        assertSame(other, BotTask.current);
    }

    // task stack and the task's tick

    @Test
    public void taskStackPushesPopsAndClears()
    {
        BotController bot = instance;
        // Starts push onto a stack linked by next; popTask brings back the task below, and
        // clearTasks empties it.
        bot.moveTo(-1, 3);
        BotTask task = currentTask;
        bot.startCollect();
        assertSame(task, currentTask.next);
        popTask();
        assertSame(task, currentTask);
        bot.startBuff();
        assertTrue(currentTask instanceof BuffTask);
        bot.skillMoveTo(-1, 4);
        assertEquals(4, currentTask.targetMap);
        clearTasks();
        assertNull(currentTask);
    }

    @Test
    public void loopTravelsChangesAreaAndFightsTheNearestLivingTarget()
        throws Exception
    {
        // Mob 3 at x 20 has hp 0 and mob 1 at x 300 is farther, so only mob 2 at x 50 should be
        // attacked.
        mob(1, 5, 300, 50);
        mob(2, 6, 50, 50);
        mob(3, 6, 20, 0);
        instance.moveTo(6, 55);
        currentTask.targetArea = 3;
        instance.start2();
        assertTrue(await("ServerSender.attack 2"));
        // The goTo 55 line must come before changeArea 3, and afterwards MapInfo.area holds 3.
        int i = ServerSender.calls.indexOf("MapInfo.goTo 55");
        assertTrue(i >= 0 && i < ServerSender.calls.indexOf("ServerSender.changeArea 3"));
        assertEquals(3, MapInfo.area);
        assertFalse(has("attack 1") || has("attack 3"));
    }

    @Test
    public void buffTaskHoldsWhileTheGroupWaits()
        throws Exception
    {
        mob(1, 5, 300, 50);
        // No attack for 300 ms while waitGroup is set; clearing it lets a later pass attack.
        BuffTask.waitGroup = true;
        startBuffing();
        Thread.sleep(300);
        assertFalse(has("attack 1"));
        BuffTask.waitGroup = false;
        assertTrue(await("ServerSender.attack 1"));
    }

    // bot thread and waits

    @Test
    public void pausedBotWaitsUntilNotified()
        throws Exception
    {
        mob(1, 5, 300, 50);
        // One attack is still recorded with paused set. After a 200 ms settle and clearing, none
        // appears for 300 ms until paused is cleared and the pause wait released.
        player.paused = true;
        startBuffing();
        assertTrue(await("ServerSender.attack 1"));
        Thread.sleep(200);
        ServerSender.calls.clear();
        Thread.sleep(300);
        assertFalse(has("attack 1"));
        player.paused = false;
        releaseWaitingPause();
        assertTrue(await("ServerSender.attack 1"));
    }

    @Test
    public void notifyEndsAWaitEarly()
        throws Exception
    {
        // awaitWaitingFlag blocks, so it runs on its own thread; a release after 100 ms must end
        // it under 1.5 s and leave waitingFlag false.
        Thread thread = new Thread(BotController::awaitWaitingFlag);
        long l = System.currentTimeMillis();
        thread.start();
        Thread.sleep(100);
        releaseWaitingFlag();
        thread.join();
        assertTrue(System.currentTimeMillis() - l < 1500L);
        assertFalse(waitingFlag);
    }

    // skill points

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel()
        throws Exception
    {
        // Levels 0 to 3 require level 1 and level 4 requires 9; with 5 points at level 1 the first
        // spend must read "addSkillPoint 1 2".
        SkillData data = skill.skillData;
        data.maxLevel = 4;
        data.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++)
        {
            data.levels[i] = new SkillLevel();
            data.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPointsAvailable = 5;
        PlayerState.autoSkillPoints = true;
        startBuffing();
        assertTrue(await("ServerSender.addSkillPoint 1 2"));
        // an answer without a level change: no refresh, and the points are sent again
        Thread.sleep(50);
        ServerSender.calls.clear();
        releaseWaitingCollect();
        assertTrue(await("ServerSender.addSkillPoint 1 2"));
        assertFalse(has("refreshSkills"));
        Thread.sleep(50);
        // With no points left and step changed to 3, the next release leads to refreshSkills.
        player.skillPointsAvailable = 0;
        skill.step = 3;
        releaseWaitingCollect();
        assertTrue(await("Scheduler.refreshSkills"));
    }

    // potential points

    @Test
    public void potentialPointsSplitAtAHundred()
        throws Exception
    {
        // From 150 points the first batch is split 60 to stat 0 and 40 to stat 2, with no botTask
        // selected.
        player.mpPointsAvailable = 150;
        PlayerState.autoPotential = true;
        player.botTask = null;
        startBuffing();
        assertTrue(await("ServerSender.addPotential 0 60"));
        assertTrue(recorded("ServerSender.addPotential 2 40"));
        Thread.sleep(50);
        // 30 points with secondaryStat set all go to stat 3.
        player.mpPointsAvailable = 30;
        player.secondaryStat = true;
        // A skill selected after a task began without one still lets the pass spend the points.
        player.botTask = skill;
        releaseWaitingBuff();
        assertTrue(await("ServerSender.addPotential 3 30"));
    }

    // field map and bought items

    @Test
    public void fieldMapIsLeftWhenNoBoughtItemIsLeft()
        throws Exception
    {
        // Map 1 is a boss map and buying is on at level 30 with an empty bag, so switchMode 0 is
        // recorded before the combat controller resumes.
        MapInfo.bossMaps = new int[] {1};
        PlayerState.leaveToBuy = PlayerState.autoBuyItems = true;
        PlayerState.buyItemLevel = 30;
        startBuffing();
        assertTrue(await("CombatController.resume"));
        assertTrue(recorded("MapInfo.switchMode 0"));
    }

    @Test
    public void boughtItemsAreRequestedOnMergeMaps()
        throws Exception
    {
        // On pvp map 138 at rank 4 with buy level 50, two purchases are expected; an added slot
        // and buy level 30 then bring a third.
        MapInfo.pvpMaps = new int[] {138};
        MapInfo.mapId = 138;
        PlayerState.autoBuyItems = true;
        PlayerState.buyItemLevel = 50;
        player.rank = 4;
        startBuffing();
        assertTrue(await("ServerSender.buyItem 9 7 2"));
        assertTrue(await("ServerSender.buyItem 9 6 1"));
        ItemSlot slot = new ItemSlot();
        slot.item = new SlotItem();
        player.slots.addElement(slot);
        PlayerState.buyItemLevel = 30;
        assertTrue(await("ServerSender.buyItem 9 3 1"));
        // With info 30 (type 18, level 30) and info 35 in the bag, nothing bought is missing.
        player.items[0] = unit(0, 30, 18, 30);
        player.items[1] = unit(1, 35, 0, 0);
        // Five rounds let a purchase under way finish before clearing, so only the next ten rounds
        // are checked.
        serve(5);
        ServerSender.calls.clear();
        serve(10);
        assertFalse(has("buyItem"));
    }

    // selling

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills()
        throws Exception
    {
        // A three-slot bag on pvp map 1 counts as filling, so slot 1 is sold and left as the
        // panel's pending unit.
        MapInfo.pvpMaps = new int[] {1};
        PlayerState.equipMode = true;
        player.items = new Unit[3];
        Unit sold = unit(1, 40, 1, 0);
        sold.timeLeft = 1;
        sold.effects = new Vector();
        sold.effects.addElement(effect(3, 3));
        player.items[1] = sold;
        startBuffing();
        assertTrue(await("ServerSender.sellItem 1 1"));
        assertSame(sold, Game.panel().pending);
    }

    @Test
    public void sellFilterRules()
    {
        // null and units with durability 1 are kept; type 12 is kept; type 30 is sold only while
        // state is 0; type 1 at state 5 is sold.
        assertFalse(shouldSell(null));
        Unit unit = unit(0, 40, 1, 0);
        unit.timeLeft = 1;
        unit.effects = new Vector();
        unit.durability = 1;
        assertFalse(shouldSell(unit));
        unit.durability = 0;
        unit.info.type = 12;
        assertFalse(shouldSell(unit));
        unit.info.type = 30;
        assertTrue(shouldSell(unit));
        unit.state = 1;
        assertFalse(shouldSell(unit));
        unit.info.type = 1;
        unit.state = 5;
        assertTrue(shouldSell(unit));
        unit.state = 0;
        // Effects 0 and 1 of kind 2 allow a sale; adding effect 8 of kind 2 blocks it, and the
        // unit stays unsold after effect 85 of kind 3 is added at state 5.
        unit.effects.addElement(effect(0, 2));
        unit.effects.addElement(effect(1, 2));
        assertTrue(shouldSell(unit));
        unit.effects.addElement(effect(8, 2));
        assertFalse(shouldSell(unit));
        unit.effects.addElement(effect(85, 3));
        unit.state = 5;
        assertFalse(shouldSell(unit));
        // For type 8 at state 0, effects 6 and 7 allow a sale and effect 16 blocks it.
        unit.effects = new Vector();
        unit.effects.addElement(effect(6, 2));
        unit.effects.addElement(effect(7, 2));
        unit.state = 0;
        unit.info.type = 8;
        assertTrue(shouldSell(unit));
        unit.effects.addElement(effect(16, 2));
        assertFalse(shouldSell(unit));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst()
        throws Exception
    {
        // timeLeft is unset and sourceId is 2, so shouldSell requests info for source 2, slot 4
        // and waits; the helper releases the route wait after 100 ms, and the unit is not sold.
        Unit unit = unit(4, 40, 1, 0);
        unit.sourceId = 2;
        Thread server = new Thread(() -> {
            SkillTask.Sleep(100L);
            releaseWaitingRoute();
        });
        server.start();
        assertFalse(shouldSell(unit));
        server.join();
        assertTrue(recorded("ServerSender.requestItemInfo 2 4"));
    }

    // stone training

    @Test
    public void stonesAreUsedMergedAndStored()
        throws Exception
    {
        // Map 1 is both a pvp and a dungeon map; yen 100 covers tier cost 10; four units of id 0
        // fill slots 0 to 3, and ids 37 and 2 sit in slots 4 and 5.
        MapInfo.pvpMaps = MapInfo.dungeonMaps = new int[] {1};
        PlayerState.refineStones = true;
        PlayerState.stoneTiers = 3;
        Game.tierLevels = new long[] {10, 10};
        player.yen = 100;
        player.rank = 10;
        player.store = new Unit[2];
        player.items = new Unit[9];
        for (int i = 0; i < 4; i++)
        {
            player.items[i] = unit(i, 0, 0, 0);
        }
        player.items[4] = unit(4, 37, 0, 0);
        player.items[5] = unit(5, 2, 0, 0);
        startBuffing();
        assertTrue(await("CombatController.update"));
        // These six lines must appear in this order: use, panel, combine the four stones,
        // equipment request, refine slot 5, inventory request.
        String steps[] = {"ServerSender.useItem 4 5", "Game.send 6 1 1", "ServerSender.combineItems 0,1,2,3",
            "ServerSender.requestEquipment 4", "ServerSender.refineItem 5", "ServerSender.requestInventory"};
        int j = -1;
        for (int i = 0; i < steps.length; i++)
        {
            int k = ServerSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], k > j);
            j = k;
        }
        // After combining, slot 0 holds the result and slot 1 is empty.
        assertNotNull(player.items[0]);
        assertNull(player.items[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable()
        throws Exception
    {
        MapInfo.pvpMaps = new int[] {1};
        PlayerState.refineStones = true;
        PlayerState.stoneTiers = 3;
        // Tier costs of 1000 cannot be paid with no yen set, so no use, combine or equipment step
        // is recorded before the update.
        Game.tierLevels = new long[] {1000, 1000};
        player.rank = 10;
        player.weapon = new Object();
        player.items = new Unit[9];
        for (int i = 0; i < 4; i++)
        {
            player.items[i] = unit(i, 0, 0, 0);
        }
        startBuffing();
        assertTrue(await("CombatController.update"));
        assertFalse(has("combineItems") || has("requestEquipment") || has("useItem"));
    }

    // picking up

    @Test
    public void nearestWantedObjectIsPickedUp()
        throws Exception
    {
        // Only id 50 is kept; the one at x 40 is nearest, and id 51 at x 10 is never picked up.
        autoPickUp = true;
        addKeptItemId((short)50);
        ground(1, 50, 90, 0, false);
        ground(2, 50, 40, 0, false);
        ground(3, 51, 10, 0, false);
        ground(4, 50, 150, 0, false);
        instance.start2();
        assertTrue(await("ServerSender.pickUpItem 2"));
        assertFalse(has("pickUpItem 3"));
    }

    @Test
    public void fullBagPicksUpOnlyStackedOrType19()
        throws Exception
    {
        // The two-slot bag holds id 60. Object 2 of type 19 goes first, then object 3, which
        // matches the held id; object 1, id 61, never.
        autoPickUp = true;
        PlayerState.pickType19 = PlayerState.pickType16And17 = true;
        player.items = new Unit[2];
        player.items[0] = unit(0, 60, 16, 0);
        ground(1, 61, 0, 16, true);
        ground(2, 62, 10, 19, true);
        ground(3, 60, 20, 16, true);
        instance.start2();
        assertTrue(await("ServerSender.pickUpItem 2"));
        Game.groundItems.removeElementAt(1);
        assertTrue(await("ServerSender.pickUpItem 3"));
        assertFalse(has("pickUpItem 1"));
    }

    // full experience

    @Test
    public void botStopsAtNinetyEightPercent()
        throws Exception
    {
        // exp 970 of 1000 is 97% and the task survives; 980 reaches 98%, which stops auto and
        // clears the task.
        levelLimitEnabled = true;
        player.exp = 970;
        startBuffing();
        Thread.sleep(250);
        assertNotNull(currentTask);
        player.exp = 980;
        assertTrue(await("Scheduler.stopAuto"));
        assertNull(currentTask);
    }

    // party checks

    @Test
    public void partyReadinessNeedsEveryAllyNear()
    {
        // Empty names mean not ready; with "a" and "b" listed, a missing member, a gap of 100, or
        // a null player fails, while x 99 passes.
        assertFalse(isPartyReady());
        partyNames.addElement("a");
        partyNames.addElement("b");
        member("me", 0);
        member("a", 50);
        assertFalse(isPartyReady());
        PartyMember b = member("b", 100);
        assertFalse(isPartyReady());
        b.player.x = 99;
        assertTrue(isPartyReady());
        b.player = null;
        assertFalse(isPartyReady());
        targetName = "boss";
        player.hp = 0;
        // With a target set and hp 0, the wait must return, or the test would hang.
        waitUntilPartyReady();
    }

    @Test
    public void partyMembershipSkipsTheHead()
    {
        // An empty party gives false; a lone "a" at the head is skipped, so it counts as not in
        // the party; with a, b and c, "c" is found, "d" is not, and seven members make even "d"
        // false.
        assertFalse(isNotInParty("a"));
        member("a", 0);
        assertTrue(isNotInParty("a"));
        member("b", 0);
        member("c", 0);
        assertFalse(isNotInParty("c"));
        assertTrue(isNotInParty("d"));
        assertTrue(isNotInParty("a"));
        for (int i = 0; i < 4; i++)
        {
            member("x", 0);
        }
        assertFalse(isNotInParty("d"));
    }

    @Test
    public void assistingDependsOnRole()
    {
        // With no target name, "ally" is not assisted; when the player is the target and in the
        // party, any listed name is; with "boss" as target, only "boss" is, and only once it is a
        // member.
        partyNames.addElement("ally");
        assertFalse(shouldAssist("ally"));
        targetName = "me";
        member("me", 0);
        assertTrue(shouldAssist("ally"));
        assertFalse(shouldAssist("stranger"));
        targetName = "boss";
        assertFalse(shouldAssist("boss"));
        member("boss", 0);
        assertTrue(shouldAssist("boss"));
        assertFalse(shouldAssist("ally"));
        assertTrue(isPartyName("ally"));
    }

    // skill ids as text

    @Test
    public void skillIdsRoundTripThroughText()
    {
        // No ids join to ""; the double space and "x" each give -1, so four entries result, and ""
        // parses to one -1.
        assertEquals("", joinSkillIds());
        parseSkillIds("1  x 3");
        assertArrayEquals(new int[] {1, -1, -1, 3}, skillIds);
        assertEquals("1 -1 -1 3", joinSkillIds());
        parseSkillIds("");
        assertArrayEquals(new int[] {-1}, skillIds);
    }

    // kept item ids and the pick-up filters

    @Test
    public void keptIdsAreAddedRemovedAndCompacted()
    {
        // The repeated add of 5 is stored once, so one removal leaves -1 at slot 0 and compacting
        // moves 7 forward.
        addKeptItemId((short)5);
        addKeptItemId((short)5);
        addKeptItemId((short)7);
        removeKeptItemId((short)5);
        assertEquals(-1, keptItemIds[0]);
        compactKeptItemIds();
        assertEquals(7, keptItemIds[0]);
        assertEquals(-1, keptItemIds[1]);
        // 31 ids exceed 30 slots, so the array grows to 40; 129 lands in slot 30 and slot 31 stays
        // -1.
        for (int i = 0; i < 30; i++)
        {
            addKeptItemId((short)(100 + i));
        }
        assertEquals(40, keptItemIds.length);
        assertEquals(129, keptItemIds[30]);
        assertEquals(-1, keptItemIds[31]);
    }

    @Test
    public void pickUpFilters()
    {
        // Id 9 of type 26 is rejected by a minimum of 11 and accepted by 10; type 17 needs level 4
        // or more; type 2 is accepted once equipMode is set.
        ItemInfo info = unit(0, 9, 26, 3).info;
        assertFalse(shouldPickUp(info));
        PlayerState.pickType26 = true;
        PlayerState.minIdType26 = 11;
        assertFalse(shouldPickUp(info));
        PlayerState.minIdType26 = 10;
        assertTrue(shouldPickUp(info));
        info.type = 17;
        PlayerState.pickType16And17 = true;
        PlayerState.minLevelType16And17 = 4;
        assertFalse(shouldPickUp(info));
        info.level = 4;
        assertTrue(shouldPickUp(info));
        info.type = 2;
        PlayerState.equipMode = true;
        assertTrue(shouldPickUp(info));
        // The type 27 event name needs pickEventItems, and a special type 30 is accepted with
        // pickSpecial.
        info.type = 27;
        info.name = "Vật phẩm Sự kiện 1";
        assertFalse(shouldPickUp(info));
        PlayerState.pickEventItems = true;
        assertTrue(shouldPickUp(info));
        info.type = 30;
        info.special = true;
        PlayerState.pickSpecial = true;
        assertTrue(shouldPickUp(info));
    }

    // recentering

    @Test
    public void recenterStepsAwayFromCharacter13OrGoesDown()
    {
        // Player 13 at the same x and 50 above moves the player from x 150 to 350 with a
        // confirmPosition; at x 500 the player ends at 300.
        player.x = 150;
        player.y = 100;
        PlayerState other = new PlayerState();
        other.playerId = 13;
        other.x = 150;
        other.y = 50;
        Game.players.addElement(other);
        recenterOnTarget();
        assertEquals(350, player.x);
        assertTrue(recorded("ServerSender.confirmPosition"));
        other.x = 500;
        recenterOnTarget();
        assertEquals(300, player.x);
        // With that player far below, only confirmPosition is recorded; with id 35 in the bag and
        // baseY 900, y becomes 900.
        other.y = 400;
        ServerSender.calls.clear();
        recenterOnTarget();
        assertEquals("[ServerSender.confirmPosition]", ServerSender.calls.toString());
        player.items[0] = unit(0, 35, 0, 0);
        MapInfo.baseY = 900;
        recenterOnTarget();
        assertEquals(900, player.y);
    }

    // durations

    @Test
    public void durationIsFormattedByItsLargestUnit()
    {
        // Under an hour the format is mm:ss, under a day hours and minutes (3665 is "1h1'"), and
        // from a day on days and hours (90061 is "1d1h").
        assertEquals("00:59", formatDuration(59));
        assertEquals("01:00", formatDuration(60));
        assertEquals("59:59", formatDuration(3599));
        assertEquals("1h0'", formatDuration(3600));
        assertEquals("1h1'", formatDuration(3665));
        assertEquals("1d0h", formatDuration(86400));
        assertEquals("1d1h", formatDuration(90061));
    }

    // defaults and clears

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults()
    {
        // clears nulls the instance, the id arrays and dichvu and zeroes levelLimit; cinitclone
        // restores 30 free slots, no skill ids, levelLimit 40, hpThreshold 100, attackRange -1 and
        // an empty path.
        clears();
        assertNull(instance);
        assertNull(keptItemIds);
        assertNull(partyNames);
        assertNull(dichvu);
        assertEquals(0, levelLimit);
        cinitclone();
        assertNotNull(instance);
        assertNotNull(dichvu);
        assertEquals(30, keptItemIds.length);
        assertEquals(-1, keptItemIds[29]);
        assertEquals(0, skillIds.length);
        assertEquals(40, levelLimit);
        assertEquals(100, hpThreshold);
        assertEquals(-1, attackRange);
        assertEquals(0, pathXs.size());
    }
}
