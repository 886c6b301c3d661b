// Stand-in for the game client that hosts the bot: sets up a player and a map, starts the bot, hands it input lines.
package bot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {

    /**
     * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the
     * leader, any other line typed chat.
     */
    public static void main(String[] args) throws Exception {
        Player player = Player.getInstance();
        player.name = "hero";
        player.charId = 1;
        player.hp = 100;
        player.level = 10;
        player.yen = 5000;
        player.xu = 120;
        player.luong = 3;
        player.exp = 400;
        player.totalExp = 4400;
        player.x = 100;
        player.y = 200;
        GameState.expTable = new long[]{100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        MapData.mapNames = new String[60];
        for (int i = 0; i < MapData.mapNames.length; ++i) {
            MapData.mapNames[i] = "Map " + i;
        }
        MapData.mapId = 1;

        SkillData data = new SkillData();
        data.id = 7;
        data.name = "Kiếm";
        SkillEntry skill = new SkillEntry();
        skill.template = data;
        skill.mapId = data.id;
        skill.level = 1;
        player.activeSkill = skill;
        player.skills = new SkillEntry[]{null, skill};

        player.bag = new Monster[20];
        Item potion = new Item();
        potion.id = 12;
        potion.name = "Bình máu";
        potion.type = 16;
        Monster item = new Monster();
        item.template = potion;
        player.bag[0] = item;

        for (int i = 0; i < 3; ++i) {
            Mob mob = new Mob();
            mob.id = 100 + i;
            mob.templateId = 5;
            mob.x = 300 + 80 * i;
            mob.y = 200;
            mob.hp = 50;
            GameState.mobs.addElement(mob);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        BotRunner.leaderName = "boss";
        Player.obeyLeader = true;

        BotRunner.instance.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/w ") || line.startsWith("/p ")) {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) {
                    BotRunner.instance.handleChatCommand(parts[0], text);
                } else {
                    BotRunner.instance.handleTeamCommand(parts[0], text);
                }
            } else if (!BotRunner.instance.handleCommand(line)) {
                System.out.println("not a command");
            }
        }
        BotRunner.stop();
        System.exit(0);
    }
}
