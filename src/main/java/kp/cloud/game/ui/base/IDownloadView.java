/*
 * Callback for pushing a download's status code and progress percentage to a view.
 */
package kp.cloud.game.ui.base;

public interface IDownloadView {
    void downloadViewStatus(int status);
    void downloadViewProgress(int progress);
}
