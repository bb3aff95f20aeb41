package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.q;

import org.json.JSONObject;

/**
 * Stand-in for the RTC engine's event handler: the engine calls these on any thread; each does
 * nothing until overridden. Member names follow the calls the SDK overrides.
 */
public abstract class IRTCEngineEventHandler {

    /** Room statistics (RtcStats). */
    public static class j {
        public int a;
        public long b;
        public long c;
        public int d;
        public int f;
        public int g;
        public int h;
        public int i;
        public int j;
        public double k;
        public double l;
    }

    /** Remote video statistics. */
    public static class p {
        public int a;
        public int b;
        public float c;
        public int d;
        public int e;
        public int f;
        public int g;
        public int h;
        public int i;
        public int k;
        public int l;
        public int m;
    }

    /** Remote audio statistics. */
    public static class o {
        public float a;
        public int b;
        public int c;
        public int d;
        public int e;
        public int g;
        public int h;
    }

    /** Remote stream statistics: the user, its audio and video figures, and whether it is a screen. */
    public static class n {
        public String a;
        public o b = new o();
        public p c = new p();
        public boolean d;
    }

    /** Why a stream was removed. */
    public enum s {
        STREAM_REMOVE_REASON_UNPUBLISH,
        STREAM_REMOVE_REASON_PUBLISH_FAILED
    }

    /** Message send result. */
    public void c(long msgId, int error) {
    }

    /** Stream unsubscribed. */
    public void d(String uid, boolean reconnect) {
    }

    /** Network type changed. */
    public void e(int type) {
    }

    /** Warning. */
    public void g(int warn) {
    }

    /** Log report. */
    public void a(String logType, JSONObject extra) {
    }

    /** Left the room. */
    public void a(j stats) {
    }

    /** A remote user joined. */
    public void a(UserInfo user, int elapsed) {
    }

    /** Error. */
    public void b(int error) {
    }

    /** First remote video frame decoded. */
    public void a(RemoteStreamKey key, VideoFrameInfo info) {
    }

    /** First remote audio frame. */
    public void a(RemoteStreamKey key) {
    }

    /** A stream was published. */
    public void a(RTCStream stream) {
    }

    /** Subscription result. */
    public void a(q state, String uid, SubscribeConfig config) {
    }

    /** A stream was removed. */
    public void a(RTCStream stream, s reason) {
    }

    /** Connection state changed. */
    public void a(int state, int reason) {
    }

    /** Room statistics. */
    public void b(j stats) {
    }

    /** Remote stream statistics. */
    public void a(n stats) {
    }

    /** Result of joining a room. */
    public void a(String roomId, String uid, int errorCode, int joinType, int elapsed) {
    }

    /** A remote user left. */
    public void c(String uid, int reason) {
    }

    /** A user message came in. */
    public void b(String uid, String message) {
    }

    /** Subscribed to a user. */
    public void c(String uid, boolean reconnect) {
    }
}
