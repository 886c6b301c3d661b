package bot2;

public final class IdleTask extends BotTask {
}
