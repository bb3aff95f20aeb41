package renranex.game.lib.core;

/**
 * Build settings of the SDK core. isDebug picks the PaaS host (Urls): false is the https release host.
 */
public final class BuildConfig {
    public static final boolean isDebug = false;
}
