// Stand-in for the game client's settings type.
package bot2;

public final class Session {
}
