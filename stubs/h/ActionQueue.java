// Stand-in for the game client's ActionQueue.
package h;

public final class ActionQueue {
    private static ActionQueue instance;
    
    public static ActionQueue getInstance() {
        if (instance == null) instance = new ActionQueue();
        return instance;
    }
    
    public static void clear() { PacketSender.record("ActionQueue.clear"); }
    
    public static void stopMoving() { PacketSender.record("ActionQueue.stopMoving"); }
    
    public final void resume() { PacketSender.record("ActionQueue.resume"); }
}
