package bot;

/**
 * A task the bot creates and does not use.
 */
public final class UnusedTask extends Task {
}
