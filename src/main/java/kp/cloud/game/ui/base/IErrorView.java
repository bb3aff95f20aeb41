/*
 * Error display contract with two status codes passed to errorViewShow alongside a message.
 */
package kp.cloud.game.ui.base;

public interface IErrorView {
    int STATUS_PLAYING_ERROR = 201;//上号报错
    int STATUS_PLAYING_TIMEOVER = 202;//上号出现超时报错

    void errorViewShow(int status, String msg);
}
