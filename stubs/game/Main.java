// Stand-in for the game client that hosts the bot: sets up a character and a map, starts the bot, hands it input lines.
package game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {

    /**
     * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the
     * leader, any other line typed chat.
     */
    public static void main(String[] args) throws Exception {
        GameCharacter me = GameCharacter.getSelf();
        me.name = "hero";
        me.id = 1;
        me.hp = 100;
        me.level = 10;
        me.yen = 5000;
        me.xu = 120;
        me.luong = 3;
        me.exp = 400;
        me.totalExp = 4400;
        me.x = 100;
        me.y = 200;
        GameScreen.expTable = new long[] {100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        GameMap.mapNames = new String[60];
        for (int i = 0; i < GameMap.mapNames.length; i++) {
            GameMap.mapNames[i] = new StringBuffer().append("Map ").append(i).toString();
        }
        GameMap.mapId = 1;

        SkillTemplate template = new SkillTemplate();
        template.id = 7;
        template.name = "Ki\u1ebfm";
        TaskInfo skill = new TaskInfo();
        skill.mapId = 7;
        skill.level = 1;
        skill.template = template;
        me.selectedSkill = skill;
        me.skills = new TaskInfo[] {null, skill};

        me.bag = new Item[20];
        ItemTemplate potion = new ItemTemplate();
        potion.id = 12;
        potion.name = "B\u00ecnh m\u00e1u";
        potion.type = 16;
        Item item = new Item();
        item.template = potion;
        me.bag[0] = item;

        for (int i = 0; i < 3; i++) {
            Monster monster = new Monster();
            monster.id = 100 + i;
            monster.templateId = 5;
            monster.x = 300 + 80 * i;
            monster.y = 200;
            monster.hp = 50;
            GameScreen.monsters.addElement(monster);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        AutoBot.targetName = "boss";
        GameCharacter.followLeader = true;

        AutoBot.instance.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/w ") || line.startsWith("/p ")) {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) {
                    AutoBot.instance.onChatCommand(parts[0], text);
                } else {
                    AutoBot.instance.onWhisperCommand(parts[0], text);
                }
            } else if (!AutoBot.instance.handleCommand(line)) {
                System.out.println("not a command");
            }
        }
        AutoBot.stop();
        System.exit(0);
    }
}
