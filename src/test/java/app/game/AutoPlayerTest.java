package app.game;

import static app.game.AutoPlayer.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AutoPlayerTest
{
    private PlayerData player;
    private Buff skill;

    @Before
    public void setUp()
    {
        cinitclone();
        currentTask = null;
        Task.activeSkill = null;
        GroupTask.waitingGroup = false;
        PlayerData.instance = null;
        PlayerData.anyZone = PlayerData.autoRefresh = PlayerData.autoAddSkill = PlayerData.autoAddPotential = false;
        PlayerData.returnToBuy = PlayerData.autoBuyStone = PlayerData.autoSellEquip = PlayerData.refineStone = false;
        PlayerData.pickMoney = PlayerData.pickPotion = PlayerData.pickStone = false;
        PlayerData.pickSpecial = PlayerData.pickEvent = PlayerData.autoPickup = PlayerData.manualMode = false;
        PlayerData.followLeader = true;
        PlayerData.buyStoneLevel = PlayerData.refineLevel = PlayerData.potionMinLevel = 0;
        PlayerData.stoneMinLevel = PlayerData.equipMinLevel = 0;
        player = PlayerData.getInstance();
        player.name = "me";
        player.hp = 100;
        player.level = 1;
        player.bag = new SkillSlot[20];
        skill = skill(1, 1);
        player.selectedSkill = skill;
        player.buffs = new Buff[] {null, skill};
        GameClient.partyList = new Vector();
        GameClient.mapItems = new Vector();
        GameClient.monsters = new Vector();
        GameClient.characters = new Vector();
        GameClient.levelExp = new long[] {1000, 1000, 1000};
        GameState.mapId = 1;
        GameState.zoneId = 0;
        GameState.mapNames = new String[60];
        for (int i = 0; i < 60; i++)
        {
            GameState.mapNames[i] = "Map " + i;
        }
        GameState.villageMaps = GameState.townMaps = GameState.schoolMaps = new int[0];
        Controls.enabled = true;
        banda5.active = false;
        PacketSender.calls.clear();
    }

    @After
    public void tearDown() throws Exception
    {
        Field field = AutoPlayer.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        while (thread != null && thread.isAlive())
        {
            stop();
            thread.join(50);
        }
    }

    private static Buff skill(int skillId, int level)
    {
        Buff s = new Buff();
        s.skillId = skillId;
        s.level = level;
        s.info = new SkillInfo();
        s.info.id = skillId;
        return s;
    }

    private static SkillSlot item(int index, int id, int type, int level)
    {
        SkillSlot item = new SkillSlot();
        item.index = index;
        item.info = new ItemInfo();
        item.info.id = id;
        item.info.type = type;
        item.info.level = level;
        return item;
    }

    private static Effect option(int id, int kind)
    {
        Effect effect = new Effect();
        effect.option = new OptionInfo();
        effect.option.id = id;
        effect.option.kind = kind;
        return effect;
    }

    private static void monster(int id, int templateId, int x, int hp)
    {
        Monster monster = new Monster();
        monster.id = id;
        monster.templateId = templateId;
        monster.x = x;
        monster.hp = hp;
        GameClient.monsters.addElement(monster);
    }

    private static PartyMember member(String name, int x)
    {
        PartyMember member = new PartyMember();
        member.name = name;
        member.character = new PlayerData();
        member.character.x = x;
        GameClient.partyList.addElement(member);
        return member;
    }

    private static void mapItem(int id, ItemInfo info, int x)
    {
        MapObject object = new MapObject();
        object.id = id;
        object.item = info;
        object.x = x;
        GameClient.mapItems.addElement(object);
    }

    /**
     * Waits up to 3 s for a recorded line, answering the bot's bag and panel waits meanwhile.
     */
    private static boolean await(String line) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            if (PacketSender.calls.contains(line))
            {
                return true;
            }
            serve(1);
        }
        return false;
    }

    /**
     * Plays the server for 30 ms a round: ends the bag, merge, panel and timeout waits.
     */
    private static void serve(int rounds) throws InterruptedException
    {
        for (int i = 0; i < rounds; i++)
        {
            wakeBag();
            wakeMerge();
            wakeRetry();
            wakeTimeout();
            Thread.sleep(30);
        }
    }

    private static boolean has(String line)
    {
        return PacketSender.calls.contains(line);
    }

    private static boolean sent(String text)
    {
        return has("PacketSender.chat boss " + text);
    }

    private void run(Runnable prepare)
    {
        prepare.run();
        instance.start10();
    }

    // Typed commands

    @Test
    public void typedCommandsMoveThePlayerAndStartAuto() throws Exception
    {
        AutoPlayer bot = instance;
        player.x = 100;
        player.y = 200;
        assertTrue(bot.handleCommand("gm5"));
        assertEquals(5, GameState.mapId);
        assertTrue(bot.handleCommand("u"));
        assertTrue(bot.handleCommand("d30"));
        assertEquals(180, player.y);
        assertTrue(bot.handleCommand("a"));
        assertEquals(Integer.valueOf(180), waypointY.elementAt(0));
        assertTrue(bot.handleCommand("da4"));
        assertTrue(PlayerData.refineStone);
        assertEquals(4, PlayerData.refineLevel);
        assertTrue(has("PlayerData.saveSettings"));
        assertTrue(bot.handleCommand("auto"));
        assertEquals(55, currentTask.mapId);
        assertTrue(pickUpItems && banda5.active && !Controls.enabled);
        assertEquals(34, waypointX.size());
        assertTrue(bot.handleCommand("p"));
        assertNull(currentTask);
        assertFalse(pickUpItems || PlayerData.refineStone || banda5.active);
        assertEquals(0, waypointX.size());
        assertFalse(bot.handleCommand("zz"));
    }

    @Test
    public void typedCommandBranches() throws Exception
    {
        AutoPlayer bot = instance;
        assertFalse(bot.handleCommand("gm 12"));
        assertTrue(bot.handleCommand("gm99"));
        assertEquals(1, GameState.mapId);
        assertFalse(bot.handleCommand("da1"));
        assertTrue(bot.handleCommand("auto"));
        assertTrue(has("MessageBox.show Bạn chưa cài luyện đá"));
        assertNull(currentTask);
        assertTrue(bot.handleCommand("da"));
        assertTrue(PlayerData.refineStone);
        assertTrue(bot.handleCommand("nda"));
        assertEquals(1, currentTask.mapId);
        assertTrue(auto && PlayerData.pickStone && pickUpItems);
        assertTrue(bot.handleCommand("auto"));
        assertTrue(has("MessageBox.show Bạn đang bật auto"));
        PlayerData.pickStone = false;
        assertTrue(bot.handleCommand("p"));
        assertNotNull(currentTask);
    }

    // Whispered reports

    @Test
    public void whisperedReportsSendMoneyLevelAndPosition()
    {
        AutoPlayer bot = instance;
        bot.walkTo(-1, 1);
        bot.onChatCommand("boss", "xemxu");
        assertTrue(sent("Trung bình 1h 0"));
        currentTask.startTime = System.currentTimeMillis() - 1800000L;
        player.yen = currentTask.startYen + 100;
        player.exp = 123;
        player.x = 7;
        player.y = 8;
        bot.onChatCommand("boss", "XemXu");
        assertTrue(sent("Up 100 trong 30:00"));
        assertTrue(sent("Trung bình 1h 200"));
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + 12.30%"));
        bot.onChatCommand("boss", "mapup");
        assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
        bot.onChatCommand("boss", "STOP");
        assertNotNull(currentTask);
        bot.onChatCommand("boss", "stop");
        assertNull(currentTask);
        assertTrue(has("ConnectionManager.disconnect"));
    }

    @Test
    public void whisperedReportsWithoutATaskOrWithDebt()
    {
        AutoPlayer bot = instance;
        GameClient.levelExp = new long[] {10000, 10000};
        player.expDebt = 5;
        bot.onChatCommand("boss", "xemlv");
        assertTrue(sent("LV: 1 + -0.05%"));
        bot.onChatCommand("boss", "mapup");
        bot.onChatCommand("boss", "xemxu");
        assertEquals(8, PacketSender.calls.size());
        assertTrue(has("ChatManager.addMessage boss me LV: 1 + -0.05%"));
    }

    // Leader commands

    @Test
    public void leaderCommandsPushAndRetargetTasks()
    {
        AutoPlayer bot = instance;
        leaderName = "boss";
        bot.onRemoteCommand("boss", "tsa 10 2");
        Task walk = currentTask;
        assertEquals(-1, walk.target);
        assertEquals(10, walk.mapId);
        assertEquals(2, walk.zoneId);
        assertTrue(walk.remote);
        bot.onRemoteCommand("boss", "ts 11 3 7");
        assertEquals(7, currentTask.target);
        bot.onRemoteCommand("boss", "map 12");
        bot.onRemoteCommand("boss", "khu 4");
        assertEquals(12, currentTask.mapId);
        assertEquals(4, currentTask.zoneId);
        Buff other = skill(5, 1);
        player.buffs = new Buff[] {null, skill, other};
        bot.onRemoteCommand("boss", "att 5 1 9");
        assertTrue(currentTask instanceof GroupTask);
        assertSame(other, Task.activeSkill);
        assertEquals(1, currentTask.zoneId);
        bot.onRemoteCommand("boss", "waitGr");
        assertTrue(GroupTask.waitingGroup);
        bot.onRemoteCommand("boss", "notifyGr");
        assertFalse(GroupTask.waitingGroup);
    }

    @Test
    public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed()
    {
        AutoPlayer bot = instance;
        leaderName = "boss";
        bot.onRemoteCommand("other", "tsa 10 2");
        bot.onRemoteCommand("boss", "tsa 10");
        bot.onRemoteCommand("boss", "map 12");
        assertNull(currentTask);
        bot.startFight();
        bot.onRemoteCommand("boss", "map 12");
        assertEquals(1, currentTask.mapId);
        PlayerData.followLeader = false;
        bot.onRemoteCommand("boss", "tsa 10 2");
        PlayerData.followLeader = true;
        player.name = "boss";
        bot.onRemoteCommand("boss", "tsa 10 2");
        assertSame(fightTask, currentTask);
        // Buff 1 already comes from the skill: no skill change
        player.name = "me";
        Buff other = skill(5, 1);
        Task.activeSkill = other;
        bot.onRemoteCommand("boss", "att 1 0 9");
        assertSame(other, Task.activeSkill);
    }

    // Task stack and the task's update

    @Test
    public void taskStackPushesPopsAndClears()
    {
        AutoPlayer bot = instance;
        bot.walkTo(-1, 3);
        Task walk = currentTask;
        bot.startFight();
        assertSame(walk, currentTask.previous);
        popState();
        assertSame(walk, currentTask);
        bot.startGroup();
        assertTrue(currentTask instanceof GroupTask);
        bot.walkToAlt(-1, 4);
        assertEquals(4, currentTask.mapId);
        stopAll();
        assertNull(currentTask);
    }

    @Test
    public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception
    {
        monster(1, 5, 300, 50);
        monster(2, 6, 50, 50);
        monster(3, 6, 20, 0);
        instance.walkTo(6, 55);
        currentTask.zoneId = 3;
        instance.start10();
        assertTrue(await("PacketSender.attack 2"));
        int travel = PacketSender.calls.indexOf("GameState.changeMap 55");
        assertTrue(travel >= 0 && travel < PacketSender.calls.indexOf("PacketSender.changeZone 3"));
        assertEquals(3, GameState.zoneId);
        assertFalse(has("PacketSender.attack 1") || has("PacketSender.attack 3"));
    }

    @Test
    public void groupTaskHoldsWhileTheGroupWaits() throws Exception
    {
        monster(1, 5, 300, 50);
        GroupTask.waitingGroup = true;
        run(instance::startGroup);
        Thread.sleep(300);
        assertFalse(has("PacketSender.attack 1"));
        GroupTask.waitingGroup = false;
        assertTrue(await("PacketSender.attack 1"));
    }

    // Bot thread and waits

    @Test
    public void suspendedBotWaitsUntilWoken() throws Exception
    {
        monster(1, 5, 300, 50);
        player.suspended = true;
        run(instance::startGroup);
        assertTrue(await("PacketSender.attack 1"));
        Thread.sleep(200);
        PacketSender.calls.clear();
        Thread.sleep(300);
        assertFalse(has("PacketSender.attack 1"));
        player.suspended = false;
        wakeGroup();
        assertTrue(await("PacketSender.attack 1"));
    }

    @Test
    public void wakeEndsAWaitEarly() throws Exception
    {
        Thread waiter = new Thread(AutoPlayer::waitCollect);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(100);
        wakeCollect();
        waiter.join();
        assertTrue(System.currentTimeMillis() - start < 1500L);
        assertFalse(collectWaiting);
    }

    // Skill points

    @Test
    public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception
    {
        SkillInfo info = skill.info;
        info.maxLevel = 4;
        info.levels = new SkillLevel[5];
        for (int i = 0; i < 5; i++)
        {
            info.levels[i] = new SkillLevel();
            info.levels[i].requiredLevel = i < 4 ? 1 : 9;
        }
        player.skillPoints = 5;
        PlayerData.autoAddSkill = true;
        run(instance::startGroup);
        assertTrue(await("PacketSender.addSkillPoint 1 2"));
        // A reply without a level change: no refresh, and the points are sent again
        Thread.sleep(50);
        PacketSender.calls.clear();
        wakeLevelUp();
        assertTrue(await("PacketSender.addSkillPoint 1 2"));
        assertFalse(has("ConnectionManager.refreshSkills"));
        Thread.sleep(50);
        player.skillPoints = 0;
        skill.level = 3;
        wakeLevelUp();
        assertTrue(await("ConnectionManager.refreshSkills"));
    }

    // Potential points

    @Test
    public void potentialPointsSplitAtAHundred() throws Exception
    {
        player.potentialPoints = 150;
        PlayerData.autoAddPotential = true;
        player.selectedSkill = null;
        run(instance::startGroup);
        assertTrue(await("PacketSender.addPotential 0 60"));
        assertTrue(has("PacketSender.addPotential 2 40"));
        Thread.sleep(50);
        player.potentialPoints = 30;
        player.magicClass = true;
        // A skill selected after the task began without one must not stop the pass
        player.selectedSkill = skill;
        wakeSkill();
        assertTrue(await("PacketSender.addPotential 3 30"));
    }

    // Village map and bought items

    @Test
    public void villageIsLeftWhenNoBoughtStoneIsLeft() throws Exception
    {
        GameState.villageMaps = new int[] {1};
        PlayerData.returnToBuy = PlayerData.autoBuyStone = true;
        PlayerData.buyStoneLevel = 30;
        run(instance::startGroup);
        assertTrue(await("AutoHelper.start"));
        assertTrue(has("GameState.selectRoute 0"));
    }

    @Test
    public void stonesAreBoughtOnTownMaps() throws Exception
    {
        GameState.townMaps = new int[] {138};
        GameState.mapId = 138;
        PlayerData.autoBuyStone = true;
        PlayerData.buyStoneLevel = 50;
        player.stage = 4;
        run(instance::startGroup);
        assertTrue(await("PacketSender.buyItem 9 7 2"));
        assertTrue(await("PacketSender.buyItem 9 6 1"));
        Quest quest = new Quest();
        quest.template = new QuestInfo();
        player.quests.addElement(quest);
        PlayerData.buyStoneLevel = 30;
        assertTrue(await("PacketSender.buyItem 9 3 1"));
        player.bag[0] = item(0, 30, 18, 30);
        player.bag[1] = item(1, 35, 0, 0);
        serve(5);
        PacketSender.calls.clear();
        serve(10);
        assertFalse(PacketSender.calls.toString().contains("buyItem"));
    }

    // Selling

    @Test
    public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception
    {
        GameState.townMaps = new int[] {1};
        PlayerData.autoSellEquip = true;
        player.bag = new SkillSlot[3];
        SkillSlot sold = item(1, 40, 1, 0);
        sold.detailId = 1;
        sold.options = new Vector();
        sold.options.addElement(option(3, 3));
        player.bag[1] = sold;
        run(instance::startGroup);
        assertTrue(await("PacketSender.sellItem 1 1"));
        assertSame(sold, GameClient.getInstance().selectedItem);
    }

    @Test
    public void sellFilterRules()
    {
        assertFalse(shouldSell(null));
        SkillSlot item = item(0, 40, 1, 0);
        item.detailId = 1;
        item.options = new Vector();
        item.lockTime = 1;
        assertFalse(shouldSell(item));
        item.lockTime = 0;
        item.info.type = 12;
        assertFalse(shouldSell(item));
        item.info.type = 30;
        assertTrue(shouldSell(item));
        item.quality = 1;
        assertFalse(shouldSell(item));
        item.info.type = 1;
        item.quality = 5;
        assertTrue(shouldSell(item));
        item.quality = 0;
        item.options.addElement(option(0, 2));
        item.options.addElement(option(1, 2));
        assertTrue(shouldSell(item));
        item.options.addElement(option(8, 2));
        assertFalse(shouldSell(item));
        item.options.addElement(option(85, 3));
        item.quality = 5;
        assertFalse(shouldSell(item));
        item.options = new Vector();
        item.options.addElement(option(6, 2));
        item.options.addElement(option(7, 2));
        item.quality = 0;
        item.info.type = 8;
        assertTrue(shouldSell(item));
        item.options.addElement(option(16, 2));
        assertFalse(shouldSell(item));
    }

    @Test
    public void unloadedItemDetailsAreRequestedFirst() throws Exception
    {
        SkillSlot item = item(4, 40, 1, 0);
        item.container = 2;
        Thread server = new Thread(() -> {
            sleepMillis(100);
            wakeTimeout();
        });
        server.start();
        assertFalse(shouldSell(item));
        server.join();
        assertTrue(has("PacketSender.requestItemInfo 2 4"));
    }

    // Stone refining

    @Test
    public void stonesAreUsedMergedAndStored() throws Exception
    {
        GameState.townMaps = GameState.schoolMaps = new int[] {1};
        PlayerData.refineStone = true;
        PlayerData.refineLevel = 3;
        GameClient.refineCost = new int[] {10, 10};
        player.yen = 100;
        player.stage = 10;
        player.storageSlots = new SkillSlot[2];
        player.bag = new SkillSlot[9];
        for (int i = 0; i < 4; i++)
        {
            player.bag[i] = item(i, 0, 0, 0);
        }
        player.bag[4] = item(4, 37, 0, 0);
        player.bag[5] = item(5, 2, 0, 0);
        run(instance::startGroup);
        assertTrue(await("AutoHelper.update"));
        String[] steps = {"PacketSender.useItem 4 5", "GameClient.openTab 6 1 1",
            "PacketSender.mergeItems 0,1,2,3", "PacketSender.openStorage 4", "PacketSender.storeItem 5",
            "PacketSender.requestBag"};
        int last = -1;
        for (int i = 0; i < steps.length; i++)
        {
            int at = PacketSender.calls.indexOf(steps[i]);
            assertTrue(steps[i], at > last);
            last = at;
        }
        assertNotNull(player.bag[0]);
        assertNull(player.bag[1]);
    }

    @Test
    public void mergingStopsWhenNotAffordable() throws Exception
    {
        GameState.townMaps = new int[] {1};
        PlayerData.refineStone = true;
        PlayerData.refineLevel = 3;
        GameClient.refineCost = new int[] {1000, 1000};
        player.stage = 10;
        player.storage = new Object();
        player.bag = new SkillSlot[9];
        for (int i = 0; i < 4; i++)
        {
            player.bag[i] = item(i, 0, 0, 0);
        }
        run(instance::startGroup);
        assertTrue(await("AutoHelper.update"));
        String calls = PacketSender.calls.toString();
        assertFalse(calls.contains("mergeItems") || calls.contains("openStorage") || calls.contains("useItem"));
    }

    // Picking up

    @Test
    public void nearestWantedObjectIsPickedUp() throws Exception
    {
        pickUpItems = true;
        addKeptItemId((short) 50);
        int[][] objects = {{1, 50, 90}, {2, 50, 40}, {3, 51, 10}, {4, 50, 150}};
        for (int i = 0; i < objects.length; i++)
        {
            mapItem(objects[i][0], item(0, objects[i][1], 0, 0).info, objects[i][2]);
        }
        instance.start10();
        assertTrue(await("PacketSender.pickItem 2"));
        assertFalse(PacketSender.calls.toString().contains("pickItem 3"));
    }

    @Test
    public void fullBagPicksUpOnlyHeldQuestItemsOrType19() throws Exception
    {
        pickUpItems = true;
        PlayerData.pickMoney = PlayerData.pickPotion = true;
        player.bag = new SkillSlot[2];
        player.bag[0] = item(0, 60, 16, 0);
        int[][] objects = {{1, 61, 16}, {2, 62, 19}, {3, 60, 16}};
        for (int i = 0; i < objects.length; i++)
        {
            ItemInfo info = item(0, objects[i][1], objects[i][2], 0).info;
            info.questItem = true;
            mapItem(objects[i][0], info, 10 * i);
        }
        instance.start10();
        assertTrue(await("PacketSender.pickItem 2"));
        GameClient.mapItems.removeElementAt(1);
        assertTrue(await("PacketSender.pickItem 3"));
        assertFalse(has("PacketSender.pickItem 1"));
    }

    // Full experience

    @Test
    public void botStopsAtNinetyEightPercent() throws Exception
    {
        stopOnFullExp = true;
        player.exp = 970;
        run(instance::startGroup);
        Thread.sleep(250);
        assertNotNull(currentTask);
        player.exp = 980;
        assertTrue(await("ConnectionManager.disconnect"));
        assertNull(currentTask);
    }

    // Party checks

    @Test
    public void partyReadinessNeedsEveryMemberNear()
    {
        assertFalse(isPartyReady());
        partyMembers.addElement("a");
        partyMembers.addElement("b");
        member("me", 0);
        member("a", 50);
        assertFalse(isPartyReady());
        PartyMember b = member("b", 100);
        assertFalse(isPartyReady());
        b.character.x = 99;
        assertTrue(isPartyReady());
        b.character = null;
        assertFalse(isPartyReady());
        leaderName = "boss";
        player.hp = 0;
        waitForPartyReady();
    }

    @Test
    public void partyMembershipSkipsTheHead()
    {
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
    public void leaderCheckDependsOnRole()
    {
        partyMembers.addElement("ally");
        assertFalse(isLeaderOnline("ally"));
        assertTrue(isInParty("ally"));
        assertFalse(isInParty("me"));
        leaderName = "me";
        member("me", 0);
        assertTrue(isLeaderOnline("ally"));
        assertFalse(isLeaderOnline("stranger"));
        leaderName = "boss";
        assertFalse(isLeaderOnline("boss"));
        member("boss", 0);
        assertTrue(isLeaderOnline("boss"));
        assertFalse(isLeaderOnline("ally"));
    }

    // Point ids

    @Test
    public void idsRoundTripThroughText()
    {
        assertEquals("", getIdsText());
        setIdsFromText("1  x 3");
        assertArrayEquals(new int[] {1, -1, -1, 3}, idList);
        assertEquals("1 -1 -1 3", getIdsText());
        setIdsFromText("");
        assertArrayEquals(new int[] {-1}, idList);
    }

    // Kept item ids

    @Test
    public void keptIdsAreAddedRemovedAndCompacted()
    {
        addKeptItemId((short) 5);
        addKeptItemId((short) 5);
        addKeptItemId((short) 7);
        removeKeptItemId((short) 5);
        assertEquals(-1, keptItemIds[0]);
        compactKeptItemIds();
        assertEquals(7, keptItemIds[0]);
        assertEquals(-1, keptItemIds[1]);
        for (int i = 0; i < 30; i++)
        {
            addKeptItemId((short) (100 + i));
        }
        assertEquals(40, keptItemIds.length);
        assertEquals(129, keptItemIds[30]);
        assertEquals(-1, keptItemIds[31]);
    }

    @Test
    public void pickupFilters()
    {
        ItemInfo t = item(0, 9, 26, 3).info;
        assertFalse(shouldPickUp(t));
        PlayerData.pickStone = true;
        PlayerData.stoneMinLevel = 11;
        assertFalse(shouldPickUp(t));
        PlayerData.stoneMinLevel = 10;
        assertTrue(shouldPickUp(t));
        t.type = 17;
        PlayerData.pickPotion = true;
        PlayerData.potionMinLevel = 4;
        assertFalse(shouldPickUp(t));
        t.level = 4;
        assertTrue(shouldPickUp(t));
        t.type = 2;
        PlayerData.autoSellEquip = true;
        assertTrue(shouldPickUp(t));
        t.type = 27;
        t.name = "Vật phẩm Sự kiện 1";
        assertFalse(shouldPickUp(t));
        PlayerData.pickEvent = true;
        assertTrue(shouldPickUp(t));
        t.type = 30;
        t.special = true;
        PlayerData.pickSpecial = true;
        assertTrue(shouldPickUp(t));
    }

    // Escape

    @Test
    public void escapeStepsAwayFromCharacter13OrGoesDown()
    {
        player.x = 150;
        player.y = 100;
        PlayerData npc = new PlayerData();
        npc.id = 13;
        npc.x = 150;
        npc.y = 50;
        GameClient.characters.addElement(npc);
        escapeTarget();
        assertEquals(350, player.x);
        assertTrue(has("PacketSender.returnHome"));
        npc.x = 500;
        escapeTarget();
        assertEquals(300, player.x);
        npc.y = 400;
        PacketSender.calls.clear();
        escapeTarget();
        assertEquals("[PacketSender.returnHome]", PacketSender.calls.toString());
        player.bag[0] = item(0, 35, 0, 0);
        GameState.groundY = 900;
        escapeTarget();
        assertEquals(900, player.y);
    }

    // Time format

    @Test
    public void durationIsFormattedByItsLargestUnit()
    {
        assertEquals("00:59", formatDuration(59));
        assertEquals("01:00", formatDuration(60));
        assertEquals("59:59", formatDuration(3599));
        assertEquals("1h0'", formatDuration(3600));
        assertEquals("1h1'", formatDuration(3665));
        assertEquals("1d0h", formatDuration(86400));
        assertEquals("1d1h", formatDuration(90061));
    }

    // Defaults and clears

    @Test
    public void clearsEmptiesAndCinitcloneRestoresDefaults()
    {
        clears();
        assertNull(instance);
        assertNull(keptItemIds);
        assertNull(partyMembers);
        assertNull(dichvu);
        assertEquals(0, levelLimit);
        cinitclone();
        assertNotNull(instance);
        assertNotNull(dichvu);
        assertEquals(30, keptItemIds.length);
        assertEquals(-1, keptItemIds[29]);
        assertEquals(0, idList.length);
        assertEquals(40, levelLimit);
        assertEquals(100, skillLimit);
        assertEquals(-1, posX);
        assertEquals(0, waypointX.size());
    }
}
