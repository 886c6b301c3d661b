// Stand-in for the game client that hosts the bot: sets up a player and a map, starts the bot, hands it input lines.
package app.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main
{
    /**
     * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the
     * leader, any other line typed chat.
     */
    public static void main(String[] args) throws Exception
    {
        PlayerData player = PlayerData.getInstance();
        player.name = "hero";
        player.id = 1;
        player.hp = 100;
        player.level = 10;
        player.yen = 5000;
        player.xu = 120;
        player.luong = 3;
        player.exp = 400;
        player.totalExp = 4400;
        player.x = 100;
        player.y = 200;
        GameClient.levelExp = new long[] {100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        GameState.mapNames = new String[60];
        for (int i = 0; i < GameState.mapNames.length; i++)
        {
            GameState.mapNames[i] = "Map " + i;
        }
        GameState.mapId = 1;

        SkillInfo info = new SkillInfo();
        info.id = 7;
        info.name = "Kiếm";
        Buff skill = new Buff();
        skill.info = info;
        skill.skillId = 7;
        skill.level = 1;
        player.selectedSkill = skill;
        player.buffs = new Buff[] {null, skill};

        player.bag = new SkillSlot[20];
        ItemInfo potion = new ItemInfo();
        potion.id = 12;
        potion.name = "Bình máu";
        potion.type = 16;
        SkillSlot item = new SkillSlot();
        item.info = potion;
        player.bag[0] = item;

        for (int i = 0; i < 3; i++)
        {
            Monster monster = new Monster();
            monster.id = 100 + i;
            monster.templateId = 5;
            monster.x = 300 + 80 * i;
            monster.y = 200;
            monster.hp = 50;
            GameClient.monsters.addElement(monster);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        AutoPlayer.leaderName = "boss";
        PlayerData.followLeader = true;

        AutoPlayer.instance.start10();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            if (line.startsWith("/w ") || line.startsWith("/p "))
            {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w "))
                {
                    AutoPlayer.instance.onChatCommand(parts[0], text);
                }
                else
                {
                    AutoPlayer.instance.onRemoteCommand(parts[0], text);
                }
            }
            else if (!AutoPlayer.instance.handleCommand(line))
            {
                System.out.println("not a command");
            }
        }
        AutoPlayer.stop();
        System.exit(0);
    }
}
