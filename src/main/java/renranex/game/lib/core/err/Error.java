/*
 * A plain pair of code and message with public, mutable fields. newInstance fills both, and
 * toString puts the message in single quotes.
 */
package renranex.game.lib.core.err;

/**
 * An error code (ErrorCode, or a pass library's own) with its message, handed to the SDK's callbacks.
 */
public class Error {
    public int code;
    public String msg;

    public static Error newInstance(int code, String msg) {
        Error error = new Error();
        error.code = code;
        error.msg = msg;
        return error;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", msg='" + msg + "'}";
    }
}
