// Stand-in for the game client's settings type.
package app.bot;

public final class Settings {
}
