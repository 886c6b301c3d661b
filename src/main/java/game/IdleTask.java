package game;

/**
 * A task the bot creates and does not use.
 */
public class IdleTask extends ActionTask {
}
