/*
 * Translates the cloud SDK's integer result codes into the library's Constants codes;
 * DeviceManager uses it on each apply-device result. The named constants cover the queue codes
 * 1003 to 1010, and everything else is matched by literal value.
 */
package renranex.game.lib.pass.bdai;

import renranex.game.lib.core.inter.Constants;

public class ErrorCode {


    /**
     * Positive queue-state codes from the SDK; their negatives -1003 to -1010 are treated as apply
     * errors below.
     */
    public static final int WAITING_QUEUE = 1003;
    public static final int QUEUE_UPDATE = 1004;
    public static final int QUEUE_ACCELERATE_BEFORE = 1005;
    public static final int QUEUE_ACCELERATE_AFTER = 1006;
    public static final int QUEUE_SUCCESS = 1007;
    public static final int QUEUE_EXIT = 1008;
    public static final int QUEUE_FAILED = 1009;
    public static final int QUEUE_NO_QUEUE = 1010;

    // Maps a raw cloud SDK result code to the library's own code
    public static int getConstantCode(int rawCode) {
        // All of -1003 to -1010 become APPLY_DEVICE_ERROR, while -1000, -1001 and -1002 each map
        // to their own constant. 1001 and 1002 both give GAME_START_SUCCESS, and both accelerate
        // codes return 0 rather than a Constants value. Any unlisted code, e.g. 999 or -1011,
        // falls through to ERROR_OTHER.
        switch (rawCode) {
            case -1010:
            case -1009:
            case -1008:
            case -1007:
            case -1006:
            case -1005:
            case -1004:
            case -1003:
                return Constants.APPLY_DEVICE_ERROR;
            case -1002:
                return Constants.ERROR_NETWORK;
            case -1001:
                return Constants.APPLY_DEVICE_BUSY;
            case -1000:
                return Constants.ERROR_CALL_API;
            case 1000:
                return Constants.APPLY_DEVICE_SUCCESS;
            case 1001:
            case 1002:
                return Constants.GAME_START_SUCCESS;
            case WAITING_QUEUE:
                return Constants.QUEUE_ENTER_SUCCESS;
            case QUEUE_UPDATE:
                return Constants.QUEUE_UPDATE_INFO;
            case QUEUE_ACCELERATE_BEFORE:
            case QUEUE_ACCELERATE_AFTER:
                return 0;
            case QUEUE_SUCCESS:
                return Constants.QUEUE_APPLY_DEVICE_SUCCESS;
            case QUEUE_EXIT:
                return Constants.QUEUE_EXIT_SUCCESS;
            case QUEUE_FAILED:
            case QUEUE_NO_QUEUE:
                return Constants.QUEUE_ENTER_ERROR;
            case 1011:
                return Constants.DEVICE_RELEASE_SUCCESS;
            default:
                return Constants.ERROR_OTHER;
        }
    }
}
