/*
 * Collects two addresses on one new thread: the first non-loopback IPv4 address of the device's
 * network interfaces, and the public address read from a web service's JSON "ip" field. Both go to
 * the callback together after both lookups finish. Each lookup logs and yields null on any failure
 * instead of throwing.
 */
package com.sybedor.game.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The device's addresses for the mock device info: its own IPv4 address and the public address that
 * the game server sees.
 */
public class IpUtils {
    private static final String OUT_NET_IP_URL = "https://api.cloudgame.example/ip";

    public interface Callback {
        /** Either address is null when it can't be had. Called on a background thread. */
        void onIp(String localIp, String outNetIp);
    }

    public static void loadOutNetIp(Callback callback) {
        // A new thread per call; the callback waits for the local lookup and then for the HTTP
        // lookup, which can take up to about 10 seconds.
        new Thread(() -> callback.onIp(getLocalIp(), getOutNetIp()), "IpUtils").start();
    }

    private static String getLocalIp() {
        try {
            // getNetworkInterfaces can return null, and Collections.list then throws, which the
            // catch turns into null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The first match in enumeration order wins, so with both Wi-Fi and mobile
                    // data up, either may be returned.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IpUtils", "local ip: " + e);
        }
        return null;
    }

    private static String getOutNetIp() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(OUT_NET_IP_URL).openConnection();
            // 5 seconds to connect and 5 to read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line is parsed; an empty body gives null to JSONObject, which
                // throws and yields null, and a missing "ip" key also gives null.
                return new JSONObject(in.readLine()).optString("ip", null);
            }
        } catch (Exception e) {
            Log.e("IpUtils", "out net ip: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
