/*
 * Turns the error in a server JSON response into an SDK ErrorCode pair. The constructor fills one
 * lookup table for service type 2 and another for every other type. parseError reads
 * ResponseMetadata.Error.CodeN and looks it up, falling back to ERROR_GENERAL for unknown codes.
 * It returns null when there is no Error node or the response cannot be parsed.
 */
package app.net;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.utils.collection.Pair;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMapper {
    /**
     * Keyed by the server's CodeN. Lookups use only exact key matches.
     */
    private final Map<Integer, Pair<Integer, String>> errorMap = new TreeMap<>();

    /**
     * 构造函数，传入平台类型区分错误来源
     *
     * @param serviceType 平台类型，决定使用哪张错误码映射表
     */
    public ErrorMapper(int serviceType) {
        // Only exactly 2 selects this table; 0, 1, 3 or any other value gets the else table.
        if (serviceType == 2) {
            errorMap.put(2000001, ErrorCode.ERROR_START_PRODUCT_NOT_EXIST);
            errorMap.put(3000001, ErrorCode.ERROR_START_APPLICATION_NOT_EXIST);
            errorMap.put(6000000, ErrorCode.ERROR_START_CONFIGURATION_CODE_NOT_EXIST);
            errorMap.put(11000001, ErrorCode.ERROR_START_POD_NOT_EXIST);
        } else {
            errorMap.put(3000000, ErrorCode.ERROR_NO_ERROR_START_GENERAL);
            // Several server codes map to one SDK code, so the original code cannot be recovered
            // from the result; it is only logged.
            errorMap.put(700000, ErrorCode.ERROR_NO_VALID_ACCOUNT_FOUND);
            errorMap.put(700001, ErrorCode.ERROR_NO_VALID_ACCOUNT_FOUND);
            errorMap.put(700002, ErrorCode.ERROR_NO_VALID_ACCOUNT_FOUND);
            errorMap.put(710000, ErrorCode.ERROR_NO_VALID_ACCOUNT_FOUND);
            errorMap.put(3530001, ErrorCode.ERROR_SERVICE_REQUEST_TOO_OFTEN);
            errorMap.put(3530002, ErrorCode.ERROR_SERVICE_TOKEN_INVALID);
            errorMap.put(600003, ErrorCode.ERROR_SERVICE_TOKEN_EXPIRED);
            errorMap.put(3560001, ErrorCode.ERROR_SERVICE_CONFIGURATION_CODE_NOT_READY);
            errorMap.put(3560002, ErrorCode.ERROR_SERVICE_CONFIGURATION_CODE_NOT_READY);
            errorMap.put(3560005, ErrorCode.ERROR_SERVICE_CODE_NOT_READY);
            errorMap.put(3560006, ErrorCode.ERROR_SERVICE_NOT_READY);
            errorMap.put(3560008, ErrorCode.ERROR_SERVICE_NOT_READY);
        }
    }

    /**
     * 解析错误信息
     *
     * @param response 服务端返回的响应内容
     * @return 映射后的错误码，响应中没有错误时为 null
     */
    public Pair<Integer, String> parseError(String response) {
        Pair<Integer, String> errCode = null;
        try {
            // Invalid JSON or a missing ResponseMetadata throws JSONException, which is caught, so
            // the result stays null as if there were no error.
            JSONObject metaObject = new JSONObject(response).getJSONObject("ResponseMetadata");
            // If Error exists but lacks CodeN or Message, the getter throws and null is returned.
            if (metaObject.has("Error")) {
                // error node.
                JSONObject errorObject = metaObject.getJSONObject("Error");
                // get code
                int codeN = errorObject.getInt("CodeN");
                // get message
                String message = errorObject.getString("Message");
                AcLog.d("NET_TRANSFORM", "codeN" + codeN + ", message:" + message);

                // Example: CodeN 3530002 with a service type other than 2 gives
                // ERROR_SERVICE_TOKEN_INVALID; 9999999 is absent, so the next step substitutes
                // ERROR_GENERAL.
                errCode = errorMap.get(codeN);
                if (errCode == null) {
                    errCode = ErrorCode.ERROR_GENERAL;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null covers both "no error" and "unparsable response"; callers cannot tell them apart.
        return errCode;
    }
}
