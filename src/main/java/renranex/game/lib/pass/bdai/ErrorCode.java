package renranex.game.lib.pass.bdai;

public class ErrorCode {


    /**
     * Raw queue status codes from the cloud SDK, used as switch labels in getConstantCode.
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
        // Each raw code from -1010 to -1003 maps to 1202. Both accelerate notices map to 0, and
        // any code not listed maps to 65535. For example, 1000 maps to 1201.
        switch (rawCode) {
            case -1010:
            case -1009:
            case -1008:
            case -1007:
            case -1006:
            case -1005:
            case -1004:
            case -1003:
                return 1202;
            case -1002:
                return 4003;
            case -1001:
                return 1203;
            case -1000:
                return 4004;
            case 1000:
                return 1201;
            case 1001:
            case 1002:
                return 1301;
            case WAITING_QUEUE:
                return 1501;
            case QUEUE_UPDATE:
                return 1503;
            case QUEUE_ACCELERATE_BEFORE:
            case QUEUE_ACCELERATE_AFTER:
                return 0;
            case QUEUE_SUCCESS:
                return 1502;
            case QUEUE_EXIT:
                return 1506;
            case QUEUE_FAILED:
            case QUEUE_NO_QUEUE:
                return 1504;
            case 1011:
                return 1401;
            default:
                return 65535;
        }
    }
}
