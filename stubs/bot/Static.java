// Stand-in for the game client's class registry.
package bot;

public final class Static {

    public static void regClass(int id) {
        PacketSender.record("Static.regClass", id);
    }
}
