// Stand-in for the game client that hosts the bot: sets up a player and a map, starts the bot, hands it input lines.
package game.bot;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class Main {

    // "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the leader, any other line typed chat
    public static void main(String args[])
        throws Exception
    {
        PlayerState player = PlayerState.current();
        player.playerName = "hero";
        player.playerId = 1;
        player.hp = 100;
        player.level = 10;
        player.yen = 5000;
        player.xu = 120;
        player.luong = 3;
        player.exp = 400L;
        player.expTotal = 4400L;
        player.x = 100;
        player.y = 200;
        Game.expTable = new long[] {
            100L, 200L, 400L, 600L, 800L, 1000L, 1200L, 1400L, 1600L, 1800L,
            2000L, 2200L
        };
        MapInfo.mapNames = new String[60];
        for (int i = 0; i < MapInfo.mapNames.length; i++)
        {
            MapInfo.mapNames[i] = "Map " + i;
        }

        MapInfo.mapId = 1;
        SkillData skilldata = new SkillData();
        skilldata.id = 7;
        skilldata.name = "Kiếm";
        Skill skill = new Skill();
        skill.skillData = skilldata;
        skill.id = skilldata.id;
        skill.step = 1;
        player.botTask = skill;
        player.skills = new Skill[] {null, skill};
        player.items = new Unit[20];
        ItemInfo iteminfo = new ItemInfo();
        iteminfo.id = 12;
        iteminfo.name = "Bình máu";
        iteminfo.type = 16;
        Unit unit = new Unit();
        unit.info = iteminfo;
        player.items[0] = unit;
        for (int j = 0; j < 3; j++)
        {
            Mob mob = new Mob();
            mob.id = 100 + j;
            mob.templateId = 5;
            mob.x = 300 + 80 * j;
            mob.y = 200;
            mob.hp = 50;
            Game.mobs.addElement(mob);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        BotController.targetName = "boss";
        PlayerState.followLeader = true;

        BotController.instance.start2();
        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String s;
        while ((s = bufferedreader.readLine()) != null)
        {
            if (s.startsWith("/w ") || s.startsWith("/p "))
            {
                String as[] = s.substring(3).split(" ", 2);
                String s1 = as.length > 1 ? as[1] : "";
                if (s.startsWith("/w "))
                {
                    BotController.instance.onChatCommand(as[0], s1);
                } else
                {
                    BotController.instance.handleRemoteCommand(as[0], s1);
                }
            } else
            if (!BotController.instance.handleCommand(s))
            {
                System.out.println("not a command");
            }
        }
        BotController.stop();
        System.exit(0);
    }
}
