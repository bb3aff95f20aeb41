/*
 * Control runs from the clock and body hash into the headers, through a sorted query and two
 * signed headers into the canonical request, then into the string to sign that the derived key
 * signs. The header map is changed in place, so it must be writable; nothing is cached, so every
 * call reads the clock again.
 */
package com.volcengine.androidcloud.common.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.net.Uri;

/**
 * OpenAPI request signer: HMAC-SHA256 over the canonical POST request, keyed by a chain derived
 * from the secret key, date, region and service. signPhoneRequest signs phone requests,
 * signGameRequest game requests. Both add X-Date, X-Content-Sha256, X-Security-Token (when a token
 * is given) and Authorization to the given header map and return it.
 */
public final class RequestSigner {
    private static final String REGION = "cn-north-1";

    public static Map<String, String> signPhoneRequest(String ak, String sk, String token, Map<String, String> query,
                                                       Map<String, String> headers, String body) {
        return sign("phone", ak, sk, token, query, headers, body);
    }

    public static Map<String, String> signGameRequest(String ak, String sk, String token, Map<String, String> query,
                                                      Map<String, String> headers, String body) {
        return sign("game", ak, sk, token, query, headers, body);
    }

    private static Map<String, String> sign(String service, String ak, String sk, String token,
                                            Map<String, String> query, Map<String, String> headers, String body) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; UTC makes the time
        // match the literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String xDate = format.format(new Date());
        // Characters 0 to 7 are the yyyyMMdd part, used by the scope and by the first HMAC step.
        String date = xDate.substring(0, 8);
        // body must be non-null; this one hash fills the header, a canonical header line and the
        // final line.
        String bodyHash = hex(sha256(body.getBytes(StandardCharsets.UTF_8)));
        headers.put("X-Date", xDate);
        headers.put("X-Content-Sha256", bodyHash);
        // A null or empty token adds no header, and the token is never among the signed headers.
        if (token != null && !token.isEmpty()) {
            headers.put("X-Security-Token", token);
        }

        StringBuilder canonicalQuery = new StringBuilder();
        // TreeMap sorts keys: {b=2, a=1} becomes a=1&b=2, each part Uri-encoded; an empty query
        // gives an empty line.
        for (Map.Entry<String, String> entry : new TreeMap<>(query).entrySet()) {
            if (canonicalQuery.length() > 0) {
                canonicalQuery.append('&');
            }
            canonicalQuery.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        String signedHeaders = "x-content-sha256;x-date";
        // Order: method, path, query, one name:value line per signed header, a blank line, the
        // signed list, then the body hash.
        String canonicalRequest = "POST\n/\n" + canonicalQuery + "\nx-content-sha256:" + bodyHash
                + "\nx-date:" + xDate + "\n\n" + signedHeaders + "\n" + bodyHash;
        String scope = date + "/" + REGION + "/" + service + "/request";
        String stringToSign = "HMAC-SHA256\n" + xDate + "\n" + scope + "\n"
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

        // Each HMAC output keys the next; changing the order of date, region, service and request
        // changes every signature.
        byte[] key = hmac(sk.getBytes(StandardCharsets.UTF_8), date);
        key = hmac(key, REGION);
        key = hmac(key, service);
        key = hmac(key, "request");
        headers.put("Authorization", "HMAC-SHA256 Credential=" + ak + "/" + scope + ", SignedHeaders="
                + signedHeaders + ", Signature=" + hex(hmac(key, stringToSign)));
        return headers;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // For a byte, %02x prints the unsigned value padded to two digits: 10 gives 0a, -1
            // gives ff.
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }

    private RequestSigner() {
    }
}
