// Stand-in for the game client's connection settings type.
package game;

public final class Connection {
}
