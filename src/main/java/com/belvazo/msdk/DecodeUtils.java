package com.belvazo.msdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecodeUtils {
    /**
     * Matches a backslash, a u and exactly four hex digits.
     */
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * The 32-character lowercase hex MD5 of the UTF-8 text, or "" if MD5 is not available.
     */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The %032x pads with leading zeros; BigInteger drops them, so a digest starting with
            // 0x00 would otherwise give fewer than 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A caller cannot tell this empty result from a real digest by type, only by its
            // length.
            return "";
        }
    }

    /**
     * The text with each \\uXXXX escape turned into its character, for reading a response in the log.
     */
    public static String encodingtoStr(String text) {
        Matcher matcher = UNICODE.matcher(text);
        // Android's Matcher.appendReplacement takes a StringBuffer.
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        return matcher.appendTail(out).toString();
    }
}
