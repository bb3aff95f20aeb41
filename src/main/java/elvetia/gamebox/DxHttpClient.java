/*
 * Sends HTTP POST and GET requests over connections obtained from NetworkUtil and returns the
 * response body as a string. Both entry points build the connection in openConnection from a
 * shared RequestOptions object, optionally copy selected response headers back into it, and decode
 * the body in readResponse. RequestOptions carries results as well as settings: postData may add a
 * Content-Encoding request header and stores the status code, and copied headers land in
 * responseHeaders. Non-IOException failures are wrapped in IOException, and each connection is
 * disconnected when the call ends.
 */
package elvetia.gamebox;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class DxHttpClient {

	private DxHttpClient() {
	}

	public static DxHttpClient create() {
		return new DxHttpClient();
	}
	
	/**
	 * The gzip header must be added before openConnection, which applies requestHeaders; it is
	 * written into the caller's options, so it stays there for later calls reusing the same
	 * object.
	 */
	public String postData(Context context, String url, byte[] data, HttpClient.RequestOptions options) throws IOException {
		if (options.gzip) {
			if (options.requestHeaders == null) {
				options.requestHeaders = new HashMap<>();
			}
			options.requestHeaders.put("Content-Encoding", "gzip");
		}
		
		HttpURLConnection httpConn = openConnection(context, url, true, options);
		DataOutputStream dos = null;

		try {
			dos = new DataOutputStream(httpConn.getOutputStream());
			if (options.gzip) {
				dos.write(GzipUtil.compress(data));
			} else {
				dos.write(data);
			}
			dos.flush();
			
			if (options.responseHeaderNames != null && options.responseHeaders != null) {
				copyHeaders(httpConn, options.responseHeaderNames, options.responseHeaders);
			}
			// Any status code is accepted here and left to the caller in options.responseCode;
			// whether a non-success body can be read depends on fallbackToErrorStream.
			options.responseCode = httpConn.getResponseCode();
			
			return readResponse(httpConn, options.fallbackToErrorStream);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			IoUtil.close(dos);
			httpConn.disconnect();
		}
	}

	public String get(Context context, String url, HttpClient.RequestOptions options) throws IOException {
		HttpURLConnection httpConn = openConnection(context, url, false, options);

		try {
			httpConn.connect();
			if (options.responseHeaderNames != null && options.responseHeaders != null) {
				copyHeaders(httpConn, options.responseHeaderNames, options.responseHeaders);
			}
			int responseCode = httpConn.getResponseCode();
			// Only exactly 200 passes, so other 2xx codes such as 204 also raise
			// HttpStatusException.
			if (responseCode != 200) {
				throw new HttpClient.HttpStatusException(responseCode);
			}
			return readResponse(httpConn, false);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			httpConn.disconnect();
		}
	}
	
	private HttpURLConnection openConnection(Context context, String url, boolean post, HttpClient.RequestOptions options) throws IOException {
		HttpURLConnection httpConn = NetworkUtil.open(context, url);

		httpConn.setConnectTimeout(options.connectTimeout);
		httpConn.setReadTimeout(options.readTimeout);
		httpConn.setDoInput(true);
		httpConn.setUseCaches(false);
		// Advertises exactly the two encodings that readResponse knows how to unwrap.
		httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		httpConn.setRequestProperty("Charset", options.charset);

		HashMap<String, String> requestHeaders = options.requestHeaders;
		if (requestHeaders != null) {
			// Caller headers are added after the defaults with addRequestProperty, which appends
			// values rather than replacing them.
			setRequestHeaders(httpConn, requestHeaders);
		}
		
		if (post) {
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
		} else {
			httpConn.setRequestMethod("GET");
		}
		
		SSLContext sslContext = options.sslContext;
		// The custom socket factory applies only to HTTPS connections; sslContext is ignored for
		// plain HTTP.
		if (sslContext != null && httpConn instanceof HttpsURLConnection) {
			((HttpsURLConnection) httpConn).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		
		return httpConn;
	}
	
	private void setRequestHeaders(HttpURLConnection httpConn, HashMap<String, String> requestHeaders) {
		for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
			httpConn.addRequestProperty(header.getKey(), header.getValue());
		}
	}
	
	private void copyHeaders(HttpURLConnection httpConn, List<String> headerNames, HashMap<String, List<String>> responseHeaders) {
		// Cleared first so headers from an earlier request do not linger; names with no values are
		// left out rather than mapped to an empty list.
		responseHeaders.clear();
		Map<String, List<String>> headerFields = httpConn.getHeaderFields();
		if (headerFields == null)
			return;
		for (String headerName : headerNames) {
			// Null names are skipped only below API level 11; on newer levels they are looked up
			// like any other name.
			if(Build.VERSION.SDK_INT < 11 && headerName == null)
				continue;
			List<String> headerValues = headerFields.get(headerName);
			// Without an ETag header, fall back to the server's Custom-ETag header
			if("ETag".equals(headerName) && (headerValues == null || headerValues.isEmpty())){
				headerValues = headerFields.get("Custom-ETag");
				Log.d("DxHttpClient", "null ETag, then get Custom-ETag");
			}
			// A Custom-ETag value found by the fallback is still stored under the requested key
			// "ETag".
			if (headerValues != null && !headerValues.isEmpty()) {
				responseHeaders.put(headerName, headerValues);
			}
		}
	}
	
	private String readResponse(HttpURLConnection httpConn, boolean fallbackToErrorStream) throws IOException {
		String encoding = httpConn.getContentEncoding();
		Log.d("DxHttpClient", new StringBuilder("response code: ")
				.append(httpConn.getResponseCode())
				.append(", encoding: ")
				.append(encoding) 
				.append(", method: ")
				.append(httpConn.getRequestMethod())
				.toString());
		
		InputStream in = null;
		try {
			// When getInputStream throws, the error stream is read instead; it may be null, which
			// the check below turns into an IOException, as does a swallowed
			// IllegalStateException.
			if (fallbackToErrorStream) {
				try {
					in = httpConn.getInputStream();
				} catch (IOException e) {
					Log.w("DxHttpClient", "failed to get input stream, to try error stream", e);
					in = httpConn.getErrorStream();
				}
			} else {
				in = httpConn.getInputStream();
			}
		} catch (IllegalStateException e) {}
		if (in == null) {
			throw new IOException("HttpURLConnection.getInputStream() returned null");
		}
		
		// gzip is tested first, so a header mentioning both encodings is treated as gzip.
		if (encoding != null && encoding.contains("gzip")) {
			in = new GZIPInputStream(in);
		} else if (encoding != null && encoding.contains("deflate")) {
			in = new InflaterInputStream(in);
		}
		try {
			byte[] bytes = StreamUtil.readBytes(in);
			Log.v("DxHttpClient", "httpConngetResponseCode--->" + httpConn.getResponseCode());
			// Decoded with the platform default charset; options.charset is only sent as a request
			// header.
			return new String(bytes);
		} finally {
			IoUtil.close(in);
		}
	}

}
