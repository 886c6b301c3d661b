package game.bot2;

/**
 * A task the bot creates and does not use.
 */
public final class LootTask extends BotTask {
}
