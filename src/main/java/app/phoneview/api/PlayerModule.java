package app.phoneview.api;

/**
 * init sets up a module, and release must undo every listener and subscription it made.
 */
public interface PlayerModule {
    void init(PlayerContext context);
    void release();
}
