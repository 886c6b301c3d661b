// Stand-in for the game client's class registry.
package game.bot2;

public final class Static {

    public static void regClass(int id) {
        PacketSender.record("Static.regClass", id);
    }
}
