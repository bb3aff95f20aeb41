package com.renranex.netqueue.httpstacks;

/**
 * The stack HttpStackFactory picks below API 9, where Apache HttpClient was the platform's client. The
 * app needs API 21, and HttpClient is gone from Android, so it runs over HttpURLConnection too.
 */
public class HttpClientStack extends HttpUrlConnStack {
}
