// Stand-in for the game client that hosts the bot: sets up a player and a map, starts the bot, hands it input lines.
package app.bot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {

    /**
     * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party
     * message from the leader, any other line typed chat.
     */
    public static void main(String[] args) throws Exception {
        final Player player = Player.getInstance();
        player.name = "hero";
        player.id = 1;
        player.hp = 100;
        player.level = 10;
        player.yen = 5000;
        player.coins = 120;
        player.gold = 3;
        player.exp = 400;
        player.totalExp = 4400;
        player.x = 100;
        player.y = 200;
        GameManager.expTable = new long[] {100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        WorldMap.mapNames = new String[60];
        for (int i = 0; i < WorldMap.mapNames.length; i++) {
            WorldMap.mapNames[i] = "Map " + i;
        }
        WorldMap.mapId = 1;

        final SkillDef def = new SkillDef();
        def.id = 7;
        def.name = "Kiếm";
        final Skill skill = new Skill();
        skill.template = def;
        skill.templateId = def.id;
        skill.level = 1;
        player.selectedSkill = skill;
        player.skills = new Skill[] {null, skill};

        player.bag = new Item[20];
        final ItemTemplate potion = new ItemTemplate();
        potion.id = 12;
        potion.name = "Bình máu";
        potion.type = 16;
        final Item item = new Item();
        item.template = potion;
        player.bag[0] = item;

        for (int i = 0; i < 3; i++) {
            final Mob mob = new Mob();
            mob.id = 100 + i;
            mob.templateId = 5;
            mob.x = 300 + 80 * i;
            mob.y = 200;
            mob.hp = 50;
            GameManager.mobs.addElement(mob);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        BotController.followTarget = "boss";
        Player.followEnabled = true;

        BotController.instance.start5();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/w ") || line.startsWith("/p ")) {
                final String[] parts = line.substring(3).split(" ", 2);
                final String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) BotController.instance.handleChatCommand(parts[0], text);
                else                        BotController.instance.handleRemoteCommand(parts[0], text);
            } else if (!BotController.instance.followLeader(line)) {
                System.out.println("not a command");
            }
        }
        BotController.stop();
        System.exit(0);
    }
}
