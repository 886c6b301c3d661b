package app.bot;

/** A task the bot creates and does not use. */
public class RestTask extends Task {
}
