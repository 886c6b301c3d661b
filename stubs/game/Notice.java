// Stand-in for the game client's on-screen notice.
package game;

public final class Notice {

    public static void show(String text) {
        Service.record("Notice.show", text);
    }
}
