/*
 * Exercises AutoBot through JUnit, with the tests sharing its static state. Before each test,
 * every static flag, game collection and the player singleton are reset. Tests then either call
 * the command and filter methods directly, or start the background loop with start3 and watch what
 * it does. Service.calls is the visible record: each server request or screen action appears there
 * as one text line, and tests check whether a line is present or in what order lines appear. await
 * and serve release the bot's blocking waits every 30 ms in place of server replies, and tearDown
 * stops the bot thread before the next reset.
 */
package game.auto;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AutoBotTest {

   /**
    * Fetched from Player.getMe after Player.me is cleared, so each test writes name, hp, level and
    * bag onto a player that is not the previous test's.
    */
   private Player myChar;
   /**
    * Skill id 1 with one point; it is both the active skill and slot 1 of the skill array, and the
    * skill-point and leader tests rely on that double role.
    */
   private FocusInfo skill;

   @Before
   public void setUp() {
      // cinitclone runs first, so the defaults checked by the last test are in place before the
      // lines below override single fields.
      AutoBot.cinitclone();
      AutoBot.currentTask = null;
      BotTask.currentSkill = null;
      GroupAttackTask.waitGroup = false;
      Player.me = null;
      // Every option flag starts off, so each test turns on only the behaviour it checks;
      // acceptLeaderCommands is the one flag that starts on.
      Player.anyZone = Player.autoReturn = Player.autoSkillPoints = Player.autoPotential = false;
      Player.autoGoShop = Player.autoBuy = Player.collectEquip = Player.refineStones = false;
      Player.pickMoney = Player.pickPotions = Player.pickStones = Player.pickRare = false;
      Player.pickEventItems = Player.autoCollect = Player.altMode = false;
      Player.acceptLeaderCommands = true;
      Player.buyItemLevel = Player.refineLevel = Player.potionMinLevel = 0;
      Player.stoneMinLevel = Player.equipMinLevel = 0;
      myChar = Player.getMe();
      myChar.name = "me";
      myChar.hp = 100;
      myChar.level = 1;
      // A 20-slot bag with every slot empty is not full, so the sell and full-bag paths stay idle
      // unless a test replaces the bag with a smaller one.
      myChar.items = new Item[20];
      skill = skill(1, 1);
      myChar.activeSkill = skill;
      myChar.skills = new FocusInfo[]{null, skill};
      GameScreen.party = new Vector();
      GameScreen.groundItems = new Vector();
      GameScreen.mobs = new Vector();
      GameScreen.characters = new Vector();
      // Three equal entries of 1000 turn level progress into exp out of 1000 at level 1, so exp
      // 123 reports 12.30% and 980 reaches 98%.
      GameScreen.expTable = new long[]{1000, 1000, 1000};
      MapInfo.mapId = 1;
      MapInfo.zoneId = 0;
      // Names "Map 0" to "Map 59" give the position report a predictable map name, such as "Map 1"
      // for map id 1.
      MapInfo.mapNames = new String[60];
      for(int k = 0; k < 60; ++k) {
         MapInfo.mapNames[k] = "Map " + k;
      }

      // All three map lists share one empty array, which keeps the training-map, village and
      // school branches off until a test lists the current map in one of them.
      MapInfo.trainingMaps = MapInfo.villages = MapInfo.schools = new int[0];
      InputState.enabled = true;
      banda5.a = false;
      // The call record is shared static state. It must be emptied here, or lines left by an
      // earlier test could satisfy await or break an exact count.
      Service.calls.clear();
   }

   @After
   public void tearDown() throws Exception {
      // thread is private and static, so reflection is the only way to reach it. stop is repeated
      // with 50 ms joins until the thread is no longer alive, so the next setUp never resets
      // statics under a running loop.
      Field field = AutoBot.class.getDeclaredField("thread");
      field.setAccessible(true);
      Thread thread = (Thread)field.get(null);
      while(thread != null && thread.isAlive()) {
         AutoBot.stop();
         thread.join(50);
      }
   }

   /**
    * Builds a skill whose template carries the same id, the form in which these tests hand skills
    * to the bot's skill lookups.
    */
   private static FocusInfo skill(int id, int point) {
      FocusInfo s = new FocusInfo();
      s.id = id;
      s.point = point;
      s.template = new SkillTemplate();
      s.template.id = id;
      return s;
   }

   /**
    * Builds a bag item at the given slot index; the template id is narrowed to short, so the ids
    * passed here must stay within short range.
    */
   private static Item item(int index, int templateId, int type, int level) {
      Item item = new Item();
      item.index = index;
      item.template = new ItemTemplate();
      item.template.id = (short)templateId;
      item.template.type = type;
      item.template.level = level;
      return item;
   }

   /**
    * Builds an item option from a template id and a type, the two values the sell-filter cases
    * vary.
    */
   private static ItemOption option(int id, int type) {
      ItemOption option = new ItemOption();
      option.template = new OptionTemplate();
      option.template.id = id;
      option.template.type = type;
      return option;
   }

   /**
    * Appends a mob to GameScreen.mobs; a mob with hp 0 counts as dead, and the fight test expects
    * it to be skipped even when it is nearest.
    */
   private static void mob(int id, int templateId, int x, int hp) {
      Mob mob = new Mob();
      mob.id = id;
      mob.templateId = templateId;
      mob.x = x;
      mob.hp = hp;
      GameScreen.mobs.addElement(mob);
   }

   /**
    * Appends a party member whose character stands at x. The readiness test shows a gap of 99
    * counting as near and 100 as too far.
    */
   private static PartyMember member(String name, int x) {
      PartyMember member = new PartyMember();
      member.name = name;
      member.character = new Player();
      member.character.x = x;
      GameScreen.party.addElement(member);
      return member;
   }

   /**
    * Appends a ground object at x whose template is marked as a quest item; type drives the
    * pick-up filter, and templateId drives the kept-id and held-item matches.
    */
   private static void ground(int id, int templateId, int type, int x) {
      GroundItem object = new GroundItem();
      object.id = id;
      object.template = item(0, templateId, type, 0).template;
      object.template.isQuestItem = true;
      object.x = x;
      GameScreen.groundItems.addElement(object);
   }

   // đợi tối đa 3 giây cho một dòng ghi lại, trong lúc đó trả lời các lần chờ của bot
   private static boolean await(String line) throws InterruptedException {
      // 100 rounds of about 30 ms each give the roughly three-second limit. The check comes before
      // each round, so a line that is already recorded returns at once without releasing anything.
      for(int k = 0; k < 100; ++k) {
         if(Service.calls.contains(line)) {
            return true;
         }

         serve(1);
      }

      return false;
   }

   /**
    * Plays the server for 30 ms a round: ends the purchase, merge, panel and timed waits.
    */
   private static void serve(int rounds) throws InterruptedException {
      // Every round releases all four waits, whether or not the bot is in one, and then sleeps 30
      // ms so the bot thread can run on to its next wait.
      for(int k = 0; k < rounds; ++k) {
         AutoBot.releaseCast();
         AutoBot.releaseMerge();
         AutoBot.releaseSort();
         AutoBot.releasePickup();
         Thread.sleep(30);
      }
   }

   /**
    * Exact match on a private chat sent back to "boss", so text must be the whole message, not a
    * fragment.
    */
   private static boolean sent(String text) {
      return Service.calls.contains("Service.sendPrivateChat boss " + text);
   }

   /**
    * Substring search over the whole record. It is used for the negative checks, where a call must
    * be absent whatever its arguments.
    */
   private static boolean recorded(String part) {
      return Service.calls.toString().contains(part);
   }

   // ---- Typed commands ----

   @Test
   public void typedCommandsMoveThePlayerAndStartAuto() throws Exception {
      // From y 200, "u" then "d30" leave y at 180; "a" then stores that 180 as the first path
      // point; "da4" turns on refining at level 4 and saves the settings.
      AutoBot bot = AutoBot.instance;
      myChar.x = 100;
      myChar.y = 200;
      assertTrue(bot.handleCommand("gm5"));
      assertEquals(5, MapInfo.mapId);
      assertTrue(bot.handleCommand("u"));
      assertTrue(bot.handleCommand("d30"));
      assertEquals(180, myChar.y);
      assertTrue(bot.handleCommand("a"));
      assertEquals(Integer.valueOf(180), AutoBot.pathY.elementAt(0));
      assertTrue(bot.handleCommand("da4"));
      assertTrue(Player.refineStones);
      assertEquals(4, Player.refineLevel);
      assertTrue(Service.calls.contains("Player.saveSettings"));
      // With refining on, "auto" pushes a task for map 55, turns on pickup and the banda5 flag,
      // turns off input and loads a 34-point path; "p" undoes every one of these.
      assertTrue(bot.handleCommand("auto"));
      assertEquals(55, AutoBot.currentTask.mapId);
      assertTrue(AutoBot.autoPickup && banda5.a && !InputState.enabled);
      assertEquals(34, AutoBot.pathX.size());
      assertTrue(bot.handleCommand("p"));
      assertNull(AutoBot.currentTask);
      assertFalse(AutoBot.autoPickup || Player.refineStones || banda5.a);
      assertEquals(0, AutoBot.pathX.size());
      // An unknown command returns false, meaning it was not handled.
      assertFalse(bot.handleCommand("zz"));
   }

   @Test
   public void typedCommandBranches() throws Exception {
      AutoBot bot = AutoBot.instance;
      // "gm 12" with a space is not a command; "gm99" is accepted but leaves the map id at 1,
      // since only 60 map names exist.
      assertFalse(bot.handleCommand("gm 12"));
      assertTrue(bot.handleCommand("gm99"));
      assertEquals(1, MapInfo.mapId);
      // "da1" is rejected, so refining stays off and "auto" shows the notice that refining is not
      // set up, without pushing a task.
      assertFalse(bot.handleCommand("da1"));
      assertTrue(bot.handleCommand("auto"));
      assertTrue(Service.calls.contains("Notifier.show Bạn chưa cài luyện đá"));
      assertNull(AutoBot.currentTask);
      assertTrue(bot.handleCommand("da"));
      assertTrue(Player.refineStones);
      // "nda" starts auto on the current map 1 with stone pickup and auto pickup on; a second
      // "auto" only reports that auto is already on.
      assertTrue(bot.handleCommand("nda"));
      assertEquals(1, AutoBot.currentTask.mapId);
      assertTrue(AutoBot.auto && Player.pickStones && AutoBot.autoPickup);
      assertTrue(bot.handleCommand("auto"));
      assertTrue(Service.calls.contains("Notifier.show Bạn đang bật auto"));
      // After pickStones is cleared, "p" leaves the current task in place.
      Player.pickStones = false;
      assertTrue(bot.handleCommand("p"));
      assertNotNull(AutoBot.currentTask);
   }

   // ---- Whispered reports ----

   @Test
   public void whisperedReportsSendMoneyLevelAndPosition() {
      AutoBot bot = AutoBot.instance;
      // startMove pushes a task that records its start time and starting yen; with no time elapsed
      // and no gain, the hourly average reads 0.
      bot.startMove(-1, 1);
      bot.handleChatRequest("boss", "xemxu");
      assertTrue(sent("Trung bình 1h 0"));
      // Moving the start back 1,800,000 ms makes 30:00 elapsed, and a gain of 100 yen over 1800 s
      // averages 100 × 3600 / 1800 = 200 per hour.
      AutoBot.currentTask.startTime = System.currentTimeMillis() - 1800000L;
      myChar.yen = AutoBot.currentTask.startYen + 100;
      myChar.exp = 123;
      myChar.x = 7;
      myChar.y = 8;
      bot.handleChatRequest("boss", "XemXu");
      assertTrue(sent("Up 100 trong 30:00"));
      // gain times 3600, then per second
      assertTrue(sent("Trung bình 1h 200"));
      // exp 123 against the table entry of 1000 reports 12.30% at level 1; mapup reports x-y, the
      // name from mapNames and the zone id.
      bot.handleChatRequest("boss", "xemlv");
      assertTrue(sent("LV: 1 + 12.30%"));
      bot.handleChatRequest("boss", "mapup");
      assertTrue(sent("Tọa độ: 7-8 map: Map 1 khu: 0"));
      // "XemXu" was answered above, but the stop keyword is case-sensitive: "STOP" is ignored,
      // while "stop" clears the task and quits the game.
      bot.handleChatRequest("boss", "STOP");
      assertNotNull(AutoBot.currentTask);
      bot.handleChatRequest("boss", "stop");
      assertNull(AutoBot.currentTask);
      assertTrue(Service.calls.contains("GameController.quit"));
   }

   @Test
   public void whisperedReportsWithoutATaskOrWithDebt() {
      AutoBot bot = AutoBot.instance;
      // Entries of 10000 and an expDown of 5 give a negative progress of -5 / 10000, shown as
      // -0.05%.
      GameScreen.expTable = new long[]{10000, 10000};
      myChar.expDown = 5;
      bot.handleChatRequest("boss", "xemlv");
      assertTrue(sent("LV: 1 + -0.05%"));
      // With no task at all, the three requests together leave exactly eight records, and each
      // whisper reply is also echoed to the chat panel.
      bot.handleChatRequest("boss", "mapup");
      bot.handleChatRequest("boss", "xemxu");
      assertEquals(8, Service.calls.size());
      assertTrue(Service.calls.contains("ChatPanel.addMessage boss me LV: 1 + -0.05%"));
   }

   // ---- Leader commands ----

   @Test
   public void leaderCommandsPushAndRetargetTasks() {
      AutoBot bot = AutoBot.instance;
      // Only whispers from leaderName are obeyed. "tsa" carries a map and a zone and leaves the
      // target at -1, while "ts" adds a target id, 7 here.
      AutoBot.leaderName = "boss";
      bot.handleLeaderCommand("boss", "tsa 10 2");
      BotTask task = AutoBot.currentTask;
      assertEquals(-1, task.target);
      assertEquals(10, task.mapId);
      assertEquals(2, task.zoneId);
      assertTrue(task.remoteControlled);
      bot.handleLeaderCommand("boss", "ts 11 3 7");
      assertEquals(7, AutoBot.currentTask.target);
      // "map" and "khu" change the map and the zone of the current task.
      bot.handleLeaderCommand("boss", "map 12");
      bot.handleLeaderCommand("boss", "khu 4");
      assertEquals(12, AutoBot.currentTask.mapId);
      assertEquals(4, AutoBot.currentTask.zoneId);
      FocusInfo other = skill(5, 1);
      myChar.skills = new FocusInfo[]{null, skill, other};
      // "att 5 1 9" pushes a GroupAttackTask, makes the player's skill with id 5 the task skill,
      // and sets zone 1.
      bot.handleLeaderCommand("boss", "att 5 1 9");
      assertTrue(AutoBot.currentTask instanceof GroupAttackTask);
      assertSame(other, BotTask.currentSkill);
      assertEquals(1, AutoBot.currentTask.zoneId);
      // "waitGr" and "notifyGr" set and clear the shared waitGroup flag, which holds group tasks
      // in place.
      bot.handleLeaderCommand("boss", "waitGr");
      assertTrue(GroupAttackTask.waitGroup);
      bot.handleLeaderCommand("boss", "notifyGr");
      assertFalse(GroupAttackTask.waitGroup);
   }

   @Test
   public void leaderCommandsAreIgnoredFromOthersOrWhenMalformed() {
      AutoBot bot = AutoBot.instance;
      AutoBot.leaderName = "boss";
      // All three are ignored: a sender who is not the leader, "tsa" missing its zone, and "map"
      // when no task exists to change.
      bot.handleLeaderCommand("other", "tsa 10 2");
      bot.handleLeaderCommand("boss", "tsa 10");
      bot.handleLeaderCommand("boss", "map 12");
      assertNull(AutoBot.currentTask);
      // Once a heal task is current, "map 12" leaves its map id at 1.
      bot.startHeal();
      bot.handleLeaderCommand("boss", "map 12");
      assertEquals(1, AutoBot.currentTask.mapId);
      // "tsa" is refused while acceptLeaderCommands is off, and also when the player's own name
      // equals the sender, so the heal task stays current.
      Player.acceptLeaderCommands = false;
      bot.handleLeaderCommand("boss", "tsa 10 2");
      Player.acceptLeaderCommands = true;
      myChar.name = "boss";
      bot.handleLeaderCommand("boss", "tsa 10 2");
      assertSame(AutoBot.healTask, AutoBot.currentTask);
      // my focus is already the target: the skill stays
      myChar.name = "me";
      FocusInfo other = skill(5, 1);
      BotTask.currentSkill = other;
      bot.handleLeaderCommand("boss", "att 1 0 9");
      assertSame(other, BotTask.currentSkill);
   }

   // ---- Task stack and the task's update ----

   @Test
   public void taskStackPushesPopsAndClears() {
      AutoBot bot = AutoBot.instance;
      // Each start pushes a task that links to the previous one through next; popTask brings back
      // the task below, and clearTask empties the whole stack.
      bot.startMove(-1, 3);
      BotTask travel = AutoBot.currentTask;
      bot.startHeal();
      assertSame(travel, AutoBot.currentTask.next);
      AutoBot.popTask();
      assertSame(travel, AutoBot.currentTask);
      bot.startGroup();
      assertTrue(AutoBot.currentTask instanceof GroupAttackTask);
      bot.startAttack(-1, 4);
      assertEquals(4, AutoBot.currentTask.mapId);
      AutoBot.clearTask();
      assertNull(AutoBot.currentTask);
   }

   @Test
   public void loopTravelsChangesZoneAndFightsTheNearestLivingTarget() throws Exception {
      // Mob 3 at x 20 is nearer but has hp 0, and mob 1 at x 300 is farther, so only mob 2 at x 50
      // should be attacked.
      mob(1, 5, 300, 50);
      mob(2, 6, 50, 50);
      mob(3, 6, 20, 0);
      AutoBot.instance.startMove(6, 55);
      AutoBot.currentTask.zoneId = 3;
      AutoBot.instance.start3();
      assertTrue(await("Service.attackMob 2"));
      // The move to map 55 must be recorded before the change to zone 3, and afterwards
      // MapInfo.zoneId holds 3.
      int travel = Service.calls.indexOf("MapInfo.goToMap 55");
      assertTrue(travel >= 0 && travel < Service.calls.indexOf("Service.changeZone 3"));
      assertEquals(3, MapInfo.zoneId);
      assertFalse(recorded("attackMob 1") || recorded("attackMob 3"));
   }

   @Test
   public void groupTaskHoldsWhileTheGroupWaits() throws Exception {
      mob(1, 5, 300, 50);
      // While waitGroup is set, the loop sends no attack for 300 ms; clearing the flag lets a
      // later pass attack.
      GroupAttackTask.waitGroup = true;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      Thread.sleep(300);
      assertFalse(recorded("attackMob 1"));
      GroupAttackTask.waitGroup = false;
      assertTrue(await("Service.attackMob 1"));
   }

   // ---- Bot thread and waits ----

   @Test
   public void pausedBotWaitsUntilReleased() throws Exception {
      mob(1, 5, 300, 50);
      // The first attack is still recorded while paused is set. After a 200 ms settle the record
      // is cleared, and it gets no attack for 300 ms until paused is cleared and the pause wait
      // released.
      myChar.paused = true;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Service.attackMob 1"));
      Thread.sleep(200);
      Service.calls.clear();
      Thread.sleep(300);
      assertFalse(recorded("attackMob 1"));
      myChar.paused = false;
      AutoBot.releasePause();
      assertTrue(await("Service.attackMob 1"));
   }

   @Test
   public void releaseEndsAWaitEarly() throws Exception {
      // waitFight blocks its caller, so it runs on a separate thread; a release after 100 ms must
      // end it well under 1.5 s and leave waitingFight false.
      Thread waiter = new Thread(AutoBot::waitFight);
      long start = System.currentTimeMillis();
      waiter.start();
      Thread.sleep(100);
      AutoBot.releaseFight();
      waiter.join();
      assertTrue(System.currentTimeMillis() - start < 1500L);
      assertFalse(AutoBot.waitingFight);
   }

   // ---- Skill points ----

   @Test
   public void skillPointsAreSpentUpToTheAllowedLevel() throws Exception {
      // Levels 0 to 3 require player level 1 and level 4 requires 9. With 5 points at level 1, the
      // first spend must be recorded as "addSkillPoint 1 2" for skill id 1.
      SkillTemplate template = skill.template;
      template.maxPoint = 4;
      template.skills = new SkillLevel[5];
      for(int k = 0; k < 5; ++k) {
         template.skills[k] = new SkillLevel();
         template.skills[k].levelRequired = k < 4 ? 1 : 9;
      }

      myChar.skillPoints = 5;
      Player.autoSkillPoints = true;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Service.addSkillPoint 1 2"));
      // a reply without a point change: no refresh, and the points are sent again
      Thread.sleep(50);
      Service.calls.clear();
      AutoBot.releaseLevelUp();
      assertTrue(await("Service.addSkillPoint 1 2"));
      assertFalse(recorded("refreshSkills"));
      Thread.sleep(50);
      // Once the points reach 0 and the skill's point changes to 3, the next reply leads to
      // refreshSkills.
      myChar.skillPoints = 0;
      skill.point = 3;
      AutoBot.releaseLevelUp();
      assertTrue(await("GameController.refreshSkills"));
   }

   // ---- Potential points ----

   @Test
   public void potentialPointsSplitAtAHundred() throws Exception {
      // From 150 points, the first batch goes out as 60 to stat 0 and 40 to stat 2.
      myChar.potentialPoints = 150;
      Player.autoPotential = true;
      // no selected skill: the task runs with no task skill
      myChar.activeSkill = null;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Service.addPotential 0 60"));
      assertTrue(Service.calls.contains("Service.addPotential 2 40"));
      Thread.sleep(50);
      // With 30 points and mage set, all 30 go to stat 3 once releasePotion wakes the pass.
      myChar.potentialPoints = 30;
      myChar.mage = true;
      myChar.activeSkill = skill;
      AutoBot.releasePotion();
      assertTrue(await("Service.addPotential 3 30"));
   }

   // ---- Training map and bought items ----

   @Test
   public void trainingMapIsLeftWhenNoBoughtItemIsLeft() throws Exception {
      // Map 1 is a training map, and buying is on at level 30 with an empty bag, so the bot
      // records goHome with 0 and then refreshes the pathfinder.
      MapInfo.trainingMaps = new int[]{1};
      Player.autoGoShop = Player.autoBuy = true;
      Player.buyItemLevel = 30;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Pathfinder.refresh"));
      assertTrue(Service.calls.contains("MapInfo.goHome 0"));
   }

   @Test
   public void itemsAreBoughtInVillages() throws Exception {
      // In village 138 at progress 4 with buy level 50, two purchases are expected; an equipment
      // entry plus buy level 30 then brings a third purchase with different arguments.
      MapInfo.villages = new int[]{138};
      MapInfo.mapId = 138;
      Player.autoBuy = true;
      Player.buyItemLevel = 50;
      myChar.progress = 4;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Service.buyItem 9 7 2"));
      assertTrue(await("Service.buyItem 9 6 1"));
      EquipEntry entry = new EquipEntry();
      entry.template = new EquipTemplate();
      myChar.equipment.addElement(entry);
      Player.buyItemLevel = 30;
      assertTrue(await("Service.buyItem 9 3 1"));
      // Once the bag holds template 30 (type 18, level 30) and template 35, no bought item is
      // missing.
      myChar.items[0] = item(0, 30, 18, 30);
      myChar.items[1] = item(1, 35, 0, 0);
      // Five rounds let any purchase already under way finish before the record is cleared, so the
      // check covers only the ten rounds that follow.
      serve(5);
      Service.calls.clear();
      serve(10);
      assertFalse(recorded("buyItem"));
   }

   // ---- Selling ----

   @Test
   public void filteredEquipmentIsSoldWhenTheBagFills() throws Exception {
      // A three-slot bag counts as filling in village 1, so the sellable item in slot 1 is sold
      // and left as the screen's selected item.
      MapInfo.villages = new int[]{1};
      Player.collectEquip = true;
      myChar.items = new Item[3];
      Item sold = item(1, 40, 1, 0);
      sold.infoTime = 1;
      sold.options = new Vector();
      sold.options.addElement(option(3, 3));
      myChar.items[1] = sold;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Service.sellItem 1 1"));
      assertSame(sold, GameScreen.getInstance().selectedItem);
   }

   @Test
   public void sellFilterRules() {
      // null and locked items are kept; type 12 is kept; type 30 is sold unless upgraded; type 1
      // at upgrade 5 is sold.
      assertFalse(AutoBot.shouldSell(null));
      Item item = item(0, 40, 1, 0);
      item.infoTime = 1;
      item.options = new Vector();
      item.lock = 1;
      assertFalse(AutoBot.shouldSell(item));
      item.lock = 0;
      item.template.type = 12;
      assertFalse(AutoBot.shouldSell(item));
      item.template.type = 30;
      assertTrue(AutoBot.shouldSell(item));
      item.upgrade = 1;
      assertFalse(AutoBot.shouldSell(item));
      item.template.type = 1;
      item.upgrade = 5;
      assertTrue(AutoBot.shouldSell(item));
      item.upgrade = 0;
      // Options 0 and 1 of type 2 still allow a sale, but adding option 8 of type 2 blocks it, and
      // the item stays unsold after option 85 of type 3 is added at upgrade 5.
      item.options.addElement(option(0, 2));
      item.options.addElement(option(1, 2));
      assertTrue(AutoBot.shouldSell(item));
      item.options.addElement(option(8, 2));
      assertFalse(AutoBot.shouldSell(item));
      item.options.addElement(option(85, 3));
      item.upgrade = 5;
      assertFalse(AutoBot.shouldSell(item));
      // For type 8 with no upgrade, options 6 and 7 allow a sale and adding option 16 blocks it.
      item.options = new Vector();
      item.options.addElement(option(6, 2));
      item.options.addElement(option(7, 2));
      item.upgrade = 0;
      item.template.type = 8;
      assertTrue(AutoBot.shouldSell(item));
      item.options.addElement(option(16, 2));
      assertFalse(AutoBot.shouldSell(item));
   }

   @Test
   public void unloadedItemDetailsAreRequestedFirst() throws Exception {
      // No infoTime is set and containerType is 2, so shouldSell requests info for container 2,
      // slot 4 and blocks on the pickup wait. The helper thread releases that wait after 100 ms,
      // and the item is then not sold.
      Item item = item(4, 40, 1, 0);
      item.containerType = 2;
      Thread server = new Thread(() -> {
         CollectTask.Sleep(100L);
         AutoBot.releasePickup();
      });
      server.start();
      assertFalse(AutoBot.shouldSell(item));
      server.join();
      assertTrue(Service.calls.contains("Service.requestItemInfo 2 4"));
   }

   // ---- Stone refining ----

   @Test
   public void stonesAreUsedMergedAndStored() throws Exception {
      // Map 1 is both village and school. Yen 100 covers a cost of 10, four stones of template 0
      // fill slots 0 to 3, and templates 37 and 2 sit in slots 4 and 5.
      MapInfo.villages = MapInfo.schools = new int[]{1};
      Player.refineStones = true;
      Player.refineLevel = 3;
      GameScreen.refineCost = new int[]{10, 10};
      myChar.yen = 100;
      myChar.progress = 10;
      myChar.box = new Item[2];
      myChar.items = new Item[9];
      for(int k = 0; k < 4; ++k) {
         myChar.items[k] = item(k, 0, 0, 0);
      }

      myChar.items[4] = item(4, 37, 0, 0);
      myChar.items[5] = item(5, 2, 0, 0);
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Pathfinder.resume"));
      // The steps must appear in this order: use slot 4, open the panel, merge the four stones,
      // open storage, store slot 5, sort the bag.
      String[] steps = {"Service.useItem 4 5", "GameScreen.openPanel 6 1 1", "Service.mergeStones 0,1,2,3",
            "Service.openStorage 4", "Service.storeItem 5", "Service.sortInventory"};
      int last = -1;
      for(int k = 0; k < steps.length; ++k) {
         int at = Service.calls.indexOf(steps[k]);
         assertTrue(steps[k], at > last);
         last = at;
      }

      // After the merge, slot 0 holds the result and slot 1 is empty.
      assertNotNull(myChar.items[0]);
      assertNull(myChar.items[1]);
   }

   @Test
   public void mergingStopsWhenNotAffordable() throws Exception {
      MapInfo.villages = new int[]{1};
      Player.refineStones = true;
      Player.refineLevel = 3;
      // Costs of 1000 cannot be paid with no yen set, so no use, merge or storage step is recorded
      // before the pathfinder resumes.
      GameScreen.refineCost = new int[]{1000, 1000};
      myChar.progress = 10;
      myChar.storage = new Object();
      myChar.items = new Item[9];
      for(int k = 0; k < 4; ++k) {
         myChar.items[k] = item(k, 0, 0, 0);
      }

      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      assertTrue(await("Pathfinder.resume"));
      assertFalse(recorded("mergeStones") || recorded("openStorage") || recorded("useItem"));
   }

   // ---- Picking up ----

   @Test
   public void nearestWantedObjectIsPickedUp() throws Exception {
      // Only template 50 is kept. Among those objects, x 40 is nearest the player, while template
      // 51 at x 10 is never picked up even though it is nearer.
      AutoBot.autoPickup = true;
      AutoBot.addPickUpItemId((short)50);
      ground(1, 50, 0, 90);
      ground(2, 50, 0, 40);
      ground(3, 51, 0, 10);
      ground(4, 50, 0, 150);
      AutoBot.instance.start3();
      assertTrue(await("Service.pickUpItem 2"));
      assertFalse(recorded("pickUpItem 3"));
   }

   @Test
   public void fullBagPicksUpOnlyHeldQuestItemsOrType19() throws Exception {
      // The two-slot bag holds template 60 in one slot. Object 2 (type 19) is picked first, and
      // after it is removed, object 3, which matches the held template 60. Object 1 is of a type
      // that is not held and is never picked.
      AutoBot.autoPickup = true;
      Player.pickMoney = Player.pickPotions = true;
      myChar.items = new Item[2];
      myChar.items[0] = item(0, 60, 16, 0);
      ground(1, 61, 16, 0);
      ground(2, 62, 19, 10);
      ground(3, 60, 16, 20);
      AutoBot.instance.start3();
      assertTrue(await("Service.pickUpItem 2"));
      GameScreen.groundItems.removeElementAt(1);
      assertTrue(await("Service.pickUpItem 3"));
      assertFalse(Service.calls.contains("Service.pickUpItem 1"));
   }

   // ---- Full experience ----

   @Test
   public void botStopsAtNinetyEightPercent() throws Exception {
      // 970 of 1000 is 97%, below the stop point, so the task survives; 980 reaches 98%, which
      // quits the game and clears the task.
      AutoBot.stopNearLevelUp = true;
      myChar.exp = 970;
      AutoBot.instance.startGroup();
      AutoBot.instance.start3();
      Thread.sleep(250);
      assertNotNull(AutoBot.currentTask);
      myChar.exp = 980;
      assertTrue(await("GameController.quit"));
      assertNull(AutoBot.currentTask);
   }

   // ---- Party checks ----

   @Test
   public void partyReadinessNeedsEveryMemberNear() {
      // No party names means not ready. With "a" and "b" listed, a missing member, a gap of 100,
      // or a member without a character each fails; "b" at x 99 passes.
      assertFalse(AutoBot.isPartyReady());
      AutoBot.partyNames.addElement("a");
      AutoBot.partyNames.addElement("b");
      member("me", 0);
      member("a", 50);
      assertFalse(AutoBot.isPartyReady());
      PartyMember b = member("b", 100);
      assertFalse(AutoBot.isPartyReady());
      b.character.x = 99;
      assertTrue(AutoBot.isPartyReady());
      b.character = null;
      assertFalse(AutoBot.isPartyReady());
      AutoBot.leaderName = "boss";
      // With a leader set and hp 0, waitForPartyReady must return, or the test would hang.
      myChar.hp = 0;
      AutoBot.waitForPartyReady();
   }

   @Test
   public void notInPartySkipsTheHead() {
      // An empty party gives false. A lone member "a" at the head is skipped, so "a" counts as not
      // in the party. With a, b and c, "c" is found and "d" is not. With seven members, even the
      // absent "d" gives false.
      assertFalse(AutoBot.isNotInParty("a"));
      member("a", 0);
      assertTrue(AutoBot.isNotInParty("a"));
      member("b", 0);
      member("c", 0);
      assertFalse(AutoBot.isNotInParty("c"));
      assertTrue(AutoBot.isNotInParty("d"));
      assertTrue(AutoBot.isNotInParty("a"));
      for(int k = 0; k < 4; ++k) {
         member("x", 0);
      }

      assertFalse(AutoBot.isNotInParty("d"));
   }

   @Test
   public void leaderCheckDependsOnRole() {
      // With no leader, "ally" is a party name but not a leader. When the player leads and is in
      // the party, any listed name counts. With "boss" as leader, only "boss" counts, and only
      // once it is a member.
      AutoBot.partyNames.addElement("ally");
      assertFalse(AutoBot.isLeader("ally"));
      assertTrue(AutoBot.isPartyMember("ally"));
      assertFalse(AutoBot.isPartyMember("stranger"));
      AutoBot.leaderName = "me";
      member("me", 0);
      assertTrue(AutoBot.isLeader("ally"));
      assertFalse(AutoBot.isLeader("stranger"));
      AutoBot.leaderName = "boss";
      assertFalse(AutoBot.isLeader("boss"));
      member("boss", 0);
      assertTrue(AutoBot.isLeader("boss"));
      assertFalse(AutoBot.isLeader("ally"));
   }

   // ---- Map ids ----

   @Test
   public void mapIdsRoundTripThroughText() {
      // No ids format as "". The double space yields an empty token and "x" is not a number, so
      // both become -1, giving four entries; an empty string parses to a single -1.
      assertEquals("", AutoBot.formatMapIds());
      AutoBot.parseMapIds("1  x 3");
      assertArrayEquals(new int[]{1, -1, -1, 3}, AutoBot.mapIds);
      assertEquals("1 -1 -1 3", AutoBot.formatMapIds());
      AutoBot.parseMapIds("");
      assertArrayEquals(new int[]{-1}, AutoBot.mapIds);
   }

   // ---- Kept item ids ----

   @Test
   public void keptIdsAreAddedRemovedAndCompacted() {
      // The second add of 5 is not stored twice, so one removal leaves -1 at slot 0, and
      // compacting moves 7 to the front.
      AutoBot.addPickUpItemId((short)5);
      AutoBot.addPickUpItemId((short)5);
      AutoBot.addPickUpItemId((short)7);
      AutoBot.removePickUpItemId((short)5);
      assertEquals(-1, AutoBot.pickUpItemIds[0]);
      AutoBot.compactPickUpItemIds();
      assertEquals(7, AutoBot.pickUpItemIds[0]);
      assertEquals(-1, AutoBot.pickUpItemIds[1]);
      // 31 ids exceed the 30 slots, so the array grows to 40; id 129 lands in slot 30 and slot 31
      // stays -1.
      for(int k = 0; k < 30; ++k) {
         AutoBot.addPickUpItemId((short)(100 + k));
      }

      assertEquals(40, AutoBot.pickUpItemIds.length);
      assertEquals(129, AutoBot.pickUpItemIds[30]);
      assertEquals(-1, AutoBot.pickUpItemIds[31]);
   }

   @Test
   public void pickUpFilters() {
      // Template 9 of type 26 is a stone: with pickStones on, a stone minimum of 11 rejects it and
      // 10 accepts it. Type 17 at level 3 fails a potion minimum of 4 and passes at level 4.
      ItemTemplate t = item(0, 9, 26, 3).template;
      assertFalse(AutoBot.shouldPickUp(t));
      Player.pickStones = true;
      Player.stoneMinLevel = 11;
      assertFalse(AutoBot.shouldPickUp(t));
      Player.stoneMinLevel = 10;
      assertTrue(AutoBot.shouldPickUp(t));
      t.type = 17;
      Player.pickPotions = true;
      Player.potionMinLevel = 4;
      assertFalse(AutoBot.shouldPickUp(t));
      t.level = 4;
      assertTrue(AutoBot.shouldPickUp(t));
      // Type 2 is accepted with collectEquip, type 27 named as an event item needs pickEventItems,
      // and a rare type 30 is accepted with pickRare.
      t.type = 2;
      Player.collectEquip = true;
      assertTrue(AutoBot.shouldPickUp(t));
      t.type = 27;
      t.name = "Vật phẩm Sự kiện 1";
      assertFalse(AutoBot.shouldPickUp(t));
      Player.pickEventItems = true;
      assertTrue(AutoBot.shouldPickUp(t));
      t.type = 30;
      t.rare = true;
      Player.pickRare = true;
      assertTrue(AutoBot.shouldPickUp(t));
   }

   // ---- Moving away ----

   @Test
   public void moveAwayStepsFromCharacter13OrGoesUp() {
      // With a character of charId 13 at the same x and 50 above, the player is moved from x 150
      // to 350 and the position is sent; with that character at x 500, the player ends at x 300.
      myChar.x = 150;
      myChar.y = 100;
      Player npc = new Player();
      npc.charId = 13;
      npc.x = 150;
      npc.y = 50;
      GameScreen.characters.addElement(npc);
      AutoBot.moveAway();
      assertEquals(350, myChar.x);
      assertTrue(Service.calls.contains("Service.sendPosition"));
      npc.x = 500;
      AutoBot.moveAway();
      assertEquals(300, myChar.x);
      // Once the character is far below, only sendPosition is recorded; holding template 35 in the
      // bag with topY 900 moves the player to y 900.
      npc.y = 400;
      Service.calls.clear();
      AutoBot.moveAway();
      assertEquals("[Service.sendPosition]", Service.calls.toString());
      myChar.items[0] = item(0, 35, 0, 0);
      MapInfo.topY = 900;
      AutoBot.moveAway();
      assertEquals(900, myChar.y);
   }

   // ---- Time format ----

   @Test
   public void timeIsFormattedByItsLargestUnit() {
      // Under an hour the format is mm:ss; under a day it is hours and minutes, so 3665 s is
      // "1h1'"; from a day it is days and hours, so 90061 s is "1d1h".
      assertEquals("00:59", AutoBot.formatDuration(59));
      assertEquals("01:00", AutoBot.formatDuration(60));
      assertEquals("59:59", AutoBot.formatDuration(3599));
      assertEquals("1h0'", AutoBot.formatDuration(3600));
      assertEquals("1h1'", AutoBot.formatDuration(3665));
      assertEquals("1d0h", AutoBot.formatDuration(86400));
      assertEquals("1d1h", AutoBot.formatDuration(90061));
   }

   // ---- Defaults and clears ----

   @Test
   public void clearsEmptiesAndCinitcloneRestoresDefaults() {
      // clears nulls the instance, the id arrays and dichvu and zeroes hpPercent; cinitclone
      // restores 30 free kept-id slots, no map ids, hpPercent 40, healInterval 100, attackRange -1
      // and an empty path.
      AutoBot.clears();
      assertNull(AutoBot.instance);
      assertNull(AutoBot.pickUpItemIds);
      assertNull(AutoBot.partyNames);
      assertNull(AutoBot.dichvu);
      assertEquals(0, AutoBot.hpPercent);
      AutoBot.cinitclone();
      assertNotNull(AutoBot.instance);
      assertNotNull(AutoBot.dichvu);
      assertEquals(30, AutoBot.pickUpItemIds.length);
      assertEquals(-1, AutoBot.pickUpItemIds[29]);
      assertEquals(0, AutoBot.mapIds.length);
      assertEquals(40, AutoBot.hpPercent);
      assertEquals(100, AutoBot.healInterval);
      assertEquals(-1, AutoBot.attackRange);
      assertEquals(0, AutoBot.pathX.size());
   }
}
