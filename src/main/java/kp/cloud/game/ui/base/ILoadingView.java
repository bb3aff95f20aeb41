/*
 * Status codes for loading steps, delivered with an error string through loadingViewUpdateStatus.
 */
package kp.cloud.game.ui.base;

public interface ILoadingView {
    int STATUS_LOADING_START = 100;//开始加载
    int STATUS_LOADING_UPDATE = 101;//更新页
    int STATUS_LOADING_LOADINFO = 102;//加载相关信息JSON
    int STATUS_LOADING_APPLYDEVICE = 103;//申请设备
    int STATUS_LOADING_RUNGAME = 104;//进入游戏
    int STATUS_LOADING_FINISHED = 120;//加载中结束

    /**
     * The error code sits at 108, between the step codes 100 to 104 and the finished code 120.
     */
    int STATUS_LOADING_ERROR = 108;//报错

    void loadingViewUpdateStatus(int status, String error);
}
