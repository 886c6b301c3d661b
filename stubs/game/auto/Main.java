// Stand-in for the game client that hosts the bot: sets up a player and a map, starts the bot, hands it input lines.
package game.auto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {

   /**
    * Reads standard input: "/w NAME TEXT" is a whisper, "/p NAME TEXT" a party message from the
    * leader, any other line typed chat.
    */
   public static void main(String[] args) throws Exception {
      Player myChar = Player.getMe();
      myChar.name = "hero";
      myChar.charId = 1;
      myChar.hp = 100;
      myChar.level = 10;
      myChar.yen = 5000;
      myChar.xu = 120;
      myChar.luong = 3;
      myChar.exp = 400;
      myChar.totalExp = 4400;
      myChar.x = 100;
      myChar.y = 200;
      GameScreen.expTable = new long[]{100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
      MapInfo.mapNames = new String[60];
      for(int k = 0; k < MapInfo.mapNames.length; ++k) {
         MapInfo.mapNames[k] = "Map " + k;
      }

      MapInfo.mapId = 1;

      SkillTemplate template = new SkillTemplate();
      template.id = 7;
      template.name = "Kiếm";
      FocusInfo skill = new FocusInfo();
      skill.id = 7;
      skill.point = 1;
      skill.template = template;
      myChar.activeSkill = skill;
      myChar.skills = new FocusInfo[]{null, skill};

      myChar.items = new Item[20];
      ItemTemplate potion = new ItemTemplate();
      potion.id = 12;
      potion.name = "Bình máu";
      potion.type = 16;
      Item item = new Item();
      item.template = potion;
      myChar.items[0] = item;

      for(int k = 0; k < 3; ++k) {
         Mob mob = new Mob();
         mob.id = 100 + k;
         mob.templateId = 5;
         mob.x = 300 + 80 * k;
         mob.y = 200;
         mob.hp = 50;
         GameScreen.mobs.addElement(mob);
      }

      // Saved follow settings: the leader is "boss", and following is on.
      AutoBot.leaderName = "boss";
      Player.acceptLeaderCommands = true;

      AutoBot.instance.start3();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      String line;
      while((line = in.readLine()) != null) {
         if(line.startsWith("/w ") || line.startsWith("/p ")) {
            String[] parts = line.substring(3).split(" ", 2);
            String text = parts.length > 1 ? parts[1] : "";
            if(line.startsWith("/w ")) {
               AutoBot.instance.handleChatRequest(parts[0], text);
            } else {
               AutoBot.instance.handleLeaderCommand(parts[0], text);
            }
         } else if(!AutoBot.instance.handleCommand(line)) {
            System.out.println("not a command");
         }
      }

      AutoBot.stop();
      System.exit(0);
   }
}
