/*
 * Reports a state for the `ticket` string given to the constructor. It posts that string and the
 * current time in milliseconds as a JSON body to the report-state address from Urls, then hands an
 * integer code and a message to the optional ICallback. run builds the body and requestDevicePost
 * performs the blocking HTTP exchange, packing the outcome into a ResponseResult. run then decodes
 * that result's JSON to choose the code it passes on. The callback runs on whichever thread called
 * run, after the request has finished or timed out.
 */
package renranex.game.lib.core.kp.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import renranex.game.lib.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunnableReportState implements Runnable
{

    /**
     * Message used by requestDevicePost for each failure it produces itself, except a thrown
     * exception, which carries the exception's own message instead; since it is not JSON, run's
     * parse of it fails and it reaches the callback verbatim.
     */
    public static final String defaultErrorMsg ="服务异常，请稍后再试";

    /**
     * Optional; every callback call in run is guarded, so a null callback just discards the
     * outcome.
     */
    private ICallback callback;

    private String ticket;
    /**
     * Stores both values as given; nothing is sent until run is called, and each run sends a fresh
     * body with a new timestamp.
     */
    public RunnableReportState(String ticket,ICallback callback){
        this.callback =callback;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        // If building the JSON fails, params stays null and requestDevicePost returns -1 with
        // defaultErrorMsg without connecting, which then fails to parse and reaches the callback
        // as -1 with that message.
        String params = null;
        try {
            JSONObject object = new JSONObject();
            object.put("ticket", ticket);
            object.put("ts", System.currentTimeMillis());
            params = object.toString();
        } catch (Exception e) {

        }
        ResponseResult result = requestDevicePost(params);
        // requestDevicePost always returns an object, so the -3 branch is taken only when msg is
        // null, which happens when the caught exception had no message.
        if (result != null && result.msg != null) {
            String body = result.msg;
            try {
                // Worked cases: {"code":0,"msg":"ok"} gives callback(0, "ok"); {"code":5} gives
                // callback(5, "Unknow"); a body without code gives -1; a body that is not a JSON
                // object, including the defaultErrorMsg text of a failed exchange, jumps to the
                // catch.
                JSONObject object = new JSONObject(body);
                Integer code = object.optInt("code",-1);
                String msg = object.optString("msg",null);
                // On success msg is passed as is and may be null; only non-zero codes get the
                // "Unknow" fallback.
                if ( code.intValue() ==0 ) {
                    if(callback!=null)callback.callback(code,msg);
                } else {
                    if(callback!=null) callback.callback(code.intValue(), msg!=null?msg:"Unknow");
                }
            } catch (Exception e1) {
                Logger.Error(e1.getMessage());
                // Parsing failed, so the transport-level code from requestDevicePost is reported
                // instead: 0 if the server answered with a non-JSON line, otherwise -1 or -2 with
                // their message.
                if(callback!=null) callback.callback(result.code, result.msg);
            }
        } else {
            if(callback!=null)  callback.callback(-3,"Api result is null");
        }
    }


    /**
     * Blocking POST of jsonStr that returns a ResponseResult rather than throwing. Blank input
     * gives -1 with no connection; HTTP 200 with a non-blank first line gives 0 and that line;
     * HTTP 200 with an empty body or HTTP 408 gives -2; any other status gives -1; any exception,
     * including timeouts and I/O errors, gives -1 with the exception's message.
     */
    private ResponseResult requestDevicePost(String jsonStr) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream sos = null;
        InputStreamReader isr = null;
        ResponseResult resultS = new ResponseResult();
        if (jsonStr != null && !"".equals(jsonStr.trim())) {
            String url = Urls.getReportStateUrl();
            Logger.Info(url+"?"+jsonStr);

            try {
                conn = (HttpURLConnection) new URL (url).openConnection();
                // Connecting and each wait for the reply are bounded, so a stalled server ends in -1.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                conn.setRequestProperty("accept","application/json");
                // Content-Length must count encoded bytes, not characters, so it is taken from the
                // same byte array that is written; each non-ASCII character adds more than one
                // byte.
                byte[] bypes = jsonStr.getBytes();
                conn.setRequestProperty("Content-Length", String.valueOf(bypes.length));
                sos = conn.getOutputStream();
                sos.write(bypes );
                sos.flush();

                int code = conn.getResponseCode();
                Logger.Info("conn:"+ code);
                if (code == HttpURLConnection.HTTP_OK) {
                    isr  = new InputStreamReader(conn.getInputStream());
                    reader = new BufferedReader (isr);
                    // Only the first line of the reply is read, so a body spread over several
                    // lines is cut to its first line.
                    String line = reader.readLine();
                    Logger.Info("result="+line);

                    if (!(line == null || "".equals(line.trim()))){
                        resultS.code = 0;
                        resultS.msg = line;
                    } else {
                        resultS.code = -2;
                        resultS.msg = defaultErrorMsg;
                    }
                } else {
                    // 408 Request Timeout is kept apart as -2, the same code as an empty 200 body,
                    // while every other non-200 status becomes -1.
                    if(code!=HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                        resultS.code = -1;
                        resultS.msg = defaultErrorMsg;
                    }else {
                        resultS.code = -2;
                        resultS.msg = defaultErrorMsg;
                    }

                }
            } catch (Exception e) {
                resultS.code = -1;
                resultS.msg = e.getMessage();

            } finally {
                // Closing is best effort; an exception from one close skips the remaining closes
                // in this block and is only printed.
                try {
                    if (sos != null)       sos.close();
                    if (isr != null)        isr.close();
                    if (reader != null) reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.Error("jsonStr is null or empty");
            resultS.code = -1;
            resultS.msg = defaultErrorMsg;
        }
        return resultS;
    }
    /**
     * Carrier from requestDevicePost to run: code is the transport outcome (0, -1 or -2) and msg
     * is either the raw reply line or an error text.
     */
    private static class ResponseResult{
        int code;
        String msg;
    }

    /**
     * Receives run's outcome: the server's code (or -1 when the reply has none), -3 when no
     * message came back, or otherwise requestDevicePost's own code.
     */
    public interface ICallback{
        void callback(int code,String result);
    }

    /**
     * Builds a connect request body with fixed client type and protocol plus the current time. The
     * extra object is added only when params is non-null, and its transferInfo only when
     * extTransData is non-null. availableTimeOut is sent under the key availablePlaytime. Returns
     * an empty string if any put fails.
     */
    private String createPassParams(String corpKey,String pkg,String uuid,ExtraParams params){

        try {
            JSONObject passNew = new JSONObject();
            passNew.put("corpKey",corpKey);
            passNew.put("pkgName",pkg);
            passNew.put("clntType","ANDR");
            passNew.put("protocol","ws");
            passNew.put("uuid",uuid);
            passNew.put("ts", System.currentTimeMillis());
            if(params!=null){
                JSONObject extraParams = new JSONObject();
                extraParams.put("availablePlaytime",params.availableTimeOut);
                extraParams.put("foregroundTimeOut",params.foregroundTimeout);
                extraParams.put("backgroundTimeOut",params.backgroundTimeout);
                if(params.extTransData!=null)extraParams.put("transferInfo",params.extTransData);

                passNew.put("extra", extraParams);
            }
            Log.e("dd", passNew.toString());
            return passNew.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Parses a connect reply into a PassDeviceResponseBean, returning null if the top-level parse
     * fails. data is re-parsed from its string form, so it is read whether it arrived as an object
     * or as a JSON string. A failure inside videoConfigs is logged and leaves that list unset
     * while the rest of appConfig is kept.
     */
    private PassDeviceResponseBean buildPassDeviceBean(String json) {
        try {
            PassDeviceResponseBean response = new PassDeviceResponseBean();
            JSONObject object = new JSONObject(json);
            response.code = JsonUtils.optInt(object, "code");
            response.msg = JsonUtils.optString(object, "msg");
            response.ts = JsonUtils.optLong(object, "ts");
            if (object.has("data")) {
                PassDeviceResponseBean.PassData data = new PassDeviceResponseBean.PassData();
                Object obj = object.get("data");
                JSONObject subObj = new JSONObject(obj.toString());
                data.iaas = JsonUtils.optString(subObj, "iaas");
                data.deviceid = JsonUtils.optString(subObj, "deviceid");
                data.devicetype = JsonUtils.optString(subObj, "devicetype");
                data.devicenum = JsonUtils.optString(subObj, "devicenum");
                data.direction = JsonUtils.optInt(subObj, "direction");
                if (subObj.has("resource")) {
                    // resource is stored as the raw JSON value, whether object, array or
                    // primitive, without conversion.
                    data.resource = subObj.get("resource");
                }
                if (subObj.has("appConfig")) {
                    JSONObject appConfigObject = subObj.getJSONObject("appConfig");
                    PassDeviceResponseBean.AppConfig appConfig = new PassDeviceResponseBean.AppConfig();
                    appConfig.quality = JsonUtils.optInt(appConfigObject, "quality");
                    appConfig.voiceStatus = JsonUtils.optInt(appConfigObject, "voiceStatus");
                    try {
                        JSONArray configsArray = appConfigObject.optJSONArray("videoConfigs");
                        if (configsArray != null) {
                            int length = configsArray.length();
                            List<PassDeviceResponseBean.VideoConfig> configsList = new ArrayList<>();
                            // optInt yields 0 for a missing or non-numeric field, so an incomplete
                            // entry still produces a VideoConfig with zeros rather than failing.
                            for (int i = 0; i < length; i ++) {
                                JSONObject configObject = configsArray.getJSONObject(i);
                                PassDeviceResponseBean.VideoConfig videoConfig = new PassDeviceResponseBean.VideoConfig();
                                videoConfig.quality = configObject.optInt("quality");
                                videoConfig.width = configObject.optInt("width");
                                videoConfig.height = configObject.optInt("height");
                                videoConfig.codeRate = configObject.optInt("codeRate");
                                videoConfig.minFrameRate = configObject.optInt("minFrameRate");
                                videoConfig.maxFrameRate = configObject.optInt("maxFrameRate");
                                videoConfig.minDropFrame = configObject.optInt("minDropFrame");
                                videoConfig.maxDropFrame = configObject.optInt("maxDropFrame");
                                configsList.add(videoConfig);
                            }
                            appConfig.videoConfigs = configsList;
                        }
                    }catch (Exception e){
                        Logger.Error(e.getMessage());
                    }
                    data.appConfig = appConfig;
                    response.data = data;
                }
            }

            return response;
        } catch (Exception e) {
            Logger.Error(e.getMessage());
        }
        return null;
    }

}
