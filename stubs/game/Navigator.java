// Stand-in for the game client's Navigator.
package game;

public final class Navigator {

    private static Navigator instance;

    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public static void cancel() {
        Service.record("Navigator.cancel");
    }

    public static void refresh() {
        Service.record("Navigator.refresh");
    }

    public final void proceed() {
        Service.record("Navigator.proceed");
    }
}
