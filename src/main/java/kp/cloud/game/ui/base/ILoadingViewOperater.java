/*
 * Single callback a loading view uses to ask its owner to reload.
 */
package kp.cloud.game.ui.base;

public interface ILoadingViewOperater {
    void loadingViewOperaterReload();
}
