package app.game;

import java.util.Vector;

/**
 * Drives one background loop over the current task plus housekeeping. All state is static, and
 * every wait or wake pair shares the single lock object, each guarded by its own flag.
 */
public final class AutoPlayer implements Runnable
{
    /**
     * Each pass runs the task, then levelling, selling, refining, pickup, party and exp checks,
     * paced to at least 100 ms. An exception inside a pass is printed and the loop goes on. One
     * that escapes the outer try, such as an interrupt during the closing sleep, ends the thread
     * silently.
     */
    public final void run() {
        
        try {
        while (instance.running)
        {
            long time = System.currentTimeMillis();
            try {
            PlayerData player = PlayerData.getInstance();

                if (instance.currentTask != null)
                {
                    instance.currentTask.update();
                    // Keeps the selected skill in step with Task.activeSkill by id, so the task
                    // always casts the skill being levelled.
                    if (Task.activeSkill != null && (player.selectedSkill == null || player.selectedSkill.info.id != Task.activeSkill.info.id))
                    {
                        player.selectedSkill = Task.activeSkill;
                    }

                    if (PlayerData.autoRefresh && AutoPlayer.needRefresh)
                    {
                        AutoPlayer.needRefresh = false;
                        if (!GameState.isVillage(GameState.mapId))
                        {
                            AutoPlayer.currentTask.restart();
                        }
                    }

                    //Nâng kỹ năng
                    int slot;
                    if (player.skillPoints  > 0 && PlayerData.autoAddSkill && Task.activeSkill != null && Task.activeSkill.level < Task.activeSkill.info.maxLevel)
                    {
                        SkillInfo info = Task.activeSkill.info;
                        // Counts how many levels can be bought in one request. Example: level 3,
                        // maxLevel 5, 4 points, and both level 4 and 5 need at most the player's
                        // level, so count = 2. info.levels must have at least maxLevel + 1 entries.
                        slot = Task.activeSkill.level + 1;
                        int count = 0;
                        while (slot <= info.maxLevel && info.levels[slot].requiredLevel <= player.level && count < player.skillPoints)
                        {
                                count++;
                                slot++;
                        }

                        if (count > 0)
                        {
                            GameClient.showInfo("Cộng skill " + info.name + " " + count + " điểm");
                            PacketSender.getInstance().addSkillPoint(info.id, count);
                            // Waits up to 3 s for the skill level to rise, and reloads the skill
                            // list only when it did.
                            if (AutoPlayer.waitForLevelUp())
                            {
                                ConnectionManager.getInstance().refreshSkills();
                            }
                        }
                    }

                    //Nâng chỉ số
                    if (player.potentialPoints > 0 && PlayerData.autoAddPotential)
                    {
                        // Potential goes to slot 0, or to slot 3 for a magic class.
                        slot = 0;
                        if (player.isMagicClass())
                        {
                            slot = 3;
                        }

                        // At 100 or more points only 100 are spent per pass: 40 on slot 2 and 60
                        // on the class slot. Example: 250 points leave 150 for later passes.
                        if (player.potentialPoints >= 100)
                        {
                            GameClient.showInfo("Cộng tiềm năng");
                            PacketSender.getInstance().addPotential(2, 40);
                            PacketSender.getInstance().addPotential(slot, 60);
                        } else {
                            GameClient.showInfo("Cộng tiềm năng");
                            PacketSender.getInstance().addPotential(slot, player.potentialPoints);
                        }

                        // The flag is set before waiting, so wakeSkill can end the 3 s wait early.
                        AutoPlayer.skillWaiting = true;
                        synchronized (AutoPlayer.lock)
                        {
                            try {
                                AutoPlayer.lock.wait(3000L);
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                    // Only when no stone of buyStoneLevel is in the bag and at least two slots are
                    // free.
                    if (GameState.mapId != 138 && GameState.isVillage(GameState.mapId) && PlayerData.returnToBuy && PlayerData.autoBuyStone && PlayerData.buyStoneLevel <= 50 && player.freeSlots() > 1 && AutoPlayer.countItemsOfType(PlayerData.buyStoneLevel) == 0)
                    {
                        GameState.selectRoute(0);
                        AutoHelper.start();
                    }

                    byte itemCount;
                    Quest quest;
                    if (GameState.isTown(GameState.mapId) || GameState.isSchool(GameState.mapId))
                    {
                        int stoneLevel;
                        if (PlayerData.autoBuyStone && player.freeSlots() > 1 && player.stage > 3)
                        {
                            stoneLevel = PlayerData.buyStoneLevel;
                            if (stoneLevel <= 50)
                            {
                                slot = countItemsOfType(stoneLevel);
                                if (slot == 0)
                                {
                                    // Third buyItem argument: 2 normally, 1 when any held quest
                                    // has template type 0.
                                    itemCount = 2;
                                    for (int i = 0; i < player.quests.size(); i++)
                                    {
                                        quest = (Quest)player.quests.elementAt(i);
                                        if (quest.template.type == 0)
                                        {
                                            itemCount--;
                                            break;
                                        }
                                    }

                                    GameClient.getInstance().openTab(4, 0, 0);
                                    // Level 50 maps to 7, and other levels to level / 10 by
                                    // integer division. Example: 30 and 35 both give 3.
                                    if (stoneLevel == 50)
                                    {
                                        PacketSender.getInstance().buyItem(9, 7, itemCount);
                                    } else {
                                        PacketSender.getInstance().buyItem(9, stoneLevel / 10, itemCount);
                                    }
                                    waitBag();
                                }
                            }
                        }
                        // On map 138, buy item 35 once neither 35 nor 37 is held.
                        if (GameState.mapId == 138 && player.freeSlots() > 1 && !player.hasItem(35) && !player.hasItem(37))
                        {
                            GameClient.getInstance().openTab(4, 0, 0);
                            PacketSender.getInstance().buyItem(9, 6, 1);
                            waitBag();
                        }
                        // Fewer than 10 free slots starts the sell, refine and store sequence,
                        // then a bag reload.
                        if (player.freeSlots() < 10)
                        {
                            SkillSlot bagItem;
                            if (PlayerData.autoSellEquip)
                            {
                                GameClient.getInstance().openTab(4, 0, 0);
                                // Every item that shouldSell accepts is sold. That check may
                                // block up to 5 s per item while details load.
                                for (int i = 0; i < player.bag.length; i++)
                                {
                                    bagItem = player.bag[i];
                                    if (shouldSell(bagItem))
                                    {
                                        GameClient.selectMode = 1;
                                        GameClient.getInstance().selectedItem = bagItem;
                                        PacketSender.getInstance().sellItem(bagItem.index, 1);
                                    }
                                }
                            }
                            // Refining needs stage above 9, a free slot, and four items of one
                            // info id below refineLevel - 1.
                            if (PlayerData.refineStone && player.stage > 9 && player.freeSlots() > 0 && hasFourSameItems())
                            {
                                // On the school map, item 37 is used first and item 35 second,
                                // buying 35 when neither is held. The task is restarted after
                                // storing.
                                boolean onSchoolMap = GameState.isSchool(GameState.mapId);
                                if (onSchoolMap)
                                {
                                    bagItem = player.findItem(37);
                                    if (bagItem == null)
                                    {
                                        bagItem = player.findItem(35);
                                    }
                                    if (bagItem == null)
                                    {
                                        GameClient.getInstance().openTab(4, 0, 0);
                                        PacketSender.getInstance().buyItem(9, 6, 1);
                                        AutoPlayer.waitBag();
                                        // Extra pause after the bag wait before looking for the
                                        // bought item.
                                        Thread.sleep(800L);
                                        bagItem = player.findItem(35);
                                    }
                                    if (bagItem != null)
                                    {
                                        PacketSender.getInstance().useItem(bagItem.index, 5);
                                        AutoHelper.start();
                                    }
                                }

                                if (GameState.isTown(GameState.mapId))
                                {
                                    GameClient.getInstance().openTab(6, 1, 1);
                                    // retryWaiting lets wakeRetry cut short the 5 s wait after the
                                    // tab opens.
                                    retryWaiting = true;
                                    synchronized (lock)
                                    {
                                        try {
                                            lock.wait(5000L);
                                        } catch (InterruptedException e1) {
                                        }
                                    }

                                    Vector group = new Vector();
                                    // Groups bag items by info id, for ids 0 to refineLevel - 2.
                                    for (int j = 0; j < PlayerData.refineLevel - 1; j++)
                                    {
                                        group.removeAllElements();
                                        for (int i = 0; i < player.bag.length; i++)
                                        {
                                            bagItem = player.bag[i];
                                            if (bagItem != null && bagItem.info.id == j)
                                            {
                                                group.addElement(bagItem);
                                            }
                                        }

                                        while (group.size() >= 4)
                                        {
                                            // itemCount is reused as the batch size: 1, 4 or 16. It
                                            // grows fourfold while the cost at k is affordable and
                                            // the group holds that many, and is capped at 16.
                                            // Example: 9 items with yen for both steps gives 4,
                                            // since 16 > 9.
                                            itemCount = 1;
                                            for (int k = j; k < PlayerData.refineLevel - 1 && GameClient.refineCost[k] <= player.yen; k++)
                                            {
                                                if (itemCount << 2 > group.size())
                                                {
                                                    break;
                                                }
                                                itemCount <<= 2;
                                                if (itemCount >= 16)
                                                {
                                                    break;
                                                }
                                            }

                                            // A batch of 1 means too few items or too little yen,
                                            // so this id is done.
                                            if (itemCount == 1)
                                            {
                                                break;
                                            }

                                            // Chosen items are taken off the local bag array
                                            // before sending, so later scans do not pick them
                                            // again.
                                            GameClient.mergeSlots = new SkillSlot[24];
                                            for (int i = 0; i < itemCount; i++)
                                            {
                                                bagItem = (SkillSlot)group.elementAt(0);
                                                GameClient.mergeSlots[i] = bagItem;
                                                player.bag[bagItem.index] = null;
                                                group.removeElementAt(0);
                                            }

                                            PacketSender.getInstance().mergeItems(GameClient.mergeSlots);
                                            mergeWaiting = true;
                                            synchronized (lock)
                                            {
                                                try {
                                                    lock.wait(2000L);
                                                } catch (InterruptedException e) {
                                                }
                                            }

                                            // Whatever remains in mergeSlots[0] after the wait is
                                            // put back at its own bag index. Other slots are not
                                            // restored here.
                                            if (GameClient.mergeSlots[0] != null)
                                            {
                                                player.bag[GameClient.mergeSlots[0].index] = GameClient.mergeSlots[0];
                                            }
                                        }
                                    }

                                    stopIdle();
                                }

                                // Storage is opened only when it has not been loaded yet.
                                if (PlayerData.getInstance().storage == null)
                                {
                                    PacketSender.getInstance().openStorage(4);
                                    waitUntilTimeout();
                                }

                                GameClient.getInstance().openTab(5, 0, 0);
                                // Items of the top id, refineLevel - 1, are stored, capped by the
                                // storage free slots counted once beforehand.
                                int storageSpace = player.storageFreeSlots();
                                for (int i = 0; i < player.bag.length; i++)
                                {
                                    bagItem = player.bag[i];
                                    if (bagItem != null && bagItem.info.id == PlayerData.refineLevel - 1 && storageSpace > 0)
                                    {
                                        PacketSender.getInstance().storeItem(bagItem.index);
                                        storageSpace--;
                                    }
                                }

                                if (onSchoolMap)
                                {
                                    AutoPlayer.currentTask.restart();
                                }
                            }
                            // Reloads the bag and waits up to 5 s, so the next pass sees the
                            // server's contents.
                            PacketSender.getInstance().requestBag();
                            AutoHelper.getInstance().update();
                            waitUntilTimeout();
                        }
                    }
                }

                if (AutoPlayer.pickUpItems)
                {
                    // Picks the nearest eligible map item closer than 100. Distances below 100 fit
                    // the byte cast.
                    byte bestDistance = 100;
                    MapObject nearest = null;
                    for (int i = 0; i < GameClient.mapItems.size(); i++)
                    {
                        MapObject mo = (MapObject)GameClient.mapItems.elementAt(i);
                        int distance = MathUtil.distance(player.x, player.y, mo.x, mo.y);
                        if (bestDistance == -1 || distance < bestDistance)
                        {
                            boolean wanted;
                            if (shouldPickUp(mo.item) || player.mission.id == 1 && mo.item.id == 218)
                            {
                                wanted = true;
                            } else {
                                wanted = false;
                            }

                            if (wanted)
                            {
                                // An item is taken if more than two slots are free, if it has type
                                // 19, or if it is a quest item already held.
                                if (player.freeSlots() > 2 || mo.item.type == 19 || mo.item.questItem && player.hasItem(mo.item.id))
                                {
                                    bestDistance = (byte) distance;
                                    nearest = mo;
                                }
                            }
                        }
                    }

                    if (nearest != null)
                    {
                        // At most one pickup request per pass.
                        PacketSender.getInstance().pickItem(nearest.id);
                        Thread.sleep(50L);
                    }
                }

                if (partyMembers.size() != 0)
                {
                    if (GameClient.partyList.size() == 0 && partyEnabled)
                    {
                        PacketSender.getInstance().createParty();
                    }
                    // Invites go out only when this client is first in the party list, the party
                    // is short of members + 1, and 15 s have passed since the last invite. Each
                    // invite is followed by a 2 s sleep.
                    if (partyEnabled && partyMembers.size() != 0 && GameClient.partyList.size() > 0 && GameClient.partyList.size() < partyMembers.size() + 1 && ((PartyMember) GameClient.partyList.firstElement()).id == PlayerData.getInstance().id && System.currentTimeMillis() - lastInviteTime >= 15000L)
                    {
                        for (int i = 0; i < partyMembers.size(); i++)
                        {
                            String name = (String)partyMembers.elementAt(i);
                            if (isNotInParty(name))
                            {
                                PacketSender.getInstance().inviteParty(name);
                                TeleportTask.Sleep(2000L);
                                lastInviteTime = System.currentTimeMillis();
                            }
                        }
                    }
                }

                if (stopOnFullExp)
                {
                    // Integer percent of the current level's exp. Example: 9,850 of 10,000 gives
                    // 98, which resets flags, clears the task and disconnects.
                    long percentExp = player.exp * 100L / GameClient.levelExp[player.level];
                    if (percentExp >= 98L)
                    {
                        resetFlags();
                        instance.currentTask = null;
                        ConnectionManager.getInstance().disconnect();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // While suspended, waits with no timeout until wakeGroup or resetFlags notifies the
            // lock.
            if (PlayerData.getInstance().suspended)
            {
                groupWaiting = true;
                synchronized (lock)
                {
                    try {
                        if (PlayerData.getInstance().suspended)
                        {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Pads each pass to 100 ms. Example: a 30 ms pass sleeps 70 ms, and a pass over 100 ms
            // does not sleep.
            time = System.currentTimeMillis() - time;
            long delay = 0L;
            if (time < 100L)
            {
                delay = 100L - time;
            }

            Thread.sleep(delay);
        }

        } catch (Exception e) {
        }
    }

    /**
     * Sets all defaults. keptItemIds starts with 30 entries of -1, which marks an empty entry.
     */
    public static void cinitclone()
    {
        instance = new AutoPlayer();
        running = false;
        walkTask = new WalkTask();
        teleportTask = new TeleportTask();
        fightTask = new FightTask();
        groupTask = new GroupTask();
        idleTask = new IdleTask();
        moveTask = new MoveTask();
        needRefresh = false;
        mergeWaiting = false;
        busy = false;
        collectWaiting = false;
        levelWaiting = false;
        bagWaiting = false;
        potionWaiting = false;
        extraWaiting = false;
        retryWaiting = false;
        groupWaiting = false;
        timeoutWaiting = false;
        levelUpWaiting = false;
        skillWaiting = false;
        spareWaiting = false;
        lock = new Object();
        partyEnabled = false;
        leaderName = null;
        partyMembers = new ObjectList();
        keptItemIds = new short[30];
        posX = -1;
        targetLevel = -1;
        targetMap = -1;
        targetArea = -1;
        pickUpItems = false;
        autoMove = false;
        waypointX = new ObjectList();
        waypointY = new ObjectList();
        routeOn = false;
        idList = new int[0];
        stopOnFullExp = false;
        levelLimit = 40;
        paused = false;
        retryCount = 5;
        attackOn = false;
        fastMode = false;
        potionLimit = 100;
        guardMode = false;
        useItemFlag = false;
        skillLimit = 100;
        attackLimitEnabled = false;
        attackLimit = 100;
        auto = false;
        dichvu = new String(new byte[]{91, 90, 65, 78, 71, 86, 80, 83, 93});

        for (int i = 0; i < keptItemIds.length; i++)
        {
            keptItemIds[i] = -1;
        }
    }

    /**
     * Nulls the lock, tasks and lists. cinitclone must run again before any wait, wake or loop
     * pass.
     */
    public static void clears()
    {
        instance = null;
        running = false;
        thread = null;
        currentTask = null;
        gameScreen = null;
        display = null;
        walkTask = null;
        teleportTask = null;
        fightTask = null;
        groupTask = null;
        idleTask = null;
        moveTask = null;
        needRefresh = false;
        mergeWaiting = false;
        busy = false;
        collectWaiting = false;
        levelWaiting = false;
        bagWaiting = false;
        potionWaiting = false;
        extraWaiting = false;
        retryWaiting = false;
        groupWaiting = false;
        timeoutWaiting = false;
        levelUpWaiting = false;
        skillWaiting = false;
        spareWaiting = false;
        lock = null;
        savedLevel = 0;
        partyEnabled = false;
        leaderName = null;
        partyMembers = null;
        keptItemIds = null;
        posX = 0;
        targetLevel = 0;
        targetMap = 0;
        targetArea = 0;
        pickUpItems = false;
        autoMove = false;
        counter = 0;
        waypointX = null;
        waypointY = null;
        routeOn = false;
        routeIndex = 0;
        idList = null;
        stopOnFullExp = false;
        levelLimit = 0;
        paused = false;
        retryCount = 0;
        attackOn = false;
        fastMode = false;
        guardMode = false;
        potionLimit = 0;
        useItemFlag = false;
        skillLimit = 0;
        attackLimitEnabled = false;
        attackLimit = 0;
        auto = false;
        dichvu = null;
    }

    /**
     * Registers the class, then sets defaults.
     */
    static
    {
        Static.regClass(33);
        cinitclone();
    }

    /**
     * notifyAll wakes every waiter on the shared lock, not only the merge wait. Each wake does
     * nothing unless its own flag is set.
     */
    public static void wakeMerge()
    {
        if (mergeWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            mergeWaiting = false;
        }
    }

    /**
     * Blocks at most 2 s. An early wake comes from wakeCollect or resetFlags.
     */
    public static void waitCollect()
    {
        collectWaiting = true;
        synchronized(lock)
        {
            try{lock.wait(2000L);}catch (InterruptedException ex){}
        }
    }

    public static void wakeCollect()
    {
        if (collectWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            collectWaiting = false;
        }
    }

    public static void waitLevel()
    {
        levelWaiting = true;
        synchronized (lock)
        {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void wakeLevel()
    {
        if (levelWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            levelWaiting = false;
        }
    }

    /**
     * Blocks at most 2 s, so a lost bag reply only delays the pass.
     */
    private static void waitBag()
    {
        bagWaiting = true;
        synchronized (lock)
        {
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeBag()
    {
        if (bagWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            bagWaiting = false;
        }
    }

    public static void wakeGroup()
    {
        if (groupWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            groupWaiting = false;
        }
    }

    public static void waitPotion()
    {
        potionWaiting = true;
        synchronized (lock)
        {
            try {
                lock.wait(2000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void wakePotion()
    {
        if (potionWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            potionWaiting = false;
        }
    }

    public static void stopIdle()
    {
    }

    public static void wakeRetry()
    {
        if (retryWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            retryWaiting = false;
        }
    }

    /**
     * True when woken before 5 s elapsed, including by an interrupt. False after a full timeout.
     */
    private static boolean waitUntilTimeout()
    {
        timeoutWaiting = true;
        long now = System.currentTimeMillis();
        synchronized (lock)
        {
            try {
                if (timeoutWaiting)
                {
                    lock.wait(5000L);
                }
            } catch (InterruptedException ex) {
            }
        }
        return System.currentTimeMillis() - now < 5000L;
    }

    public static void wakeTimeout()
    {
        if (timeoutWaiting)
        {
            synchronized (lock)
            {
                timeoutWaiting = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Records the level first, and reports true only if it rose within 3 s.
     */
    private static boolean waitForLevelUp()
    {
        savedLevel = Task.activeSkill.level;
        levelUpWaiting = true;
        synchronized (lock)
        {
            try {
                lock.wait(3000L);
            } catch (InterruptedException ex) {
            }
        }
        return Task.activeSkill.level > savedLevel;
    }

    public static void wakeLevelUp()
    {
        if (levelUpWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            levelUpWaiting = false;
        }
    }

    public static void wakeSkill()
    {
        if (skillWaiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
            skillWaiting = false;
        }
    }

    public static void idleNoop()
    {
    }

    /**
     * True when the party list is not empty and every name in partyMembers is in it, with a
     * character under 100 px away.
     */
    public static boolean isPartyReady()
    {
        if (GameClient.partyList.size() == 0)
        {
            return false;
        }
        // each listed member must be in the party, with a character under 100 px away
        members: for (int i = 0; i < partyMembers.size(); i++)
        {
            String name = (String)partyMembers.elementAt(i);
            for (int j = 0; j < GameClient.partyList.size(); j++)
            {
                PartyMember pm = (PartyMember)GameClient.partyList.elementAt(j);
                if (pm.name.equals(name))
                {
                    if (pm.character == null || MathUtil.distance(pm.character.x, pm.character.y, PlayerData.getInstance().x, PlayerData.getInstance().y) >= 100)
                    {
                        return false;
                    }
                    continue members;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Compares the name with entries 1 to 5 only, skipping the first. A single entry gives true,
     * while an empty list or more than six entries gives false.
     */
    public static boolean isNotInParty(String playerName)
    {
        if (GameClient.partyList.size() == 1)
        {
            return true;
        }
        if (GameClient.partyList.size() == 2)
        {
            PartyMember pm2 = (PartyMember) GameClient.partyList.elementAt(1);
            return !pm2.name.equals(playerName);
        }
        if (GameClient.partyList.size() == 3)
        {
            PartyMember pm2 = (PartyMember) GameClient.partyList.elementAt(1);
            PartyMember pm3 = (PartyMember) GameClient.partyList.elementAt(2);
            return !pm2.name.equals(playerName) && !pm3.name.equals(playerName);
        }
        if (GameClient.partyList.size() == 4)
        {
            PartyMember pm2 = (PartyMember) GameClient.partyList.elementAt(1);
            PartyMember pm3 = (PartyMember) GameClient.partyList.elementAt(2);
            PartyMember pm4 = (PartyMember) GameClient.partyList.elementAt(3);
            return !pm2.name.equals(playerName) && !pm3.name.equals(playerName) && !pm4.name.equals(playerName);
        }
        if (GameClient.partyList.size() == 5)
        {
            PartyMember pm2 = (PartyMember) GameClient.partyList.elementAt(1);
            PartyMember pm3 = (PartyMember) GameClient.partyList.elementAt(2);
            PartyMember pm4 = (PartyMember) GameClient.partyList.elementAt(3);
            PartyMember pm5 = (PartyMember) GameClient.partyList.elementAt(4);
            return !pm2.name.equals(playerName) && !pm3.name.equals(playerName) && !pm4.name.equals(playerName) && !pm5.name.equals(playerName);
        }
        if (GameClient.partyList.size() == 6)
        {
            PartyMember pm2 = (PartyMember) GameClient.partyList.elementAt(1);
            PartyMember pm3 = (PartyMember) GameClient.partyList.elementAt(2);
            PartyMember pm4 = (PartyMember) GameClient.partyList.elementAt(3);
            PartyMember pm5 = (PartyMember) GameClient.partyList.elementAt(4);
            PartyMember pm6 = (PartyMember) GameClient.partyList.elementAt(5);
            return !pm2.name.equals(playerName) && !pm3.name.equals(playerName) && !pm4.name.equals(playerName) && !pm5.name.equals(playerName) && !pm6.name.equals(playerName);
        }
        return false;
    }

    /**
     * Returns at once without a leader. Otherwise polls every 2 s while hp is above 0.
     */
    public static void waitForPartyReady()
    {
        if (AutoPlayer.leaderName == null)
        {
            return;
        }
        while (PlayerData.getInstance().hp > 0)
        {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
            }

            if (AutoPlayer.isPartyReady())
            {
                return;
            }
        }
    }

    /**
     * Notifies first so every blocked wait returns, then clears all flags, travel state and the
     * helper.
     */
    public static void resetFlags()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
        collectWaiting = false;
        levelWaiting = false;
        bagWaiting = false;
        potionWaiting = false;
        extraWaiting = false;
        groupWaiting = false;
        mergeWaiting = false;
        retryWaiting = false;
        busy = false;
        timeoutWaiting = false;
        levelUpWaiting = false;
        skillWaiting = false;
        spareWaiting = false;
        GameState.travelling = false;
        AutoHelper.cancel();
    }

    /**
     * Does nothing when already running. The current task is prepared before the thread starts.
     */
    public final void start10()
    {
        if (!running)
        {
            if (currentTask != null)
            {
                currentTask.prepare();
            }
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The interrupt breaks the closing sleep, which ends run. The waits themselves swallow
     * interrupts.
     */
    public static void stop()
    {
        instance.running = false;
        if (instance.thread != null)
        {
            resetFlags();
            instance.thread.interrupt();
        }
    }

    /**
     * Tasks form a stack through previous, and popState returns to the task pushed under this one.
     */
    private static void pushState(Task task)
    {
        task.previous = instance.currentTask;
        instance.currentTask = task;
    }

    /**
     * Requires a current task.
     */
    public static void popState()
    {
        resetFlags();
        instance.currentTask = instance.currentTask.previous;
    }

    public final void walkTo(int target, int mapId)
    {
        // Zone -1 is passed when anyZone is set.
        instance.walkTask.setup(target, mapId, PlayerData.anyZone ? -1 : (int) GameState.zoneId);
        pushState(walkTask);
    }

    public final void walkToAlt(int target, int mapId)
    {
        instance.teleportTask.setup(target, mapId, PlayerData.anyZone ? -1 : (int) GameState.zoneId);
        pushState(teleportTask);
    }

    public final void startFight()
    {
        instance.fightTask.init();
        pushState(fightTask);
    }

    public final void startGroup()
    {
        instance.groupTask.init();
        pushState(groupTask);
    }

    private void startMove(boolean service, boolean ruby)
    {
        instance.moveTask.setup(GameState.mapId, GameState.zoneId, service, ruby);
        pushState(moveTask);
    }

    public static void stopAll()
    {
        resetFlags();
        instance.currentTask = null;
    }

    public static boolean isLeaderOnline(String playerName)
    {
        if (AutoPlayer.leaderName == null)
        {
            return false;
        }
        String myName = PlayerData.getInstance().name;
        if (myName.equals(AutoPlayer.leaderName))
        {
            if (isInParty(playerName))
            {
                return true;
            }
        } else if (GameClient.partyList.size() > 1 && myName.equals(((PartyMember)GameClient.partyList.firstElement()).name) && playerName.equals(AutoPlayer.leaderName))
        {
            return true;
        }
        return false;
    }

    public static boolean isInParty(String name)
    {
        for (int i = 0; i < partyMembers.size(); i++)
        {
            if (name.equals(partyMembers.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one id from 0 to refineLevel - 2 has four or more bag items. A refineLevel
     * of 1 or less gives false.
     */
    private static boolean hasFourSameItems()
    {
        boolean result = false;
        int i = 0;
        while (i < PlayerData.refineLevel - 1)
        {
            int targetType = i;
            PlayerData player = PlayerData.getInstance();
            int count = 0;
            for (int j = 0; j < player.bag.length; j++)
            {
                SkillSlot bagItem = player.bag[j];
                if (bagItem != null && bagItem.info.id == targetType)
                {
                    count++;
                }
            }
            if (count >= 4)
            {
                return true;
            }
            i++;
        }
        return result;
    }

    /**
     * Counts type 18 items whose level equals type.
     */
    private static int countItemsOfType(int type)
    {
        int count = 0;
        PlayerData player = PlayerData.getInstance();
        for (int i = 0; i < player.bag.length; i++)
        {
            SkillSlot bagItem = player.bag[i];
            if (bagItem != null && bagItem.info.type == 18 && bagItem.info.level == type)
            {
                count++;
            }
        }
        return count;
    }

    public static void sleepMillis(long time)
    {
        try {
            Thread.sleep(time);
        } catch (Exception ex) {
        }
    }

    /**
     * Space-separated ids with no trailing space. An empty list gives "".
     */
    public static String getIdsText()
    {
        String result = "";
        for (int i = 0; i < AutoPlayer.idList.length; i++)
        {
            String s = String.valueOf(AutoPlayer.idList[i]);
            if (i != AutoPlayer.idList.length - 1)
            {
                s = new StringBuffer(String.valueOf(s)).append(" ").toString();
            }
            result = new StringBuffer(String.valueOf(result)).append(s).toString();
        }

        return result;
    }

    /**
     * Unparsable parts become -1. Empty text yields one part, so it gives [-1], and a double space
     * adds a -1.
     */
    public static void setIdsFromText(String text)
    {
        String[] parts = splitString(text, " ");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            try {
                values[i] = Integer.parseInt(parts[i]);
            } catch (Exception ex) {
                values[i] = -1;
            }
        }
        AutoPlayer.idList = values;
    }

    /**
     * Ignores duplicates and fills the first negative entry. When full, the array grows by 10
     * entries set to -1.
     */
    public static void addKeptItemId(short itemId)
    {
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] == itemId)
            {
                return;
            }
        }
        int emptySlot = -1;
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] < 0)
            {
                emptySlot = i;
                break;
            }
        }
        if (emptySlot == -1)
        {
            emptySlot = keptItemIds.length;
            short[] newArray = new short[keptItemIds.length + 10];
            System.arraycopy(keptItemIds, 0, newArray, 0, keptItemIds.length);
            for (int i = keptItemIds.length; i < newArray.length; i++)
            {
                newArray[i] = -1;
            }
            keptItemIds = newArray;
        }
        keptItemIds[emptySlot] = itemId;
    }

    /**
     * Clears every matching entry, not just the first.
     */
    public static void removeKeptItemId(short itemId)
    {
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] == itemId)
            {
                keptItemIds[i] = -1;
            }
        }
    }

    /**
     * Moves each positive id into the earliest -1 entry before it, keeping order. Zero ids stay in
     * place.
     */
    public static void compactKeptItemIds()
    {
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] > 0)
            {
                for (int j = 0; j <= i; j++)
                {
                    if (keptItemIds[j] == -1)
                    {
                        keptItemIds[j] = keptItemIds[i];
                        keptItemIds[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * True for any enabled pickup rule, or for an id listed in keptItemIds. The stone rule
     * compares the item id with stoneMinLevel - 1.
     */
    public static boolean shouldPickUp(ItemInfo item)
    {
        if (PlayerData.pickMoney && item.type == 19 ||
                PlayerData.pickPotion && (item.type == 16 || item.type == 17) &&
                item.level >= PlayerData.potionMinLevel ||
                PlayerData.pickStone && item.type == 26 &&
                item.id >= PlayerData.stoneMinLevel - 1 ||
                PlayerData.autoSellEquip && item.isEquipment() && item.level >= PlayerData.equipMinLevel ||
                PlayerData.pickSpecial && item.isSpecial() ||
                PlayerData.pickEvent && item.type == 27 && (item.name.startsWith("Vật phẩm sự kiện") || item.name.startsWith("Vật phẩm Sự kiện")))
        {
            return true;
        }
        for (int i = 0; i < keptItemIds.length; i++)
        {
            if (keptItemIds[i] > 0 && item.id == keptItemIds[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a bag item is sold. Null or locked items are kept, as are types 10 to 28 and
     * 33 and above.
     */
    public static boolean shouldSell(SkillSlot bagItem)
    {
        if (bagItem != null && bagItem.lockTime <= 0)
        {
            if (bagItem.info.type >= 10 && (bagItem.info.type < 29 || bagItem.info.type > 32))
            {
                return false;
            }
            // Details are fetched when detailId is 0. The item is kept on timeout or when no
            // options arrive.
            if (bagItem.detailId == 0L)
            {
                PacketSender.getInstance().requestItemInfo(bagItem.container, bagItem.index);
                if (!waitUntilTimeout() || bagItem.options == null)
                {
                    return false;
                }
            }
            if (bagItem.hasOption(85))
            {
                return false;
            }
            // Types 29 to 32 are sold only at quality 0, and quality 5 always sells.
            if (bagItem.info.type >= 29 && bagItem.info.type <= 32)
            {
                return bagItem.quality == 0;
            }
            if (bagItem.quality == 5)
            {
                return true;
            }
            // The first option that is null or not kind 2 means sell. For type 1 the first kind-2
            // option settles it.
            for (int i = 0; i < bagItem.options.size(); i++)
            {
                Effect effect = (Effect) bagItem.options.elementAt(i);
                boolean hasEffect = false;
                if (effect != null && effect.option.kind == 2)
                {
                    hasEffect = true;
                }
                if (!hasEffect)
                {
                    return true;
                }
                if (bagItem.info.type == 1)
                {
                    if (bagItem.hasOption(0) && bagItem.hasOption(1))
                    {
                        return !bagItem.hasOption(8) && !bagItem.hasOption(9);
                    }
                    return true;
                }
            }
            if (bagItem.hasOption(6) && bagItem.hasOption(7))
            {
                if (bagItem.info.type == 8 && !bagItem.hasOption(16))
                {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Without item 35 or 37, steps 200 away horizontally from character 13 when it is within 200
     * on both axes, then returns home.
     */
    public static void escapeTarget()
    {
        PlayerData player = PlayerData.getInstance();
        boolean canUseTeleport = player.hasItem(37) || player.hasItem(35);
        if (!canUseTeleport)
        {
            int minDist = 200;
            PlayerData pd = GameClient.findCharacter(13);
            if (pd != null)
            {
                int dx = Math.abs(pd.x - player.x);
                int dy = Math.abs(pd.y - player.y);
                if (dx <= minDist && dy <= minDist)
                {
                    player.moveTo(pd.x > minDist ? pd.x - minDist : pd.x + minDist, pd.y);
                }
            }
            PacketSender.getInstance().returnHome();
        } else {
            player.moveTo(player.x, GameState.groundY);
            sleepMillis(100L);
        }
    }

   public final boolean handleCommand(String command) throws InterruptedException
   {
      // Example: "gm12x" gives command "gm" and number 12. A number too large for int leaves 0.
      StringBuffer numberPart = new StringBuffer();
      StringBuffer namePart = new StringBuffer();
      int index = 0;

      // letters before the first digit form the command, the digit run after them its number
      while (index < command.length())
      {
         char c = command.charAt(index);
         if (c < '0' || c > '9')
         {
            namePart.append(c);
            index++;
            continue;
         }
         while (index < command.length())
         {
            c = command.charAt(index);
            if (c < '0' || c > '9')
            {
               break;
            }
            numberPart.append(c);
            index++;
         }
         break;
      }
      command = namePart.toString().toLowerCase();

      int number = 0;
      if (numberPart.length() > 0)
      {
         try
         {
            number = Integer.parseInt(numberPart.toString());
         }
         catch (Exception e)
         {
         }
      }

      if (command.equals("gm"))
      {
         if (number < GameState.mapNames.length && number >= 0)
         {
            GameClient.showInfo(new StringBuffer().append("Go to: ").append(GameState.mapNames[number]).toString());
            GameState.changeMap(number);
         }
         return true;
      }

      if (command.equals("u"))
      {
         // Zero or no number defaults to 50 units.
         if (number == 0)
         {
            number = 50;
         }
         GameClient.showInfo(new StringBuffer().append("Khinh không ").append(number).toString());
         PlayerData.getInstance().moveTo(PlayerData.getInstance().x, PlayerData.getInstance().y - number);
         return true;
      }

      if (command.equals("d"))
      {
         if (number == 0)
         {
            number = 50;
         }
         GameClient.showInfo(new StringBuffer().append("Độn thổ ").append(number).toString());
         PlayerData.getInstance().moveTo(PlayerData.getInstance().x, PlayerData.getInstance().y + number);
         return true;
      }

      if (command.equals("a"))
      {
         // The shown index is the count before adding, so the first point is 0. X and Y lists grow
         // together.
         GameClient.showInfo(new StringBuffer().append("Thêm vị trí ").append(AutoPlayer.waypointX.size()).toString());
         AutoPlayer.waypointX.addElement(new Integer(PlayerData.getInstance().x));
         AutoPlayer.waypointY.addElement(new Integer(PlayerData.getInstance().y));
         return true;
      }

      if (command.equals("nda"))
      {
         GameClient.showInfo("Nhặt VP");
         walkToAlt(-1, GameState.mapId);
         PlayerData.stoneMinLevel = 5;
         AutoPlayer.auto = true;
         PlayerData.pickStone = true;
         AutoPlayer.pickUpItems = true;
         AutoPlayer.autoMove = true;
         PlayerData.autoPickup = true;
         Controls.enabled = false;
         AutoPlayer.posX = 200;
         return true;
      }

      if (command.equals("da"))
      {
         // 0 toggles refining and 2 or more sets the level. 1 matches nothing, so the method
         // returns false.
         if (number == 0)
         {
            PlayerData.refineStone = !PlayerData.refineStone;
            MessageBox.show(PlayerData.refineStone ? new StringBuffer().append("Đang luyện đá ").append(PlayerData.refineLevel).append(". Bật").toString() : " Tắt luyện đá!");
            PlayerData.saveSettings();
            return true;
         }
         else if (number >= 2)
         {
            PlayerData.refineStone = true;
            PlayerData.refineLevel = number;
            MessageBox.show(new StringBuffer().append("Bật luyện đá ").append(number).toString());
            PlayerData.saveSettings();
            return true;
         }
      }

      if (command.equals("auto"))
      {
         if (AutoPlayer.auto)
         {
            MessageBox.show("Bạn đang bật auto");
         }
         else if (AutoPlayer.auto)
         {
            MessageBox.show("Bạn đang auto rồi đấy");
         }
         else if (!PlayerData.refineStone)
         {
            MessageBox.show("Bạn chưa cài luyện đá");
         }
         else
         {
            // Requires refining to be set up. Adds the route points and walks to map 55.
            AutoPlayer.auto = true;
            PlayerData.stoneMinLevel = 5;
            PlayerData.pickStone = true;
            PlayerData.anyZone = false;
            PlayerData.manualMode = false;
            PlayerData.autoPickup = true;
            AutoPlayer.pickUpItems = true;
            AutoPlayer.autoMove = true;
            Controls.enabled = false;
            AutoPlayer.targetLevel = 1;
            loadRoutePoints();
            AutoPlayer.posX = 200;
            banda5.active = true;
            instance.walkToAlt(-1, 55);
            GameClient.showInfo("Bật auto");
         }
         return true;
      }

      if (command.equals("p"))
      {
         // Acts only while stone pickup is on, and always returns true.
         if (PlayerData.pickStone)
         {
            PlayerData.pickStone = false;
            AutoPlayer.auto = false;
            PlayerData.anyZone = false;
            PlayerData.manualMode = false;
            PlayerData.autoPickup = false;
            AutoPlayer.pickUpItems = false;
            AutoPlayer.autoMove = false;
            Controls.enabled = true;
            PlayerData.refineStone = false;
            AutoPlayer.waypointX.removeAllElements();
            AutoPlayer.waypointY.removeAllElements();
            AutoPlayer.posX = -1;
            banda5.active = false;
            resetFlags();
            AutoPlayer.currentTask = null;
            GameClient.showInfo("Tắt auto");
         }
         return true;
      }

      return false;
   }

    /**
     * Appends 33 points without clearing. X runs 310, then 240, then 140, and Y steps by 120
     * between 168 and 1368 in alternating directions.
     */
    private void loadRoutePoints()
    {
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(1368));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(1248));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(1128));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(1008));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(888));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(768));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(648));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(528));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(408));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(288));
        waypointX.addElement(new Integer(310));
        waypointY.addElement(new Integer(168));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(168));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(288));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(408));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(528));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(648));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(768));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(888));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(1008));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(1128));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(1248));
        waypointX.addElement(new Integer(240));
        waypointY.addElement(new Integer(1368));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(1368));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(1248));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(1128));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(1008));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(888));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(768));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(648));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(528));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(408));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(288));
        waypointX.addElement(new Integer(140));
        waypointY.addElement(new Integer(168));
    }

    private void loadRoutePointsAlt()
    {
        waypointX.addElement(new Integer(162));
        waypointY.addElement(new Integer(120));
        waypointX.addElement(new Integer(247));
        waypointY.addElement(new Integer(120));
        waypointX.addElement(new Integer(363));
        waypointY.addElement(new Integer(120));
        waypointX.addElement(new Integer(513));
        waypointY.addElement(new Integer(120));
        waypointX.addElement(new Integer(898));
        waypointY.addElement(new Integer(167));
        waypointX.addElement(new Integer(1020));
        waypointY.addElement(new Integer(216));
        waypointX.addElement(new Integer(1352));
        waypointY.addElement(new Integer(216));
        waypointX.addElement(new Integer(1333));
        waypointY.addElement(new Integer(312));
        waypointX.addElement(new Integer(1052));
        waypointY.addElement(new Integer(264));
        waypointX.addElement(new Integer(865));
        waypointY.addElement(new Integer(264));
        waypointX.addElement(new Integer(712));
        waypointY.addElement(new Integer(312));
        waypointX.addElement(new Integer(460));
        waypointY.addElement(new Integer(264));
        waypointX.addElement(new Integer(320));
        waypointY.addElement(new Integer(264));
        waypointX.addElement(new Integer(177));
        waypointY.addElement(new Integer(264));
    }

    /**
     * Records the message in the local chat log before sending it.
     */
    private static void sendChat(String from, String message)
    {
        new ChatManager();
        ChatManager.getInstance().addMessage(from, PlayerData.getInstance().name, message);
        PacketSender.getInstance().chat(from, message);
    }

   public final void onChatCommand(String senderName, String command)
   {
      PlayerData pc = PlayerData.getInstance();
      if (command.toLowerCase().equals("xemxu"))
      {
         sendChat(senderName, dichvu);
         sendChat(senderName, new StringBuffer().append("Yên: ").append(pc.yen).append(" Xu: ").append(pc.xu).append(" Lượng: ").append(pc.luong).toString());

         if (AutoPlayer.currentTask != null)
         {
            // Hourly rate, multiplied first in long. Example: 100 yen in 1,800 s gives 200 per
            // hour. Zero elapsed seconds give 0.
            int money = PlayerData.getInstance().yen - AutoPlayer.currentTask.startYen;
            int duration = (int)((System.currentTimeMillis() - AutoPlayer.currentTask.startTime) / 1000L);
            sendChat(senderName, new StringBuffer().append("Up ").append(money).append(" trong ").append(AutoPlayer.formatDuration(duration)).toString());
            sendChat(senderName, new StringBuffer().append("Trung bình 1h ").append(duration > 0 ? money * 3600L / duration : 0L).toString());
         }
      }
      else if (command.toLowerCase().equals("xemlv"))
      {
         long exp = PlayerData.getInstance().expDebt > 0L ? PlayerData.getInstance().expDebt : PlayerData.getInstance().exp;
         // Hundredths of a percent. Example: 1,234 of 10,000 gives "12.34", and a remainder of 5
         // prints as "05". Exp debt is used when positive and shown with "-".
         long hundredths = exp * 10000L / GameClient.levelExp[PlayerData.getInstance().level];
         long remainder = hundredths % 100L;
         sendChat(senderName, dichvu);
         sendChat(senderName, new StringBuffer().append("LV: ").append(pc.level).append(" + ").append(PlayerData.getInstance().expDebt > 0L ? "-" : "").append(hundredths / 100L).append(".").append(remainder < 10L ? new StringBuffer().append("0").append(remainder).toString() : String.valueOf(remainder)).append("%").toString());

         if (AutoPlayer.currentTask != null)
         {
            long expDiff = PlayerData.getInstance().totalExp - AutoPlayer.currentTask.startExp;
            float percentDiff = expDiff * 10000.0F / GameClient.levelExp[PlayerData.getInstance().level] / 100.0F;
            int duration = (int)((System.currentTimeMillis() - AutoPlayer.currentTask.startTime) / 1000L);
            sendChat(senderName, new StringBuffer().append("Up ").append(expDiff).append("-").append(percentDiff).append("% trong ").append(AutoPlayer.formatDuration(duration)).toString());
            // Zero elapsed seconds give 0.
            sendChat(senderName, new StringBuffer().append("Trung bình 1h ").append(duration > 0 ? percentDiff / duration * 3600.0F : 0.0F).append("%").toString());
         }
      }
      else if (command.toLowerCase().equals("mapup"))
      {
         if (AutoPlayer.currentTask != null)
         {
            sendChat(senderName, dichvu);
            sendChat(senderName, new StringBuffer().append("Tọa độ: ").append(PlayerData.getInstance().x).append("-").append(PlayerData.getInstance().y).append(" map: ").append(GameState.mapNames[GameState.mapId]).append(" khu: ").append(GameState.zoneId).toString());
         }
      }
      else
      {
         if (command.equals(CommandText.stopCommand))
         {
            resetFlags();
            AutoPlayer.currentTask = null;
            ConnectionManager.getInstance().disconnect();
         }
      }
   }

    /**
     * Counts separators, then fills. "a b" gives ["a","b"], "" gives [""], and a trailing
     * separator adds "".
     */
    private static String[] splitString(String text, String sep)
    {
        int count = 0;
        int len = sep.length();
        int pos = text.indexOf(sep, 0);
        while (pos !=  - 1)
        {
            pos += len;
            pos = text.indexOf(sep, pos);
            count++;
        }

        String[] result = new String[count + 1];
        pos = text.indexOf(sep);
        int next = 0;
        int idx = 0;
        while (pos !=  - 1)
        {
            result[idx] = text.substring(next, pos);
            next = pos + len;
            pos = text.indexOf(sep, next);
            idx++;
        }

        result[idx] = text.substring(next, text.length());
        return result;
    }

   public final void onRemoteCommand(String senderName, String command)
   {
      // Acts only when following a leader, the sender is that leader, and this client is not the
      // leader.
      if (PlayerData.followLeader &&
              AutoPlayer.leaderName != null &&
              senderName.equals(AutoPlayer.leaderName) &&
              !PlayerData.getInstance().name.equals(AutoPlayer.leaderName))
      {
         String[] params = AutoPlayer.splitString(command, " ");
         try
         {
            if (params[0].equals("tsa"))
            {
               // A running move task is only redirected, using map params[1] and zone params[2].
               if (AutoPlayer.currentTask == AutoPlayer.moveTask)
               {
                  AutoPlayer.moveTask.mapId = Integer.parseInt(params[1]);
                  AutoPlayer.moveTask.zoneId = Integer.parseInt(params[2]);
               }
               else
               {
                  // "tsa" passes target -1, while "ts" takes the target from params[3].
                  AutoPlayer.walkTask.setup(-1, Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                  AutoPlayer.walkTask.remote = true;
                  AutoPlayer.pushState(AutoPlayer.walkTask);
               }

            }
            else if (params[0].equals("ts"))
            {

               if (AutoPlayer.currentTask == AutoPlayer.moveTask)
               {
                  AutoPlayer.moveTask.mapId = Integer.parseInt(params[1]);
                  AutoPlayer.moveTask.zoneId = Integer.parseInt(params[2]);
               }
               else
               {
                  AutoPlayer.walkTask.setup(Integer.parseInt(params[3]),Integer.parseInt(params[1]),Integer.parseInt(params[2]));
                  AutoPlayer.walkTask.remote = true;
                  AutoPlayer.pushState(AutoPlayer.walkTask);
               }

            }
            else if (params[0].equals("att"))
            {

               if (AutoPlayer.currentTask == AutoPlayer.moveTask)
               {
                  AutoPlayer.moveTask.mapId = Integer.parseInt(params[1]);
                  AutoPlayer.moveTask.zoneId = Integer.parseInt(params[2]);
               }
               else
               {
                  int skillId = Integer.parseInt(params[1]);
                  int direction = Integer.parseInt(params[3]);
                  PlayerData.getInstance();
                  Buff buff = PlayerData.getBuff(1);
                  // When buff 1 already comes from this skill, the group task starts without a new
                  // skill.
                  if (buff != null && buff.skillId == skillId)
                  {
                     AutoPlayer.groupTask.init();
                  }
                  else
                  {
                     AutoPlayer.groupTask.init(skillId, direction);
                  }
                  AutoPlayer.groupTask.zoneId = Integer.parseInt(params[2]);
                  AutoPlayer.groupTask.remote = true;
                  AutoPlayer.pushState(AutoPlayer.groupTask);
               }

            }
            else
            {
               // Other commands only adjust a task started remotely. Missing or bad parameters are
               // caught and printed.
               if (AutoPlayer.currentTask == null || !AutoPlayer.currentTask.remote)
               {
                  return;
               }
               if (params[0].equals("map"))
               {
                  AutoPlayer.currentTask.mapId = Integer.parseInt(params[1]);
               }
               else if (params[0].equals("khu"))
               {
                  AutoPlayer.currentTask.zoneId = Integer.parseInt(params[1]);
               }
               else if (AutoPlayer.currentTask instanceof GroupTask)
               {
                  if (params[0].equals("waitGr"))
                  {
                     GroupTask.waitingGroup = true;
                  }
                  else if (params[0].equals("notifyGr"))
                  {
                     GroupTask.waitingGroup = false;
                  }
               }
            }
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
   }

    /**
     * Units carry from their limit, so 60 s gives "01:00". Examples: 125 gives "02:05", 3725 gives
     * "1h2'", and 90000 gives "1d1h".
     */
    public static String formatDuration(int seconds)
    {
        int minutes = 0;
        if (seconds >= 60)
        {
            minutes = seconds / 60;
            seconds %= 60;
        }

        int hours = 0;
        if (minutes >= 60)
        {
            hours = minutes / 60;
            minutes %= 60;
        }

        int days = 0;
        if (hours >= 24)
        {
            days = hours / 24;
            hours %= 24;
        }

        String result = "";
        if (days > 0)
        {
            result = new StringBuffer(String.valueOf(result)).append(days).toString();
            result = new StringBuffer(String.valueOf(result)).append("d").toString();
            result = new StringBuffer(String.valueOf(result)).append(hours).append("h").toString();
        }
        else if (hours > 0)
        {
            result = new StringBuffer(String.valueOf(result)).append(hours).toString();
            result = new StringBuffer(String.valueOf(result)).append("h").toString();
            result = new StringBuffer(String.valueOf(result)).append(minutes).append("'").toString();
        }
        else
        {
            if (minutes > 9)
            {
                result = new StringBuffer(String.valueOf(result)).append(minutes).toString();
            }
            else
            {
                result = new StringBuffer(String.valueOf(result)).append("0").append(minutes).toString();
            }

            result = new StringBuffer(String.valueOf(result)).append(":").toString();
            if (seconds > 9)
            {
                result = new StringBuffer(String.valueOf(result)).append(seconds).toString();
            }
            else
            {
                result = new StringBuffer(String.valueOf(result)).append("0").append(seconds).toString();
            }
        }
        return result;
    }

    public static AutoPlayer instance;
    private static boolean running;
    private static Thread thread;
    public static Task currentTask;
    public static GameScreen gameScreen;
    public static ChatManager display;
    private static WalkTask walkTask;
    private static TeleportTask teleportTask;
    public static FightTask fightTask;
    private static GroupTask groupTask;
    private static IdleTask idleTask;
    private static MoveTask moveTask;
    public static boolean needRefresh;
    private static boolean mergeWaiting;
    public static boolean busy;
    public static boolean collectWaiting;
    private static boolean levelWaiting;
    private static boolean bagWaiting;
    private static boolean potionWaiting;
    private static boolean extraWaiting;
    private static boolean retryWaiting;
    private static boolean groupWaiting;
    private static boolean timeoutWaiting;
    private static boolean levelUpWaiting;
    private static boolean skillWaiting;
    private static boolean spareWaiting;
    /**
     * The single monitor for every wait and wake in this class.
     */
    private static Object lock;
    private static int savedLevel;
    private long lastInviteTime;
    private static boolean partyEnabled;
    public static String leaderName;
    public static ObjectList partyMembers;
    /**
     * Kept item ids, with -1 marking an empty entry.
     */
    public static short[] keptItemIds;
    public static int posX;
    public static int targetLevel;
    public static int targetMap;
    public static int targetArea;
    public static boolean pickUpItems;
    public static boolean autoMove;
    public static int counter;
    /**
     * Parallel to waypointY, and both must keep the same length.
     */
    public static ObjectList waypointX;
    public static ObjectList waypointY;
    public static boolean routeOn;
    public static int routeIndex;
    public static int[] idList;
    public static boolean stopOnFullExp;
    public static int levelLimit;
    public static boolean paused;
    public static int retryCount;
    public static boolean attackOn;
    public static boolean fastMode;
    public static boolean guardMode;
    public static int potionLimit;
    public static boolean useItemFlag;
    public static int skillLimit;
    public static boolean attackLimitEnabled;
    public static int attackLimit;
    public static boolean auto;
    public static String dichvu;
}
