/*
 * Empty subclass of BotTask; adds no members of its own.
 */
package game.bot;

public class LootTask extends BotTask {
}
