// Stand-in for the game client's private-message log.
package game.auto;

public final class ChatPanel {

   private static ChatPanel instance;

   /**
    * Registers the new instance.
    */
   public ChatPanel() {
      instance = this;
   }

   public static ChatPanel getInstance() {
      if(instance == null) {
         instance = new ChatPanel();
      }

      return instance;
   }

   public final void addMessage(String receiver, String senderName, String text) {
      Service.record("ChatPanel.addMessage", receiver, senderName, text);
   }
}
