package h;

/**
 * A task the bot creates and does not use.
 */
public final class IdleTask extends BotTask {
}
