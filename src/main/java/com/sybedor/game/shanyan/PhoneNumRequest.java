/*
 * Exchanges a one-key-login token for a phone number through an HTTP POST on a background thread.
 * execute takes the corp key and then the token. request sends them as a form body and parses the
 * JSON reply into a map. onPostExecute hands that map to the optional callback. The map is never
 * null: it holds the entries of the reply's "d" object on success, otherwise one "error" entry.
 */
package com.sybedor.game.shanyan;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PhoneNumRequest extends AsyncTask<String, Void, Map<String,Object>> {

    private static final String TAG = "AccountTask";

    public interface ICallback {
        void onResult(Map<String,Object> result);
    }

    private ICallback mCallback;

    public PhoneNumRequest setCallback(ICallback callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    protected Map<String,Object> doInBackground(String... p) {
        // Callers must pass at least two parameters in the order corpKey, token. Fewer throws
        // ArrayIndexOutOfBoundsException.
        return request(p[0],p[1]);
    }

    @Override
    protected void onPostExecute(Map<String,Object> result) {
        // The callback is optional. setCallback returns this so it can be chained before execute.
        if (this.mCallback != null) {
            this.mCallback.onResult(result);
        }
    }

    private Map<String,Object> request(String corpKey,String token) {
        String url = "https://api.example/h5demo/Toc/shanyan_android.php";
        String pkg = "com.jlsmkpybws37kp2.ggws";
        Map<String,Object> map = new HashMap<>();
        try {
           URL u = new URL(url);
           HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoInput(true);

           String req = "token=" + token + "&corpkey=" + corpKey + "&package=" + pkg;
           // Only the URL is logged, not the body carrying the token.
           Log.i(TAG,"req: " + u);
           OutputStream os = con.getOutputStream();
           os.write(req.getBytes());
           os.flush();
           StringBuffer sb = new StringBuffer();
           // Only HTTP 200 reads the normal body. Other statuses read the error stream below.
           int code = con.getResponseCode();
           if(code == 200) {
               InputStream is = con.getInputStream();
               BufferedReader reader = new BufferedReader(new InputStreamReader(is));
               String line;
               while((line = reader.readLine()) != null) {
                   sb.append(line);
               }
               String json = sb.toString();
               Log.i(TAG,"resp:" + json);
               JSONObject res = new JSONObject(json);
               // "c" holds the application status. When it is 200, every entry of "d" is copied,
               // so {"c":200,"d":{"phone":"p"}} yields a map with phone=p. Any other status stores
               // the "m" text under "error". A missing "c" makes getInt throw, which the outer
               // catch turns into an error entry.
               int error = res.getInt("c");
               if(error == 200) {
                   JSONObject datas = res.getJSONObject("d");
                   if (datas != null) {
                       Iterator<String> keys = datas.keys();
                       while (keys.hasNext()) {
                           String k = keys.next();
                           map.put(k, datas.get(k));
                       }
                   }
               }else{
                   String m = res.getString("m");
                   Log.e(TAG,"resp msg:" + m);
                   map.put("error",m);
               }
           }else{
               // The error body is read into the still-empty buffer. If the stream is null or the
               // read fails, m stays null and the "error" entry is null.
               String m = null;
               try {
                   InputStream is = con.getErrorStream();
                   BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                   String line;
                   while ((line = reader.readLine()) != null) {
                       sb.append(line);
                   }
                   m = sb.toString();
               }catch (Exception e) {}

               Log.e(TAG,"resp code:" + code + ", msg:" +m);
               map.put("error",m);
           }
        }catch (Exception e) {
            Log.e(TAG,"request exception: " + e.getMessage());
           map.put("error",e.getMessage());
        }
        return map;
    }
}
