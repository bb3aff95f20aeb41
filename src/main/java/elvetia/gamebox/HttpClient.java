/*
 * Holds the options and the error type passed to DxHttpClient. Timeouts default to 15000 ms each
 * and the charset defaults to UTF-8.
 */
package elvetia.gamebox;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * DxHttpClient的请求选项与状态码异常
 */
public class HttpClient {

    public static class RequestOptions {
        public boolean gzip;
        public HashMap<String, String> requestHeaders;
        public List<String> responseHeaderNames;
        public HashMap<String, List<String>> responseHeaders;
        public int responseCode;
        public boolean fallbackToErrorStream;
        public int connectTimeout = 15000;
        public int readTimeout = 15000;
        public String charset = "UTF-8";
        public SSLContext sslContext;
    }

    /**
     * Extends IOException, so a handler catching IOException also catches a bad status. The
     * message holds only the code, for example "HTTP status 404".
     */
    public static class HttpStatusException extends IOException {
        public HttpStatusException(int code) {
            super("HTTP status " + code);
        }
    }
}
