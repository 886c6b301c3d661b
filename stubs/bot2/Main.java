// Stand-in for the game client that hosts the bot: sets up a player and a map, starts the bot, hands it input lines.
package bot2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    // "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the leader, any other line typed chat.
    public static void main(String[] args) throws Exception {
        Player player = Player.getInstance();
        player.name = "hero";
        player.id = 1;
        player.waitTime = 100;
        player.level = 10;
        player.yen = 5000;
        player.xu = 120;
        player.luong = 3;
        player.exp = 400;
        player.totalExp = 4400;
        player.x = 100;
        player.y = 200;
        GameWorld.expTable = new long[] {100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        GameSettings.mapNames = new String[60];
        for (int i = 0; i < GameSettings.mapNames.length; i++) GameSettings.mapNames[i] = "Map " + i;
        GameSettings.mapId = 1;

        SkillDef def = new SkillDef();
        def.id = 7;
        def.name = "Kiếm";
        SkillInstance skill = new SkillInstance();
        skill.template = def;
        skill.skillId = 7;
        skill.level = 1;
        player.selectedSkill = skill;
        player.skills = new SkillInstance[] {null, skill};

        player.bag = new Unit[20];
        Target potion = new Target();
        potion.id = 12;
        potion.name = "Bình máu";
        potion.type = 16;
        Unit item = new Unit();
        item.template = potion;
        player.bag[0] = item;

        for (int i = 0; i < 3; i++) {
            Monster m = new Monster();
            m.id = 100 + i;
            m.templateId = 5;
            m.x = 300 + 80 * i;
            m.y = 200;
            m.hp = 50;
            GameWorld.monsters.addElement(m);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        BotController.leaderName = "boss";
        Player.followLeader = true;

        BotController.instance.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/w ") || line.startsWith("/p ")) {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) BotController.instance.handleWhisper(parts[0], text);
                else BotController.instance.handleLeaderCommand(parts[0], text);
            } else if (!BotController.instance.handleCommand(line)) {
                System.out.println("not a command");
            }
        }
        BotController.stop();
        System.exit(0);
    }
}
