/*
 * Outcome of one HTTP call: a CODE_ constant plus either the raw reply body or an error message.
 */
package renranex.game.lib.core.kp.net;

public class ResponseResult {
    public final static int CODE_SUCCESS = 0; // 成功
    public final static int CODE_ERROR_PARAMS = 1; // 错误参数
    public final static int CODE_ERROR_TIMOUT = 2; // 超时
    public final static int CODE_ERROR = 3; // 其他错误

    public int code;
    public String msg;
}
