/*
 * Performs one device application from start to finish on whatever thread runs it: run builds a
 * JSON request body, POSTs it, parses the reply and reports the outcome through PassCMWCallback.
 * createPassParams turns the constructor's values and ExtraParams into the body. requestDevicePost
 * wraps the transport result in a ResponseResult, and buildPassDeviceBean turns a successful body
 * into a PassDeviceResponseBean. Every outcome ends in at most one callback call, and in none when
 * callback is null.
 */
package renranex.game.lib.core.kp.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunnableApplyDevice implements Runnable {

    private String corpKey;
    private String pkgName;
    private String uid;
    private String traceid;
    private PassCMWCallback callback;
    /**
     * Sent unchanged as supportLibs in the request body.
     */
    private int libSupport;
    private ExtraParams extraParams;
    /**
     * Used when a failure has no exception text of its own; it also reaches callers as errorMsg.
     */
    public static final String defaultErrorMsg = "服务异常，请稍后再试";

    public RunnableApplyDevice(String corpKey, String pkgName, int appLibs, String uid, String traceid, ExtraParams extraParams, PassCMWCallback callback) {
        this.callback = callback;
        this.corpKey = corpKey;
        this.pkgName = pkgName;
        this.uid = uid;
        this.traceid = traceid;
        this.libSupport = appLibs;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {
        // createPassParams returns an empty string on failure, which requestDevicePost turns into
        // CODE_ERROR_PARAMS without any network call.
        String jsonStr = createPassParams(corpKey, pkgName, uid, traceid, extraParams);
        ResponseResult responseResult = requestDevicePost(jsonStr);
        if (responseResult == null) {
            if (callback != null) {
                callback.callback(Constants.ERROR_CALL_API, null, ErrorCode.CODE_APPLY_DEVICE_API_RESULT, "Api result is null");
            }
            return;
        }
        // Transport success only means that HTTP 200 came back with a non-empty first line; the
        // service's own code inside that body is checked next.
        if (responseResult.code == ResponseResult.CODE_SUCCESS) {
            PassDeviceResponseBean passDeviceResponseBean = buildPassDeviceBean(responseResult.msg);
            // null here means the body was not valid JSON.
            if (passDeviceResponseBean == null) {
                if (callback != null) {
                    callback.callback(Constants.APPLY_DEVICE_ERROR, null, ErrorCode.CODE_APPLY_DEVICE_API_JSON, "Build device bean error");
                }
                return;
            } else if (passDeviceResponseBean.code == 0 && passDeviceResponseBean.data != null) {
                if (callback != null) {
                    callback.callback(Constants.APPLY_DEVICE_SUCCESS, passDeviceResponseBean.data, ErrorCode.CODE_SUCCESS, "");
                }
            } else if (passDeviceResponseBean.code == 10003) {
                Logger.Error("无空闲设备,code = " + passDeviceResponseBean.code
                        + "; errorMsg = " + passDeviceResponseBean.msg);
                if (callback != null) {
                    // The raw response body, not the parsed msg, is passed as errorMsg.
                    callback.callback(Constants.APPLY_DEVICE_BUSY, null, passDeviceResponseBean.code, responseResult.msg);
                }
                return;
            } else {
                Logger.Error("申请失败,code = " + passDeviceResponseBean.code
                        + "; errorMsg = " + passDeviceResponseBean.msg);
                if (callback != null) {
                    callback.callback(Constants.APPLY_DEVICE_ERROR, null, passDeviceResponseBean.code, responseResult.msg);
                }
            }
        } else {
            Logger.Error("申请设备接口失败,code = " + responseResult.code
                    + "; errorMsg = " + responseResult.msg);
            if (callback != null) {
                callback.callback(Constants.APPLY_DEVICE_ERROR, null, responseResult.code, responseResult.msg);
            }
        }
    }

    /**
     * Returns null only when msg itself is not JSON. A bad data or appConfig section is logged and
     * leaves that part null, so the caller still gets the top-level code and msg.
     */
    private PassDeviceResponseBean buildPassDeviceBean(String msg) {
        try {
            PassDeviceResponseBean resultBean = new PassDeviceResponseBean();
            final JSONObject jsonObject = new JSONObject(msg);

            // An absent code gives -1, which matches neither 0 nor 10003 in run and so ends as a
            // plain error.
            resultBean.code = JsonUtils.optInt(jsonObject, "code");
            resultBean.msg = JsonUtils.optString(jsonObject, "msg");
            resultBean.ts = JsonUtils.optLong(jsonObject, "ts");
            if (jsonObject.has("data")) {
                try {
                    PassDeviceResponseBean.PassData passData = new PassDeviceResponseBean.PassData();
                    Object serviceData = jsonObject.get("data");
                    // Re-parsing the string form of data accepts either a nested object or a
                    // string holding JSON text.
                    final JSONObject jsonData = new JSONObject(serviceData.toString());

                    passData.iaas = JsonUtils.optString(jsonData, "iaas");
                    passData.deviceid = JsonUtils.optString(jsonData, "deviceid");
                    passData.devicetype = JsonUtils.optString(jsonData, "devicetype");
                    passData.devicenum = JsonUtils.optString(jsonData, "devicenum");
                    passData.direction = JsonUtils.optInt(jsonData, "direction");
                    passData.ticket = JsonUtils.optString(jsonData, "ticket");
                    passData.mqtt = JsonUtils.optInt(jsonData, "mqtt");
                    // Kept as the raw parsed value, without conversion.
                    if (jsonData.has("resource")) {
                        passData.resource = jsonData.get("resource");
                    }

                    if (jsonData.has("appConfig")) {
                        try {
                            JSONObject appcfgObj = jsonData.getJSONObject("appConfig");
                            PassDeviceResponseBean.AppConfig appConfig = new PassDeviceResponseBean.AppConfig();
                            // appConfig is attached before its fields are read, so if a later read
                            // throws, the partly filled object stays on passData.
                            passData.appConfig = appConfig;
                            appConfig.quality = JsonUtils.optInt(appcfgObj, "quality");
                            appConfig.voiceStatus = JsonUtils.optInt(appcfgObj, "voiceStatus");
                            // The int results widen to long; an absent key gives -1.
                            appConfig.availableTimeOut = JsonUtils.optInt(appcfgObj, "trialDuration");
                            appConfig.foregroundTimeout = JsonUtils.optInt(appcfgObj, "touchTimeOut");
                            appConfig.backgroundTimeout = JsonUtils.optInt(appcfgObj, "gameTimeOut");

                            // A missing or non-array videoConfigs leaves the list null, while an
                            // empty array gives an empty list.
                            JSONArray jsonArray = appcfgObj.optJSONArray("videoConfigs");
                            if (jsonArray != null) {
                                ArrayList<PassDeviceResponseBean.VideoConfig> videConfList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getJSONObject throws on a non-object element; the appConfig
                                    // catch then drops the whole list, because videoConfigs is
                                    // only assigned after the loop.
                                    JSONObject jsonOb1 = jsonArray.getJSONObject(i);
                                    PassDeviceResponseBean.VideoConfig videoConfig = new PassDeviceResponseBean.VideoConfig();
                                    videoConfig.quality = jsonOb1.optInt("quality");
                                    videoConfig.width = jsonOb1.optInt("width");
                                    videoConfig.height = jsonOb1.optInt("height");
                                    videoConfig.codeRate = jsonOb1.optInt("codeRate");
                                    videoConfig.minFrameRate = jsonOb1.optInt("minFrameRate");
                                    videoConfig.maxFrameRate = jsonOb1.optInt("maxFrameRate");
                                    videoConfig.minDropFrame = jsonOb1.optInt("minDropFrame");
                                    videoConfig.maxDropFrame = jsonOb1.optInt("maxDropFrame");
                                    videConfList.add(videoConfig);
                                }

                                appConfig.videoConfigs = videConfList;
                            }
                        } catch (Exception e) {
                            Logger.Error(e.getMessage());
                        }
                    }
                    // Reached only if data parsed, so a failure in data leaves resultBean.data
                    // null.
                    resultBean.data = passData;
                } catch (Exception e) {
                    Logger.Error(e.getMessage());
                }
            }
            return resultBean;
        } catch (Exception e) {
            Logger.Error(e.getMessage());
            return null;
        }
    }

    private ResponseResult requestDevicePost(String jsonStr) {
        ResponseResult responseResult = new ResponseResult();
        // An empty or blank body returns before any connection is opened.
        if (jsonStr == null || "".equals(jsonStr.trim())) {
            Logger.Error("jsonStr is null or empty");
            responseResult.code = ResponseResult.CODE_ERROR_PARAMS;
            responseResult.msg = defaultErrorMsg;
            return responseResult;
        }
        String requestUrl = Urls.getConnectUrl();
        Logger.Info(requestUrl + "?" + jsonStr);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStreamReader in = null;
        BufferedReader responseInput = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 15 s bound connecting and each wait for the reply, so a stalled server ends in an error.
            conn.setConnectTimeout(1000 * 15);
            conn.setReadTimeout(1000 * 15);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            // Content-Length must be the byte count of the encoded body, which can exceed the
            // character count for non-ASCII text.
            byte[] data = jsonStr.getBytes();
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            out = conn.getOutputStream();
            out.write(data);
            out.flush();

            int code = conn.getResponseCode();

            Logger.Info("conn:" + code);

            // Only the first line of the body is read and kept as msg.
            if (code == HttpURLConnection.HTTP_OK) {
                in = new InputStreamReader(conn.getInputStream());
                responseInput = new BufferedReader(in);
                String str = responseInput.readLine();
                Logger.Info("result=" + str);
                if (str == null || "".equals(str.trim())) {
                    responseResult.code = ResponseResult.CODE_ERROR;
                    responseResult.msg = defaultErrorMsg;
                } else {
                    responseResult.code = ResponseResult.CODE_SUCCESS;
                    responseResult.msg = str;
                }
            } else if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                responseResult.code = ResponseResult.CODE_ERROR_TIMOUT;
                responseResult.msg = defaultErrorMsg;
            } else {
                responseResult.code = ResponseResult.CODE_ERROR;
                responseResult.msg = defaultErrorMsg;
            }
            return responseResult;
        } catch (Exception e) {
            responseResult.code = ResponseResult.CODE_ERROR;
            responseResult.msg = e.getMessage();
            return responseResult;
        } finally {
            // A failure while closing is printed and does not change the result already chosen.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (responseInput != null) {
                    responseInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request body: uuid receives the uid passed in, and ts receives the current epoch
     * milliseconds.
     */
    private String createPassParams(String corpKey, String pkgName, String uuid,
                                    String traceid, ExtraParams extraParams) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("corpKey", corpKey);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("clntType", "ANDR");
            jsonObject.put("protocol", "ws");
            jsonObject.put("uuid", uuid);
            jsonObject.put("ts", System.currentTimeMillis());
            jsonObject.put("traceid", traceid);
            // Uses the field set by the constructor rather than a parameter.
            jsonObject.put("supportLibs", libSupport);
            if (extraParams != null) {
                JSONObject jsonExtra = new JSONObject();
                // Only positive durations are sent, so -1 from ExtraParams.readApplyParams, or 0,
                // leaves the key out. For example, availableTimeOut 300 sends availablePlaytime
                // 300, while -1 sends nothing.
                if (extraParams.availableTimeOut > 0) {
                    jsonExtra.put("availablePlaytime", extraParams.availableTimeOut);
                }

                if (extraParams.foregroundTimeout > 0) {
                    jsonExtra.put("foregroundTimeOut", extraParams.foregroundTimeout);
                }

                if (extraParams.backgroundTimeout > 0) {
                    jsonExtra.put("backgroundTimeOut", extraParams.backgroundTimeout);
                }

                // extTransData goes out under the key transferInfo.
                if (extraParams.extTransData != null) {
                    jsonExtra.put("transferInfo", extraParams.extTransData);
                }

                if (extraParams.vmsMockInfo != null) {
                    jsonExtra.put("vmsMockInfo", extraParams.vmsMockInfo);
                }

                // extra is sent whenever extraParams is non-null, even as an empty object when no
                // field qualifies.
                jsonObject.put("extra", jsonExtra);
            }
            Log.e("dd", jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; requestDevicePost then reports CODE_ERROR_PARAMS.
        return "";
    }


}
