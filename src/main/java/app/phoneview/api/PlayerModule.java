package app.phoneview.api;

/**
 * init2 sets up a module, and release must undo every listener and subscription it made.
 */
public interface PlayerModule {
    void init2(PlayerContext context);
    void release();
}
