/*
 * Actions a download view asks its owner to perform: start, stop, install.
 */
package kp.cloud.game.ui.base;

public interface IDownloadViewOperater {
    void downloadViewOperaterStart();
    void downloadViewOperaterStop();
    void downloadViewOperaterInstall();
}
