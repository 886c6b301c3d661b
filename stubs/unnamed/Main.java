// Stand-in for the game client that hosts the bot: sets up a character and a map, starts the bot, hands it input lines
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main
{
    // stdin: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the leader, any other line typed chat
    public static void main(String[] args) throws Exception
    {
        PlayerState state = PlayerState.getInstance();
        state.name = "hero"; state.id = 1; state.hp = 100; state.level = 10;
        state.yen = 5000; state.xu = 120; state.luong = 3;
        state.exp = 400; state.totalExp = 4400; state.x = 100; state.y = 200;
        GameUi.expTable = new long[] {100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        GameContext.mapNames = new String[60];
        for (int i = 0; i < GameContext.mapNames.length; i++) GameContext.mapNames[i] = "Map " + i;
        GameContext.mapId = 1;

        SkillTable table = new SkillTable();
        table.id = 7; table.name = "Kiếm";
        BuffInfo skill = new BuffInfo();
        skill.template = table; skill.sourceId = table.id; skill.level = 1;
        state.selectedSkill = skill;
        state.buffs = new BuffInfo[] {null, skill};

        state.items = new ItemSlot[20];
        ItemSlot potion = new ItemSlot();
        potion.template = new ItemTemplate();
        potion.template.id = 12; potion.template.name = "Bình máu"; potion.template.type = 16;
        state.items[0] = potion;

        for (int i = 0; i < 3; i++)
        {
            Monster mob = new Monster();
            mob.id = 100 + i; mob.templateId = 5; mob.x = 300 + 80 * i; mob.y = 200; mob.hp = 50;
            GameUi.monsters.addElement(mob);
        }

        // Saved follow settings: the leader is "boss", and following is on.
        AutoPlayer.targetName = "boss";
        PlayerState.acceptLeaderCommands = true;

        AutoPlayer.instance.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            if (line.startsWith("/w ") || line.startsWith("/p "))
            {
                String[] parts = line.substring(3).split(" ", 2);
                String text = parts.length > 1 ? parts[1] : "";
                if (line.startsWith("/w ")) AutoPlayer.instance.handleWhisper(parts[0], text);
                else AutoPlayer.instance.handleTaskText(parts[0], text);
            }
            else if (!AutoPlayer.instance.handleCommand(line)) System.out.println("not a command");
        }
        AutoPlayer.stop();
        System.exit(0);
    }
}
