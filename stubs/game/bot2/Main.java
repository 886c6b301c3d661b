// Stand-in for the game client hosting the bot: sets up the player, starts the bot, reads input.
package game.bot2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {

    /**
     * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the
     * leader, any other line typed chat.
     */
    public static void main(String[] args) throws Exception {
        PlayerState state = PlayerState.current();
        state.playerName = "hero";
        state.playerId = 1;
        state.hp = 100;
        state.level = 10;
        state.yen = 5000;
        state.xu = 120;
        state.luong = 3;
        state.exp = 400;
        state.expTotal = 4400;
        state.posX = 100;
        state.posY = 200;
        GameWorld.expTable = new long[]{100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800,
                2000, 2200};
        MapState.mapNames = new String[60];
        for (int i = 0; i < MapState.mapNames.length; i++) {
            MapState.mapNames[i] = "Map " + i;
        }
        MapState.currentMap = 1;

        SkillTemplate template = new SkillTemplate();
        template.id = 7;
        template.name = "Kiếm";
        ItemRef skill = new ItemRef();
        skill.template = template;
        skill.templateId = template.id;
        skill.level = 1;
        state.lastSkill = skill;
        state.skills = new ItemRef[]{null, skill};

        state.bag = new ItemSlot[20];
        ItemFilter potion = new ItemFilter();
        potion.id = 12;
        potion.label = "Bình máu";
        potion.kind = 16;
        ItemSlot item = new ItemSlot();
        item.template = potion;
        state.bag[0] = item;

        for (int i = 0; i < 3; i++) {
            Enemy enemy = new Enemy();
            enemy.id = 100 + i;
            enemy.templateId = 5;
            enemy.posX = 300 + 80 * i;
            enemy.posY = 200;
            enemy.hp = 50;
            GameWorld.enemies.addElement(enemy);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        AutoPlayer.targetName = "boss";
        PlayerState.followOn = true;

        AutoPlayer.instance.start();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/w ") || line.startsWith("/p ")) {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) {
                    AutoPlayer.instance.onChatCommand(parts[0], text);
                } else {
                    AutoPlayer.instance.onRemoteCommand(parts[0], text);
                }
            } else if (!AutoPlayer.instance.handleCommand(line)) {
                System.out.println("not a command");
            }
        }
        AutoPlayer.stop();
        System.exit(0);
    }
}
