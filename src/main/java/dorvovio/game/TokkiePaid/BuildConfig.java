package dorvovio.game.TokkiePaid;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
