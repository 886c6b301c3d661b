// Stand-in for the game client that hosts the bot: sets up a character and a map, starts the bot, hands it input lines.
package h;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    /**
     * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the
     * leader, any other line typed chat.
     */
    public static void main(String[] args) throws Exception {
        Char player = Char.getInstance();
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
        Config.mapNames = new String[60];
        for (int i = 0; i < Config.mapNames.length; ++i) {
            Config.mapNames[i] = "Map " + i;
        }
        Config.mapId = 1;
        SkillData def = new SkillData();
        def.id = 7;
        def.name = "Kiếm";
        ItemTemplate skill = new ItemTemplate();
        skill.template = def;
        skill.id = def.id;
        skill.level = 1;
        player.selectedSkill = skill;
        player.equipped = new ItemTemplate[]{null, skill};
        player.items = new InventoryItem[20];
        GroundItem potion = new GroundItem();
        potion.id = 12;
        potion.name = "Bình máu";
        potion.type = 16;
        InventoryItem item = new InventoryItem();
        item.template = potion;
        player.items[0] = item;
        for (int i = 0; i < 3; ++i) {
            Monster mob = new Monster();
            mob.id = 100 + i;
            mob.templateId = 5;
            mob.x = 300 + 80 * i;
            mob.y = 200;
            mob.hp = 50;
            GameState.monsters.addElement(mob);
        }
        // Saved follow settings: the leader is "boss", and following is on.
        AutoBot.targetName = "boss";
        Char.remoteControl = true;
        AutoBot.instance.start8();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/w ") || line.startsWith("/p ")) {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) {
                    AutoBot.instance.onChatCommand(parts[0], text);
                } else {
                    AutoBot.instance.onRemoteCommand(parts[0], text);
                }
            } else if (!AutoBot.instance.handleChatCommand(line)) {
                System.out.println("not a command");
            }
        }
        AutoBot.stop();
        System.exit(0);
    }
}
