/*
 * Wraps a request body in a JSON envelope of createTime, the current epoch milliseconds, and msg,
 * the Signer output over the app secret, that time and the body.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import org.json.JSONObject;

import lombok.SneakyThrows;

import elvetia.gamebox.Signer;

public class RequestHelper {
    @SneakyThrows
    public static String encryptPostBody(String postBody) {
        long ts = System.currentTimeMillis();
        String msg = Signer.sign(ServerUrl.HTTP_API_APPSECRET, ts,postBody);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("createTime", ts);
        jsonObject.put("msg", msg);

        return jsonObject.toString();
    }
}
