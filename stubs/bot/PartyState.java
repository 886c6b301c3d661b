// Stand-in for the game client's PartyState.
package bot;

public final class PartyState {
}
