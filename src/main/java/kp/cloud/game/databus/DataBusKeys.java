/*
 * String keys naming data bus channels; the download manager posts its state maps under the
 * download-state key.
 */
package kp.cloud.game.databus;

public class DataBusKeys {
    public static final String THIRD_MSG_SEND = "thirdMsgSend";
    public static final String THIRD_MSG_RECEIVED = "thirdMsgReceived";

    public static final String DOWNLOAD_STATE = "downloadState";

}
