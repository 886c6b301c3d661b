/*
 * Runs a game bot on one background thread that drives a stack of tasks. Each loop step updates
 * the top task, then spends skill and potential points, shops, sells, merges stones and stores
 * items in town, picks up the best ground item, manages party invites and can quit near a
 * level-up, pacing steps to at least 100 ms. Tasks are linked through their next field, so
 * pushTask and popTask restore the previous task. Every blocking wait shares the monitor lock and
 * sets a matching flag, which the paired release method checks, clears and signals so callbacks
 * can wake the loop early. Chat and leader messages from other players report stats or retarget
 * the task stack.
 */
package game.auto;

import java.util.Vector;

/**
 * Implements Runnable so that start3 can run this same object on a new thread. Only one object is
 * created, in cinitclone, and the auto command reaches it through instance.
 */
public final class AutoBot implements Runnable {

   public static AutoBot instance;
   /**
    * Loop condition of run. start3 sets it and stop clears it, so the loop ends after its current
    * step.
    */
   private static boolean running;
   private static Thread thread;
   /**
    * Top of the task stack. While it is null, run skips the task block but still does pickup,
    * party and level checks.
    */
   public static BotTask currentTask;
   public static ExtraModule extraModule;
   public static ChatPanel chatPanel;
   /**
    * One shared object for each kind of task. The start methods reconfigure that object and push
    * it again, rather than making a new one.
    */
   private static TravelTask travelTask;
   private static CollectTask collectTask;
   public static HealTask healTask;
   private static GroupAttackTask groupTask;
   private static ReserveTask reserveTask;
   private static MapTask mapTask;
   /**
    * Consumed by run only while Player.autoReturn is on, and left set otherwise.
    */
   public static boolean returnRequested;
   /**
    * Each waiting flag says that a thread is blocked, or about to block, in the matching wait. The
    * release method signals only while its flag is true, and resetAll clears all of them.
    */
   private static boolean waitingMerge;
   public static boolean pending;
   public static boolean waitingFight;
   private static boolean waitingLoot;
   private static boolean waitingCast;
   private static boolean waitingRest;
   private static boolean waitingMisc;
   private static boolean waitingSort;
   private static boolean waitingPause;
   private static boolean waitingPickup;
   private static boolean waitingLevelUp;
   private static boolean waitingPotential;
   private static boolean waitingOther;
   /**
    * Every wait and release shares this monitor. A notifyAll from any release method therefore
    * also wakes whichever other wait is pending at that moment.
    */
   private static Object lock;
   /**
    * Skill level saved by waitLevelUp before it blocks, so it can tell afterwards whether the
    * server raised the level.
    */
   private static int lastSkillPoint;
   /**
    * Time of the last party invite. The invite block waits 15000 ms before starting another round.
    */
   private long lastInviteTime;
   private static boolean autoParty;
   /**
    * A null value disables waitForPartyReady, isLeader and handleLeaderCommand.
    */
   public static String leaderName;
   public static VectorList partyNames;
   /**
    * Item ids that are always picked up. A value of -1 marks a free slot, which addPickUpItemId
    * reuses before it grows the array.
    */
   public static short pickUpItemIds[];
   public static int attackRange;
   public static int attackMode;
   public static int lastArea;
   public static int currentArea;
   public static boolean autoPickup;
   public static boolean autoMove;
   public static int stepCount;
   public static VectorList pathX;        //toạ độ x của đường đi
   public static VectorList pathY;        //toạ độ y của đường đi
   public static boolean loopPath;
   public static int zoneWait;
   public static int[] mapIds;
   public static boolean stopNearLevelUp;
   public static int hpPercent;
   public static boolean useHpPercent;
   public static int delaySeconds;
   public static boolean useDelay;
   public static boolean autoRespawn;
   public static boolean autoBuffEnabled;
   public static int buffInterval;
   public static boolean autoHealEnabled;
   public static int healInterval;
   public static boolean autoFoodEnabled;
   public static int foodInterval;
   public static boolean auto;
   /**
    * Sent as the first line of each chat reply from handleChatRequest.
    */
   public static String dichvu;

   static {
      Static.regClass(33);
      // Sets all static defaults when the class loads. clears can null them, and cinitclone must
      // then run again before use.
      cinitclone();
   }

   /**
    * Wakes run after a merge request. A call made while no merge wait is pending does nothing
    * because the flag is false.
    */
   public static void releaseMerge() {
      if(waitingMerge) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingMerge = false;
      }

   }

   /**
    * Blocks the caller for up to 2 s, or until releaseFight or resetAll signals. An interrupt is
    * swallowed. The flag stays true after a timeout until a release or resetAll clears it.
    */
   public static void waitFight() {
      waitingFight = true;
      synchronized(lock) {
         try {
            lock.wait(2000L);
         } catch (InterruptedException e) {
         }

      }
   }

   public static void releaseFight() {
      if(waitingFight) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingFight = false;
      }

   }

   public static void waitLoot() {
      waitingLoot = true;
      synchronized(lock) {
         try {
            lock.wait(2000L);
         } catch (InterruptedException e) {
         }

      }
   }

   public static void releaseLoot() {
      if(waitingLoot) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingLoot = false;
      }

   }

   /**
    * Used by run after each buy request, so the loop pauses for up to 2 s for the shop reply.
    */
   private static void waitCast() {
      waitingCast = true;
      synchronized(lock) {
         try {
            lock.wait(2000L);
         } catch (InterruptedException e) {
         }

      }
   }

   public static void releaseCast() {
      if(waitingCast) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingCast = false;
      }

   }

   public static void releasePause() {
      if(waitingPause) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingPause = false;
      }

   }

   /**
    * Same pattern as waitFight, released by releaseRest.
    */
   public static void waitRest() {
      waitingRest = true;
      synchronized(lock) {
         try {
            lock.wait(2000L);
         } catch (InterruptedException e) {
         }

      }
   }

   public static void releaseRest() {
      if(waitingRest) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingRest = false;
      }

   }

   /**
    * Has an empty body. run calls it after merging stones, and the call has no effect.
    */
   public static void sync() {
   }

   public static void releaseSort() {
      if(waitingSort) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingSort = false;
      }

   }

   // true nếu được đánh thức trước khi hết 5 giây
   private static boolean waitPickupTimed() {
      // The flag is set before the lock is taken. If releasePickup clears it first, the check
      // inside the lock skips the wait entirely.
      waitingPickup = true;
      long start = System.currentTimeMillis();
      synchronized(lock) {
         try {
            if(waitingPickup) {
               lock.wait(5000L);
            }
         } catch (InterruptedException e) {
         }
      }

      // The result depends only on elapsed time. Any return under 5000 ms, whether from a release,
      // an interrupt or an early wakeup, counts as true.
      return System.currentTimeMillis() - start < 5000L;
   }

   public static void releasePickup() {
      if(waitingPickup) {
         synchronized(lock) {
            // Unlike the other release methods, this clears the flag inside the lock. That is what
            // lets the check in waitPickupTimed see it and skip a wait that was already released.
            waitingPickup = false;
            lock.notifyAll();
         }
      }

   }

   private static boolean waitLevelUp() {
      // Requires BotTask.currentSkill to be non-null. run checks this before it calls here.
      lastSkillPoint = BotTask.currentSkill.point;
      waitingLevelUp = true;
      synchronized(lock) {
         try {
            lock.wait(3000L);
         } catch (InterruptedException e) {
         }
      }

      // True only when the skill's point value rose during the wait of up to 3 s.
      return BotTask.currentSkill.point > lastSkillPoint;
   }

   public static void releaseLevelUp() {
      if(waitingLevelUp) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingLevelUp = false;
      }

   }

   public static void releasePotion() {
      if(waitingPotential) {
         synchronized(lock) {
            lock.notifyAll();
         }

         waitingPotential = false;
      }

   }

   public static void idle() {
   }

   /**
    * Every name in partyNames must appear in GameScreen.party with a non-null character closer
    * than 100 to me. An empty party always fails. An empty partyNames list with a non-empty party
    * passes.
    */
   public static boolean isPartyReady() {
      if(GameScreen.party.size() == 0) {
         return false;
      }

      for(int index = 0; index < partyNames.size(); ++index) {
         String name = (String)partyNames.elementAt(index);
         boolean found = false;
         int k = 0;
         while(k < GameScreen.party.size()) {
            PartyMember member;
            if(!(member = (PartyMember)GameScreen.party.elementAt(k)).name.equals(name)) {
               ++k;
               continue;
            }

            found = true;
            // The first member with a matching name decides. If its character is missing or 100 or
            // more away, the whole check fails.
            if(member.character == null || MathUtil.distance(member.character.x, member.character.y, Player.getMe().x, Player.getMe().y) >= 100) {
               return false;
            }
            break;
         }

         // A listed name with no matching party member makes the party not ready.
         if(!found) {
            return false;
         }
      }

      return true;
   }

   /**
    * Checks party entries 1 to size-1, skipping entry 0. A party of size 1 never contains the
    * name, so the result is true. Size 0 or more than 6 returns false.
    */
   public static boolean isNotInParty(String name) {
      if(GameScreen.party.size() == 1) {
         return true;
      } else if(GameScreen.party.size() == 2) {
         return !((PartyMember)GameScreen.party.elementAt(1)).name.equals(name);
      } else if(GameScreen.party.size() == 3) {
         PartyMember second = (PartyMember)GameScreen.party.elementAt(1);
         PartyMember third = (PartyMember)GameScreen.party.elementAt(2);
         return !second.name.equals(name) && !third.name.equals(name);
      } else if(GameScreen.party.size() == 4) {
         PartyMember second = (PartyMember)GameScreen.party.elementAt(1);
         PartyMember third = (PartyMember)GameScreen.party.elementAt(2);
         PartyMember fourth = (PartyMember)GameScreen.party.elementAt(3);
         return !second.name.equals(name) && !third.name.equals(name) && !fourth.name.equals(name);
      } else if(GameScreen.party.size() == 5) {
         PartyMember second = (PartyMember)GameScreen.party.elementAt(1);
         PartyMember third = (PartyMember)GameScreen.party.elementAt(2);
         PartyMember fourth = (PartyMember)GameScreen.party.elementAt(3);
         PartyMember fifth = (PartyMember)GameScreen.party.elementAt(4);
         return !second.name.equals(name) && !third.name.equals(name) && !fourth.name.equals(name) && !fifth.name.equals(name);
      } else if(GameScreen.party.size() == 6) {
         PartyMember second = (PartyMember)GameScreen.party.elementAt(1);
         PartyMember third = (PartyMember)GameScreen.party.elementAt(2);
         PartyMember fourth = (PartyMember)GameScreen.party.elementAt(3);
         PartyMember fifth = (PartyMember)GameScreen.party.elementAt(4);
         PartyMember sixth = (PartyMember)GameScreen.party.elementAt(5);
         return !second.name.equals(name) && !third.name.equals(name) && !fourth.name.equals(name) && !fifth.name.equals(name)
               && !sixth.name.equals(name);
      } else {
         return false;
      }
   }

   /**
    * Polls every 2 s until isPartyReady passes. It sleeps at least once before the first check,
    * and it gives up early when my hp drops to 0 or below. With no leader set it returns at once.
    */
   public static void waitForPartyReady() {
      if(leaderName == null) {
         return;
      }

      do {
         if(Player.getMe().hp <= 0) {
            return;
         }

         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
         }
      } while(!isPartyReady());
   }

   public static void resetAll() {
      // Wakes any waiting thread first, then clears every flag, so that later release calls find
      // nothing pending.
      synchronized(lock) {
         lock.notifyAll();
      }

      waitingFight = false;
      waitingLoot = false;
      waitingCast = false;
      waitingRest = false;
      waitingMisc = false;
      waitingPause = false;
      waitingMerge = false;
      waitingSort = false;
      pending = false;
      waitingPickup = false;
      waitingLevelUp = false;
      waitingPotential = false;
      waitingOther = false;
      MapInfo.busy = false;
      // Also clears MapInfo.busy and stops path movement, so the next task starts from rest.
      Pathfinder.stop();
   }

   /**
    * Does nothing while the thread is already running. The current task's onStart runs on the
    * caller's thread before the new thread begins.
    */
   public final void start3() {
      if(!running) {
         if(currentTask != null) {
            currentTask.onStart();
         }

         running = true;
         (thread = new Thread(this)).start();
      }
   }

   /**
    * resetAll wakes any lock wait and interrupt breaks a sleep. An interrupt during the pacing
    * sleep leaves run through its outer catch. One during a sleep inside a step is printed, and
    * the loop then sees running false.
    */
   public static void stop() {
      running = false;
      if(thread != null) {
         resetAll();
         thread.interrupt();
      }

   }

   private static void pushTask(BotTask task) {
      // The old top is kept in next, so popTask can return to it.
      task.next = currentTask;
      currentTask = task;
   }

   /**
    * currentTask must be non-null. Any pending wait is released before control goes back to the
    * previous task.
    */
   public static void popTask() {
      resetAll();
      currentTask = currentTask.next;
   }

   public final void startMove(int target, int mapId) {
      // A zone of -1 is passed when Player.anyZone is on. Otherwise the current zone id is passed.
      travelTask.setup(target, mapId, Player.anyZone ? -1 : (int)MapInfo.zoneId);
      pushTask(travelTask);
   }

   public final void startAttack(int target, int mapId) {
      collectTask.setup(target, mapId, Player.anyZone ? -1 : (int)MapInfo.zoneId);
      pushTask(collectTask);
   }

   public final void startHeal() {
      healTask.init();
      pushTask(healTask);
   }

   public final void startGroup() {
      groupTask.reset();
      pushTask(groupTask);
   }

   /**
    * Captures the current map and zone, so mapTask works where the player is standing now.
    */
   private void startMap(boolean firstFlag, boolean secondFlag) {
      mapTask.configure(MapInfo.mapId, MapInfo.zoneId, firstFlag, secondFlag);
      pushTask(mapTask);
   }

   public static void clearTask() {
      resetAll();
      currentTask = null;
   }

   public static boolean isLeader(String name) {
      if(leaderName != null) {
         String myName;
         if((myName = Player.getMe().name).equals(leaderName)) {
            if(isPartyMember(name)) {
               return true;
            }
         } else if(GameScreen.party.size() > 1 && myName.equals(((PartyMember)GameScreen.party.firstElement()).name) && name.equals(leaderName)) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * name must be non-null, because equals is called on it.
    */
   public static boolean isPartyMember(String name) {
      for(int k = 0; k < partyNames.size(); ++k) {
         if(name.equals(partyNames.elementAt(k))) {
            return true;
         }
      }

      return false;
   }

   // có ít nhất 4 viên đá cùng cấp dưới cấp luyện
   private static boolean hasFourSameLevelStones() {
      // Template ids are treated as stone levels. Levels 0 to refineLevel-2 are checked; for
      // example refineLevel 5 checks ids 0 to 3. The result is true as soon as one level has at
      // least 4 stones.
      for(int level = 0; level < Player.refineLevel - 1; ++level) {
         int stoneLevel = level;
         Player myChar = Player.getMe();
         int count = 0;

         for(int k = 0; k < myChar.items.length; ++k) {
            if(myChar.items[k] != null && myChar.items[k].template.id == stoneLevel) {
               ++count;
            }
         }

         if(count >= 4) {
            return true;
         }
      }

      return false;
   }

   /**
    * Counts carried items of template type 18 whose template level equals level. run uses a count
    * of 0 to trigger going home or buying.
    */
   private static int countItemsOfType(int level) {
      int count = 0;
      Player myChar = Player.getMe();

      for(int k = 0; k < myChar.items.length; ++k) {
         Item item;
         if((item = myChar.items[k]) != null && item.template.type == 18 && item.template.level == level) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Any exception, including an interrupt, is swallowed, so callers cannot tell whether the sleep
    * finished.
    */
   public static void sleepMs(long millis) {
      try {
         Thread.sleep(millis);
         return;
      } catch (Exception e) {
         return;
      }
   }

   public final void run() {
      try {
         while(running) {
            // Start time of this step, used by the pacing sleep at the end of the loop.
            long loopStart = System.currentTimeMillis();

            // An exception anywhere in a step is printed and the loop carries on with the next
            // step.
            try {
               Player myChar = Player.getMe();
               if(currentTask != null) {
                  currentTask.update();
                  // Keeps the player's active skill in line with the task's chosen skill. They are
                  // compared by template id, and the task's skill object is assigned whenever they
                  // differ.
                  if(BotTask.currentSkill != null && (myChar.activeSkill == null || myChar.activeSkill.template.id != BotTask.currentSkill.template.id)) {
                     myChar.activeSkill = BotTask.currentSkill;
                  }

                  if(Player.autoReturn && returnRequested) {
                     returnRequested = false;
                     // Outside training maps the task restarts. Inside one the request is just
                     // dropped.
                     if(!MapInfo.isTrainingMap(MapInfo.mapId)) {
                        currentTask.restart();
                     }
                  }

                  if(myChar.skillPoints > 0 && Player.autoSkillPoints && BotTask.currentSkill != null && BotTask.currentSkill.point < BotTask.currentSkill.template.maxPoint) {
                     SkillTemplate template = BotTask.currentSkill.template;
                     int count = 0;
                     // Counts how many following skill levels can be bought. It stops at maxPoint,
                     // at the first level whose levelRequired exceeds my level, or when count
                     // reaches my skill points. Example: point 3, maxPoint 10, 2 skill points,
                     // levels 4 and 5 allowed, gives count 2. template.skills must hold index
                     // maxPoint.
                     int nextPoint = BotTask.currentSkill.point + 1;
                     for(; nextPoint <= template.maxPoint && template.skills[nextPoint].levelRequired <= myChar.level && count < myChar.skillPoints; ++count, ++nextPoint) {
                     }

                     if(count > 0) {
                        GameScreen.showInfo(new StringBuffer().append("Cộng skill ").append(template.name).append(" ").append(count).append(" điểm").toString());
                        Service.getInstance().addSkillPoint(template.id, count);
                        // Skills are refreshed only if the server raised the point within 3 s.
                        if(waitLevelUp()) {
                           GameController.getInstance().refreshSkills();
                        }
                     }
                  }

                  if(myChar.potentialPoints > 0 && Player.autoPotential) {
                     // With 100 or more points, 40 go to stat 2 and 60 to the class stat, which is
                     // 3 for mages and 0 otherwise. The rest are spent on later steps. With fewer
                     // points, all go to the class stat.
                     int statType = myChar.isMageType() ? 3 : 0;
                     if(myChar.potentialPoints >= 100) {
                        GameScreen.showInfo("Cộng tiềm năng");
                        Service.getInstance().addPotential(2, 40);
                        Service.getInstance().addPotential(statType, 60);
                     } else {
                        GameScreen.showInfo("Cộng tiềm năng");
                        Service.getInstance().addPotential(statType, myChar.potentialPoints);
                     }

                     // Blocks for up to 3 s, or until releasePotion, so the next step sees the
                     // updated point count.
                     waitingPotential = true;
                     synchronized(lock) {
                        try {
                           lock.wait(3000L);
                        } catch (InterruptedException e) {
                        }
                     }
                  }

                  // Sends the player home from a training map other than 138 when autoGoShop and
                  // autoBuy are on, buyItemLevel is 50 or less, more than one slot is free, and no
                  // type-18 item of that level is carried.
                  if(MapInfo.mapId != 138 && MapInfo.isTrainingMap(MapInfo.mapId) && Player.autoGoShop && Player.autoBuy && Player.buyItemLevel <= 50 && myChar.freeSlots() > 1
                        && countItemsOfType(Player.buyItemLevel) == 0) {
                     MapInfo.goHome(0);
                     Pathfinder.refresh();
                  }

                  if(MapInfo.isVillage(MapInfo.mapId) || MapInfo.isSchool(MapInfo.mapId)) {
                     int level = Player.buyItemLevel;
                     int amount;
                     // The buy level is read again inside the condition. amount starts at 2 and
                     // drops to 1 if any equipped entry has template type 0, so that case buys
                     // one. Example: level 30 with nothing of type 0 equipped buys 2 under index
                     // 3.
                     if(Player.autoBuy && myChar.freeSlots() > 1 && myChar.progress > 3 && (level = Player.buyItemLevel) <= 50 && (amount = countItemsOfType(Player.buyItemLevel)) == 0) {
                        amount = 2;

                        for(int k = 0; k < myChar.equipment.size(); ++k) {
                           if(((EquipEntry)myChar.equipment.elementAt(k)).template.type == 0) {
                              --amount;
                              break;
                           }
                        }

                        GameScreen.getInstance().openPanel(4, 0, 0);
                        // Level 50 maps to index 7. Other levels use level/10, so level 40 maps to
                        // index 4.
                        if(level == 50) {
                           Service.getInstance().buyItem(9, 7, amount);
                        } else {
                           Service.getInstance().buyItem(9, level / 10, amount);
                        }

                        waitCast();
                     }

                     // In map 138 one item is bought under index 6 when neither item 35 nor item
                     // 37 is carried.
                     if(MapInfo.mapId == 138 && myChar.freeSlots() > 1 && !myChar.hasItem(35) && !myChar.hasItem(37)) {
                        GameScreen.getInstance().openPanel(4, 0, 0);
                        Service.getInstance().buyItem(9, 6, 1);
                        waitCast();
                     }

                     // Selling, refining, storing and sorting happen only when fewer than 10
                     // inventory slots are free.
                     if(myChar.freeSlots() < 10) {
                        if(Player.collectEquip) {
                           GameScreen.getInstance().openPanel(4, 0, 0);

                           // shouldSell may block for up to 5 s per item while it fetches item
                           // details, so a full bag can stall this step.
                           for(int k = 0; k < myChar.items.length; ++k) {
                              Item item;
                              if(shouldSell(item = myChar.items[k])) {
                                 GameScreen.actionType = 1;
                                 GameScreen.getInstance().selectedItem = item;
                                 Service.getInstance().sellItem(item.index, 1);
                              }
                           }
                        }

                        // Refining needs the refineStones setting, progress above 9, at least one
                        // free slot, and four stones of one level below the refine level.
                        if(Player.refineStones && myChar.progress > 9 && myChar.freeSlots() > 0 && hasFourSameLevelStones()) {
                           boolean inSchool;
                           // inSchool is kept so the task can be restarted after storing. In
                           // school, item 37 or 35 is used, and item 35 is bought first if neither
                           // is carried.
                           if(inSchool = MapInfo.isSchool(MapInfo.mapId)) {
                              Item stoneItem;
                              if((stoneItem = myChar.findItem(37)) == null && (stoneItem = myChar.findItem(35)) == null) {
                                 GameScreen.getInstance().openPanel(4, 0, 0);
                                 Service.getInstance().buyItem(9, 6, 1);
                                 waitCast();
                                 // Gives the bought item time to arrive before item 35 is searched
                                 // for again.
                                 Thread.sleep(800L);
                                 stoneItem = myChar.findItem(35);
                              }

                              if(stoneItem != null) {
                                 Service.getInstance().useItem(stoneItem.index, 5);
                                 Pathfinder.refresh();
                              }
                           }

                           if(MapInfo.isVillage(MapInfo.mapId)) {
                              GameScreen.getInstance().openPanel(6, 1, 1);
                              // Waits for up to 5 s, or until releaseSort, after the panel
                              // request, before the inventory is scanned.
                              waitingSort = true;
                              synchronized(lock) {
                                 try {
                                    lock.wait(5000L);
                                 } catch (InterruptedException e) {
                                 }
                              }

                              Vector stones = new Vector<>();
                              // Each stone level below refineLevel-1 is handled in turn. The list
                              // is rebuilt from inventory slots whose template id equals that
                              // level.
                              for(int stoneLevel = 0; stoneLevel < Player.refineLevel - 1; ++stoneLevel) {
                                 stones.removeAllElements();

                                 for(int k = 0; k < myChar.items.length; ++k) {
                                    Item stone;
                                    if((stone = myChar.items[k]) != null && stone.template.id == stoneLevel) {
                                       stones.addElement(stone);
                                    }
                                 }

                                 // ghép 4, 16... viên cùng cấp khi đủ tiền
                                 while(stones.size() >= 4) {
                                    // count starts at 1 and is multiplied by 4 while nextLevel is
                                    // below refineLevel-1, that level's refineCost fits my yen,
                                    // count*4 stones remain, and count is under 16. So count ends
                                    // at 1, 4 or 16. Example: 7 stones with level 0 affordable
                                    // gives 4. With 20 stones and both costs affordable it gives
                                    // 16.
                                    int count = 1;
                                    int nextLevel = stoneLevel;
                                    for(; nextLevel < Player.refineLevel - 1 && GameScreen.refineCost[nextLevel] <= myChar.yen
                                          && count << 2 <= stones.size() && count < 16; count <<= 2, ++nextLevel) {
                                    }

                                    // A count of 1 means no merge is possible or affordable, so
                                    // this level is left and the next one is tried.
                                    if(count == 1) {
                                       break;
                                    }

                                    // Chosen stones are taken from the local inventory before the
                                    // request is sent, so they cannot be picked again for the next
                                    // merge.
                                    GameScreen.mergeItems = new Item[24];

                                    for(int k = 0; k < count; ++k) {
                                       Item stone = (Item)stones.elementAt(0);
                                       GameScreen.mergeItems[k] = stone;
                                       myChar.items[stone.index] = null;
                                       stones.removeElementAt(0);
                                    }

                                    Service.getInstance().mergeStones(GameScreen.mergeItems);
                                    waitingMerge = true;
                                    synchronized(lock) {
                                       try {
                                          lock.wait(2000L);
                                       } catch (InterruptedException e) {
                                       }
                                    }

                                    // After a wait of up to 2 s, whatever item is in slot 0 of the
                                    // merge array goes back into the inventory at its own index.
                                    // If nothing replaced it, that is the first stone that was
                                    // sent.
                                    if(GameScreen.mergeItems[0] != null) {
                                       myChar.items[GameScreen.mergeItems[0].index] = GameScreen.mergeItems[0];
                                    }
                                 }
                              }

                              sync();
                           }

                           // When storage has never been loaded it is requested, and the loop
                           // waits up to 5 s before storing.
                           if(Player.getMe().storage == null) {
                              Service.getInstance().openStorage(4);
                              waitPickupTimed();
                           }

                           GameScreen.getInstance().openPanel(5, 0, 0);
                           // Counted down locally, so storing stops once the box is full without
                           // asking the server again.
                           int freeBoxSlots = myChar.freeBoxSlots();

                           for(int k = 0; k < myChar.items.length; ++k) {
                              Item item;
                              // Only stones at the top level, id refineLevel-1, are stored.
                              if((item = myChar.items[k]) != null && item.template.id == Player.refineLevel - 1 && freeBoxSlots > 0) {
                                 Service.getInstance().storeItem(item.index);
                                 --freeBoxSlots;
                              }
                           }

                           if(inSchool) {
                              currentTask.restart();
                           }
                        }

                        // After sorting, path movement resumes and the loop waits up to 5 s before
                        // its next step.
                        Service.getInstance().sortInventory();
                        Pathfinder.getInstance().resume();
                        waitPickupTimed();
                     }
                  }
               }

               if(autoPickup) {
                  // Only items closer than 100 count, and the nearest qualifying item wins. At
                  // most one pickup is requested per step, followed by a 50 ms pause.
                  int bestDistance = 100;
                  GroundItem best = null;

                  for(int k = 0; k < GameScreen.groundItems.size(); ++k) {
                     GroundItem groundItem = (GroundItem)GameScreen.groundItems.elementAt(k);
                     int distance = MathUtil.distance(myChar.x, myChar.y, groundItem.x, groundItem.y);
                     // An item qualifies if shouldPickUp accepts it, or if it is item 218 and my
                     // status type is 1. It also needs more than 2 free slots, unless it has type
                     // 19 or is a quest item already held.
                     if((bestDistance == -1 || distance < bestDistance) && (shouldPickUp(groundItem.template) || myChar.statusInfo.type == 1 && groundItem.template.id == 218)
                           && (myChar.freeSlots() > 2 || groundItem.template.type == 19 || groundItem.template.isQuestItem && myChar.hasItem(groundItem.template.id))) {
                        bestDistance = distance;
                        best = groundItem;
                     }
                  }

                  if(best != null) {
                     Service.getInstance().pickUpItem(best.id);
                     Thread.sleep(50L);
                  }
               }

               // When names are configured and no party exists, one is created. Invites follow on
               // later steps.
               if(partyNames.size() != 0 && GameScreen.party.size() == 0 && autoParty) {
                  Service.getInstance().createParty();
               }

               // Only the party's first member invites. It acts while the party is smaller than
               // the name list plus one, and no sooner than 15000 ms after the previous round.
               if(autoParty && partyNames.size() != 0 && GameScreen.party.size() > 0 && GameScreen.party.size() < partyNames.size() + 1
                     && ((PartyMember)GameScreen.party.firstElement()).charId == Player.getMe().charId && System.currentTimeMillis() - lastInviteTime >= 15000L) {
                  for(int k = 0; k < partyNames.size(); ++k) {
                     String name = (String)partyNames.elementAt(k);
                     if(isNotInParty(name)) {
                        Service.getInstance().inviteToParty(name);
                        // Each invite is followed by a 2 s sleep. lastInviteTime moves only when
                        // someone is actually invited.
                        CollectTask.Sleep(2000L);
                        lastInviteTime = System.currentTimeMillis();
                     }
                  }
               }

               // Uses integer percent. Example: exp 9800 of a table value of 10000 gives 98, so
               // the bot stops its task and quits. expTable at my level must be non-zero.
               if(stopNearLevelUp && myChar.exp * 100L / GameScreen.expTable[myChar.level] >= 98L) {
                  resetAll();
                  currentTask = null;
                  GameController.getInstance().quit();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Outside the step's try block. This wait has no timeout, and only releasePause or
            // resetAll ends it. The paused flag is checked again inside the lock, so an unpause
            // that happens in between is not missed.
            if(Player.getMe().paused) {
               waitingPause = true;
               synchronized(lock) {
                  try {
                     if(Player.getMe().paused) {
                        lock.wait();
                     }
                  } catch (InterruptedException e) {
                  }
               }
            }

            long elapsed = System.currentTimeMillis() - loopStart;
            // Pads each step to 100 ms. Example: a 30 ms step sleeps 70 ms, and a step over 100 ms
            // does not sleep at all.
            Thread.sleep(elapsed < 100L ? 100L - elapsed : 0L);
         }

         return;
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Joins the ids with single spaces and no trailing space. An empty array yields an empty
    * string.
    */
   public static String formatMapIds() {
      String text = "";

      for(int k = 0; k < mapIds.length; ++k) {
         text = new StringBuffer().append(text).append(k == mapIds.length - 1 ? String.valueOf(mapIds[k])
               : new StringBuffer(String.valueOf(mapIds[k])).append(" ").toString()).toString();
      }

      return text;
   }

   /**
    * Parts that are not numbers become -1. For example "3 x  7" gives 3, -1, -1, 7, because the
    * double space yields an empty part.
    */
   public static void parseMapIds(String text) {
      String[] parts;
      int[] ids = new int[(parts = split(text, " ")).length];

      for(int k = 0; k < parts.length; ++k) {
         try {
            ids[k] = Integer.parseInt(parts[k]);
         } catch (Exception e) {
            ids[k] = -1;
         }
      }

      mapIds = ids;
   }

   /**
    * A duplicate id is ignored. The first negative slot is reused. When no slot is free the array
    * grows by 10, the new slots are set to -1, and the id goes into the first new one, so a full
    * array of 30 grows to 40 with the id at index 30.
    */
   public static void addPickUpItemId(short id) {
      for(int k = 0; k < pickUpItemIds.length; ++k) {
         if(pickUpItemIds[k] == id) {
            return;
         }
      }

      int slot = -1;

      for(int k = 0; k < pickUpItemIds.length; ++k) {
         if(pickUpItemIds[k] < 0) {
            slot = k;
            break;
         }
      }

      if(slot == -1) {
         slot = pickUpItemIds.length;
         short[] grown = new short[pickUpItemIds.length + 10];
         System.arraycopy(pickUpItemIds, 0, grown, 0, pickUpItemIds.length);

         for(int k = pickUpItemIds.length; k < grown.length; ++k) {
            grown[k] = -1;
         }

         pickUpItemIds = grown;
      }

      pickUpItemIds[slot] = id;
   }

   /**
    * Every slot holding the id is freed, not just the first one.
    */
   public static void removePickUpItemId(short id) {
      for(int k = 0; k < pickUpItemIds.length; ++k) {
         if(pickUpItemIds[k] == id) {
            pickUpItemIds[k] = -1;
         }
      }

   }

   /**
    * Moves each positive id into the earliest -1 slot at or before its position. Later ids then
    * close the gaps while keeping their order.
    */
   public static void compactPickUpItemIds() {
      for(int k = 0; k < pickUpItemIds.length; ++k) {
         if(pickUpItemIds[k] > 0) {
            for(int free = 0; free <= k; ++free) {
               if(pickUpItemIds[free] == -1) {
                  pickUpItemIds[free] = pickUpItemIds[k];
                  pickUpItemIds[k] = -1;
                  break;
               }
            }
         }
      }

   }

   /**
    * Stone ids double as levels, so stoneMinLevel 5 accepts ids 4 and above. Event items match
    * either capitalisation of the name prefix. Positive ids in pickUpItemIds are always picked up.
    */
   public static boolean shouldPickUp(ItemTemplate template) {
      // Because && binds tighter than ||, each setting has its own clause. The clauses are money
      // type 19, potion types 16 and 17 at potionMinLevel or above, stone type 26, equipment at
      // equipMinLevel or above, rare items, and event items of type 27.
      if(Player.pickMoney && template.type == 19 || Player.pickPotions && (template.type == 16 || template.type == 17) && template.level >= Player.potionMinLevel
            || Player.pickStones && template.type == 26 && template.id >= Player.stoneMinLevel - 1 || Player.collectEquip && template.isEquip() && template.level >= Player.equipMinLevel
            || Player.pickRare && template.isRare() || Player.pickEventItems && template.type == 27
            && (template.name.startsWith("Vật phẩm sự kiện")
            || template.name.startsWith("Vật phẩm Sự kiện"))) {
         return true;
      }

      // Checked only when no setting matched. Free slots, which hold -1, are skipped by the
      // positive test.
      for(int k = 0; k < pickUpItemIds.length; ++k) {
         if(pickUpItemIds[k] > 0 && template.id == pickUpItemIds[k]) {
            return true;
         }
      }

      return false;
   }

   public static boolean shouldSell(Item item) {
      // Null items and items whose lock field is above 0 are never sold. Only template types below
      // 10, or 29 to 32, can qualify.
      if(item != null && item.lock <= 0) {
         if(item.template.type < 10 || item.template.type >= 29 && item.template.type <= 32) {
            if(item.infoTime == 0L) {
               // Item details are fetched on demand. The item is kept if no reply comes within 5
               // s, or if it still has no options.
               Service.getInstance().requestItemInfo(item.containerType, item.index);
               if(!waitPickupTimed() || item.options == null) {
                  return false;
               }
            }

            // Option 85 always keeps the item, whatever else it has.
            if(item.hasOption(85)) {
               return false;
            }

            // Types 29 to 32 are sold only when not upgraded.
            if(item.template.type >= 29 && item.template.type <= 32) {
               return item.upgrade == 0;
            }

            if(item.upgrade == 5) {
               return true;
            }

            // The first option that is null or whose template type is not 2 sells the item. For
            // type-1 items the first option settles the answer: keep when it has options 0 and 1
            // plus option 8 or 9, otherwise sell.
            for(int k = 0; k < item.options.size(); ++k) {
               ItemOption option;
               if(!((option = (ItemOption)item.options.elementAt(k)) != null && option.template.type == 2)) {
                  return true;
               }

               if(item.template.type == 1) {
                  if(item.hasOption(0) && item.hasOption(1)) {
                     return !item.hasOption(8) && !item.hasOption(9);
                  }

                  return true;
               }
            }

            // Items that get this far are sold unless they carry both options 6 and 7. Type-8
            // items also need option 16 to be kept.
            if(!item.hasOption(6) || !item.hasOption(7)) {
               return true;
            }

            if(item.template.type == 8 && !item.hasOption(16)) {
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * If neither item 37 nor item 35 is carried, it moves 200 to the side of character 13 when that
    * character is within 200 on both axes. It shifts left when that character's x is over 200, and
    * right otherwise, then sends the position. With either item it moves straight up to
    * MapInfo.topY.
    */
   public static void moveAway() {
      Player myChar = Player.getMe();
      if(!myChar.hasItem(37) && !myChar.hasItem(35)) {
         Player npc;
         if((npc = GameScreen.findChar(13)) != null && Math.abs(npc.x - myChar.x) <= 200 && Math.abs(npc.y - myChar.y) <= 200) {
            myChar.moveTo(npc.x > 200 ? npc.x - 200 : npc.x + 200, npc.y);
         }

         Service.getInstance().sendPosition();
         return;
      }

      myChar.moveTo(myChar.x, MapInfo.topY);
      sleepMs(100L);
   }

   /**
    * Returns true when the command was recognised. Only the letters before the first run of
    * digits, and that run itself, are read. For example "GM12" becomes "gm" with 12, and "a1b"
    * becomes "a" with 1. Digits that overflow an int leave the number at 0.
    */
   public final boolean handleCommand(String command) throws InterruptedException {
      int number = 0;
      StringBuffer letters = new StringBuffer();
      StringBuffer digits = new StringBuffer();
      int k = 0;

      // tách phần chữ và số đầu tiên của lệnh
      while(k < command.length()) {
         char c;
         if((c = command.charAt(k)) < '0' || c > '9') {
            letters.append(c);
            ++k;
            continue;
         }

         for(; k < command.length() && (c = command.charAt(k)) >= '0' && c <= '9'; ++k) {
            digits.append(c);
         }
         break;
      }

      command = letters.toString().toLowerCase();
      if(digits.length() > 0) {
         try {
            number = Integer.parseInt(digits.toString());
         } catch (Exception e) {
         }
      }

      if(command.equals("gm")) {
         // An out-of-range map number is still reported as handled, but nothing happens.
         if(number < MapInfo.mapNames.length && number >= 0) {
            GameScreen.showInfo((new StringBuffer()).append("Go to: ").append(MapInfo.mapNames[number]).toString());
            MapInfo.goToMap(number);
            return true;
         }

         return true;
      }

      if(command.equals("u")) {
         // With no number the move is 50. Going up subtracts from y, and d adds to it.
         if(number == 0) {
            number = 50;
         }

         GameScreen.showInfo((new StringBuffer()).append("Khinh không ").append(number).toString());
         Player.getMe().moveTo(Player.getMe().x, Player.getMe().y - number);
         return true;
      }

      if(command.equals("d")) {
         if(number == 0) {
            number = 50;
         }

         GameScreen.showInfo((new StringBuffer()).append("Độn thổ ").append(number).toString());
         Player.getMe().moveTo(Player.getMe().x, Player.getMe().y + number);
         return true;
      }

      if(command.equals("a")) {
         // The index shown is the path size before this point is added.
         GameScreen.showInfo((new StringBuffer()).append("Thêm vị trí ").append(pathX.size()).toString());
         pathX.addElement(new Integer(Player.getMe().x));
         pathY.addElement(new Integer(Player.getMe().y));
         return true;
      }

      // Starts collecting on the current map with no fixed target, turns on stone pickup from
      // stoneMinLevel 5, sets attack range 200 and disables InputState.
      if(command.equals("nda")) {
         GameScreen.showInfo("Nhặt VP");
         startAttack(-1, MapInfo.mapId);
         Player.stoneMinLevel = 5;
         auto = true;
         Player.pickStones = true;
         autoPickup = true;
         autoMove = true;
         Player.autoCollect = true;
         InputState.enabled = false;
         attackRange = 200;
         return true;
      }

      if(command.equals("da")) {
         // With no number the refine setting is toggled. A number of 2 or more turns refining on
         // at that level. A number of 1 matches neither branch, so the method returns false.
         if(number == 0) {
            Player.refineStones = !Player.refineStones;
            Notifier.show(Player.refineStones
                  ? (new StringBuffer()).append("Đang luyện đá ").append(Player.refineLevel).append(". Bật").toString() : " Tắt luyện đá!");
            Player.saveSettings();
            return true;
         }

         if(number >= 2) {
            Player.refineStones = true;
            Player.refineLevel = number;
            Notifier.show((new StringBuffer()).append("Bật luyện đá ").append(number).toString());
            Player.saveSettings();
            return true;
         }
      }

      if(command.equals("auto")) {
         if(auto) {
            Notifier.show("Bạn đang bật auto");
         } else if(auto) {
            Notifier.show("Bạn đang auto rồi đấy");
         } else if(!Player.refineStones) {
            Notifier.show("Bạn chưa cài luyện đá");
         } else {
            auto = true;
            Player.stoneMinLevel = 5;
            Player.pickStones = true;
            Player.anyZone = false;
            Player.altMode = false;
            Player.autoCollect = true;
            autoPickup = true;
            autoMove = true;
            InputState.enabled = false;
            attackMode = 1;
            // Appends the default waypoints to whatever path is already stored. The task then
            // starts on map 55 through the shared instance.
            loadDefaultPath();
            attackRange = 200;
            banda5.a = true;
            instance.startAttack(-1, 55);
            GameScreen.showInfo("Bật auto");
         }

         return true;
      }

      if(command.equals("p")) {
         // Undoes auto mode only while stone pickup is on. It clears the path, the settings and
         // the current task, and returns true either way.
         if(Player.pickStones) {
            Player.pickStones = false;
            auto = false;
            Player.anyZone = false;
            Player.altMode = false;
            Player.autoCollect = false;
            autoPickup = false;
            autoMove = false;
            InputState.enabled = true;
            Player.refineStones = false;
            pathX.removeAllElements();
            pathY.removeAllElements();
            attackRange = -1;
            banda5.a = false;
            resetAll();
            AutoBot.currentTask = null;
            GameScreen.showInfo("Tắt auto");
         }

         return true;
      }

      return false;
   }

   /**
    * Appends 33 waypoints that snake through three columns. The x=310 column runs up, x=240 runs
    * down and x=140 runs up, in steps of 120 in y. pathX and pathY are kept the same length.
    */
   private void loadDefaultPath() {
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(1368));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(1248));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(1128));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(1008));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(888));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(768));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(648));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(528));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(408));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(288));
      pathX.addElement(new Integer(310));
      pathY.addElement(new Integer(168));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(168));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(288));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(408));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(528));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(648));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(768));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(888));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(1008));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(1128));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(1248));
      pathX.addElement(new Integer(240));
      pathY.addElement(new Integer(1368));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(1368));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(1248));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(1128));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(1008));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(888));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(768));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(648));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(528));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(408));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(288));
      pathX.addElement(new Integer(140));
      pathY.addElement(new Integer(168));
   }

   /**
    * Appends 14 waypoints to pathX and pathY together, in the order they are visited.
    */
   private void loadAltPath() {
      pathX.addElement(new Integer(162));
      pathY.addElement(new Integer(120));
      pathX.addElement(new Integer(247));
      pathY.addElement(new Integer(120));
      pathX.addElement(new Integer(363));
      pathY.addElement(new Integer(120));
      pathX.addElement(new Integer(513));
      pathY.addElement(new Integer(120));
      pathX.addElement(new Integer(898));
      pathY.addElement(new Integer(167));
      pathX.addElement(new Integer(1020));
      pathY.addElement(new Integer(216));
      pathX.addElement(new Integer(1352));
      pathY.addElement(new Integer(216));
      pathX.addElement(new Integer(1333));
      pathY.addElement(new Integer(312));
      pathX.addElement(new Integer(1052));
      pathY.addElement(new Integer(264));
      pathX.addElement(new Integer(865));
      pathY.addElement(new Integer(264));
      pathX.addElement(new Integer(712));
      pathY.addElement(new Integer(312));
      pathX.addElement(new Integer(460));
      pathY.addElement(new Integer(264));
      pathX.addElement(new Integer(320));
      pathY.addElement(new Integer(264));
      pathX.addElement(new Integer(177));
      pathY.addElement(new Integer(264));
   }

   private static void sendChat(String receiver, String text) {
      new ChatPanel();
      // Adds the line to the local chat panel as sent by me before it goes to the server.
      ChatPanel.getInstance().addMessage(receiver, Player.getMe().name, text);
      Service.getInstance().sendPrivateChat(receiver, text);
   }

   public final void handleChatRequest(String sender, String message) {
      Player myChar = Player.getMe();
      // "xemxu" reports my yen, xu and luong. While a task runs it also reports the yen gained
      // since the task started and an hourly rate, for example 12000 over 1800 s gives 24000.
      if(message.toLowerCase().equals("xemxu")) {
         sendChat(sender, dichvu);
         sendChat(sender,
               (new StringBuffer()).append("Yên: ").append(myChar.yen).append(" Xu: ").append(myChar.xu)
               .append(" Lượng: ").append(myChar.luong).toString());
         if(currentTask != null) {
            int gained = Player.getMe().yen - currentTask.startYen;
            int seconds = (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
            sendChat(sender, (new StringBuffer()).append("Up ").append(gained).append(" trong ").append(formatDuration(seconds)).toString());
            // Zero elapsed seconds give 0.
            sendChat(sender, (new StringBuffer()).append("Trung bình 1h ").append(seconds > 0 ? gained * 3600L / seconds : 0L).toString());
         }
      } else if(message.toLowerCase().equals("xemlv")) {
         long percent;
         // Exp is scaled to hundredths of a percent. Example: 1234 of a table value of 10000 gives
         // 1234, shown as "12.34%", and a remainder of 5 is padded to "05". A positive expDown is
         // used instead of exp and gets a leading minus.
         long fraction = (percent = (Player.getMe().expDown > 0L ? Player.getMe().expDown : Player.getMe().exp) * 10000L / GameScreen.expTable[Player.getMe().level]) % 100L;
         sendChat(sender, dichvu);
         sendChat(sender,
               (new StringBuffer()).append("LV: ").append(myChar.level).append(" + ").append(Player.getMe().expDown > 0L ? "-" : "")
               .append(percent / 100L).append(".")
               .append(fraction < 10L ? (new StringBuffer()).append("0").append(fraction).toString() : String.valueOf(fraction))
               .append("%").toString());
         if(currentTask != null) {
            long gainedExp;
            // Gain is shown as a float percent of the current level's table value, so 500 of 10000
            // gives 5.0.
            float gainedPercent = (gainedExp = Player.getMe().totalExp - currentTask.startExp) * 10000.0F / GameScreen.expTable[Player.getMe().level] / 100.0F;
            int seconds = (int)((System.currentTimeMillis() - currentTask.startTime) / 1000L);
            sendChat(sender,
                  (new StringBuffer()).append("Up ").append(gainedExp).append("-").append(gainedPercent).append("% trong ")
                  .append(formatDuration(seconds)).toString());
            // Zero elapsed seconds give 0.
            sendChat(sender,
                  (new StringBuffer()).append("Trung bình 1h ").append(seconds > 0 ? gainedPercent / seconds * 3600.0F : 0.0F).append("%")
                  .toString());
         }
      } else if(message.toLowerCase().equals("mapup")) {
         // Replies with position, map name and zone, but only while a task is running.
         if(currentTask != null) {
            sendChat(sender, dichvu);
            sendChat(sender,
                  (new StringBuffer()).append("Tọa độ: ").append(Player.getMe().x).append("-")
                  .append(Player.getMe().y).append(" map: ").append(MapInfo.mapNames[MapInfo.mapId]).append(" khu: ").append(MapInfo.zoneId).toString());
         }
      } else if(message.equals(BotConfig.stopCommand)) {
         resetAll();
         currentTask = null;
         GameController.getInstance().quit();
      }
   }

   /**
    * Counts the separators first to size the array, then cuts between them. "a b  c" split on a
    * space gives "a", "b", "", "c". The separator must be non-empty, because an empty one keeps
    * matching at the same position.
    */
   private static String[] split(String text, String separator) {
      int count = 0;
      int separatorLength = separator.length();
      int pos = text.indexOf(separator, 0);
      while(pos != -1) {
         pos += separatorLength;
         pos = text.indexOf(separator, pos);
         ++count;
      }

      String[] parts = new String[count + 1];
      int index = text.indexOf(separator);
      int start = 0;
      int part = 0;
      while(index != -1) {
         parts[part] = text.substring(start, index);
         start = index + separatorLength;
         index = text.indexOf(separator, start);
         ++part;
      }

      parts[part] = text.substring(start, text.length());
      return parts;
   }

   public final void handleLeaderCommand(String sender, String message) {
      if(Player.acceptLeaderCommands && leaderName != null && sender.equals(leaderName) && !Player.getMe().name.equals(leaderName)) {
         String[] args = split(message, " ");
         try {
            if(args[0].equals("tsa")) {
               // For "tsa", "ts" and "att", an active mapTask is only retargeted to args[1] and
               // args[2], and nothing new is pushed.
               if(currentTask == mapTask) {
                  mapTask.mapId = Integer.parseInt(args[1]);
                  mapTask.zoneId = Integer.parseInt(args[2]);
                  return;
               }

               // "tsa" travels with no target to map args[1] and zone args[2]. "ts" also passes
               // args[3] as the target.
               travelTask.setup(-1, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
               travelTask.remoteControlled = true;
               pushTask(travelTask);
               return;
            }

            if(args[0].equals("ts")) {
               if(currentTask == mapTask) {
                  mapTask.mapId = Integer.parseInt(args[1]);
                  mapTask.zoneId = Integer.parseInt(args[2]);
                  return;
               }

               travelTask.setup(Integer.parseInt(args[3]), Integer.parseInt(args[1]),
                     Integer.parseInt(args[2]));
               travelTask.remoteControlled = true;
               pushTask(travelTask);
               return;
            }

            if(args[0].equals("att")) {
               if(currentTask == mapTask) {
                  mapTask.mapId = Integer.parseInt(args[1]);
                  mapTask.zoneId = Integer.parseInt(args[2]);
                  return;
               }

               int targetId = Integer.parseInt(args[1]);
               int targetParam = Integer.parseInt(args[3]);
               Player.getMe();
               FocusInfo focus;
               if((focus = Player.getFocus(1)) != null && focus.id == targetId) {
                  groupTask.reset();
               } else {
                  groupTask.setTarget(targetId, targetParam);
               }

               groupTask.zoneId = Integer.parseInt(args[2]);
               groupTask.remoteControlled = true;
               pushTask(groupTask);
               return;
            }

            // The remaining commands only adjust a task that a leader command started.
            if(currentTask == null || !currentTask.remoteControlled) {
               return;
            }

            if(args[0].equals("map")) {
               currentTask.mapId = Integer.parseInt(args[1]);
               return;
            }

            if(args[0].equals("khu")) {
               currentTask.zoneId = Integer.parseInt(args[1]);
               return;
            }

            // waitGr and notifyGr set or clear the static waitGroup flag, but only while a group
            // attack task is on top.
            if(!(currentTask instanceof GroupAttackTask)) {
               return;
            }

            if(args[0].equals("waitGr")) {
               GroupAttackTask.waitGroup = true;
               return;
            }

            if(!args[0].equals("notifyGr")) {
               return;
            }

            GroupAttackTask.waitGroup = false;
            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Breaks the seconds into days, hours, minutes and seconds. Examples: 75 gives "01:15", 3725
    * gives "1h2'", and 90061 gives "1d1h". The smallest unit is dropped once a larger one is
    * shown.
    */
   public static String formatDuration(int seconds) {
      int minutes = 0;
      if(seconds >= 60) {
         minutes = seconds / 60;
         seconds %= 60;
      }

      int hours = 0;
      if(minutes >= 60) {
         hours = minutes / 60;
         minutes %= 60;
      }

      int days = 0;
      if(hours >= 24) {
         days = hours / 24;
         hours %= 24;
      }

      String text = "";
      if(days > 0) {
         text = new StringBuffer().append(text).append(days).toString();
         text = new StringBuffer().append(text).append("d").toString();
         text = new StringBuffer().append(text).append(hours).append("h").toString();
      } else if(hours > 0) {
         text = new StringBuffer().append(text).append(hours).toString();
         text = new StringBuffer().append(text).append("h").toString();
         text = new StringBuffer().append(text).append(minutes).append("'").toString();
      } else {
         if(minutes > 9) {
            text = new StringBuffer().append(text).append(minutes).toString();
         } else {
            text = new StringBuffer().append(text).append("0").append(minutes).toString();
         }

         text = new StringBuffer().append(text).append(":").toString();
         if(seconds > 9) {
            text = new StringBuffer().append(text).append(seconds).toString();
         } else {
            text = new StringBuffer().append(text).append("0").append(seconds).toString();
         }
      }

      return text;
   }

   /**
    * Sets every static to its default; pickUpItemIds starts as 30 slots of -1, meaning empty.
    */
   public static void cinitclone() {
      instance = new AutoBot();
      running = false;
      travelTask = new TravelTask();
      collectTask = new CollectTask();
      healTask = new HealTask();
      groupTask = new GroupAttackTask();
      reserveTask = new ReserveTask();
      mapTask = new MapTask();
      returnRequested = false;
      waitingMerge = false;
      pending = false;
      waitingFight = false;
      waitingLoot = false;
      waitingCast = false;
      waitingRest = false;
      waitingMisc = false;
      waitingSort = false;
      waitingPause = false;
      waitingPickup = false;
      waitingLevelUp = false;
      waitingPotential = false;
      waitingOther = false;
      // Every wait and release synchronizes on this object, so it must exist before start3 runs.
      lock = new Object();
      autoParty = false;
      leaderName = null;
      partyNames = new VectorList();
      pickUpItemIds = new short[30];
      attackRange = -1;
      attackMode = -1;
      lastArea = -1;
      currentArea = -1;
      autoPickup = false;
      autoMove = false;
      pathX = new VectorList();
      pathY = new VectorList();
      loopPath = false;
      mapIds = new int[0];
      stopNearLevelUp = false;
      hpPercent = 40;
      useHpPercent = false;
      delaySeconds = 5;
      useDelay = false;
      autoRespawn = false;
      autoBuffEnabled = false;
      buffInterval = 100;
      autoHealEnabled = false;
      healInterval = 100;
      autoFoodEnabled = false;
      foodInterval = 100;
      auto = false;
      // Decoded from bytes with the platform default charset.
      dichvu = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});
      // -1 marks free slots, which addPickUpItemId and shouldPickUp expect.
      for(int k = 0; k < pickUpItemIds.length; ++k) {
         pickUpItemIds[k] = -1;
      }
   }

   /**
    * Nulls lock, partyNames, pickUpItemIds and the task objects. Methods that use them will then
    * throw until cinitclone runs again.
    */
   public static void clears() {
      instance = null;
      running = false;
      thread = null;
      currentTask = null;
      extraModule = null;
      chatPanel = null;
      travelTask = null;
      collectTask = null;
      healTask = null;
      groupTask = null;
      reserveTask = null;
      mapTask = null;
      returnRequested = false;
      waitingMerge = false;
      pending = false;
      waitingFight = false;
      waitingLoot = false;
      waitingCast = false;
      waitingRest = false;
      waitingMisc = false;
      waitingSort = false;
      waitingPause = false;
      waitingPickup = false;
      waitingLevelUp = false;
      waitingPotential = false;
      waitingOther = false;
      lock = null;
      lastSkillPoint = 0;
      autoParty = false;
      leaderName = null;
      partyNames = null;
      pickUpItemIds = null;
      attackRange = 0;
      attackMode = 0;
      lastArea = 0;
      currentArea = 0;
      autoPickup = false;
      autoMove = false;
      stepCount = 0;
      pathX = null;
      pathY = null;
      loopPath = false;
      zoneWait = 0;
      mapIds = null;
      stopNearLevelUp = false;
      hpPercent = 0;
      useHpPercent = false;
      delaySeconds = 0;
      useDelay = false;
      autoRespawn = false;
      autoBuffEnabled = false;
      buffInterval = 0;
      autoHealEnabled = false;
      healInterval = 0;
      autoFoodEnabled = false;
      foodInterval = 0;
      auto = false;
      dichvu = null;
   }
}
