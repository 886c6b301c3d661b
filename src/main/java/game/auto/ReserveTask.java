package game.auto;

/**
 * A task the bot creates and does not use.
 */
public class ReserveTask extends BotTask {
}
