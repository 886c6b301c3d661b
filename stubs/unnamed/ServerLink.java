// Stand-in for the game client's server link type
package unnamed;

public final class ServerLink
{
}
