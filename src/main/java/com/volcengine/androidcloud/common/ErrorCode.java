/*
 * Each Pair couples a numeric code with a short English message. The code's leading digit groups
 * it: 1xxxx for SDK and network setup, 2xxxx for the stream and its message channel, 3xxxx for
 * starting a session and service answers, and 4xxxx for the pod ending the session.
 */
package com.volcengine.androidcloud.common;

import com.volcengine.androidcloud.common.utils.collection.Pair;

/**
 * SDK error codes, each a pair of code and message. Pod exit codes follow the pod's exit reasons;
 * 40004 is the idle timeout that hosts treat as a no-operation timeout.
 */
public final class ErrorCode {
    /**
     * The message ends in a colon and a space, so detail joined after it reads as part of this
     * message.
     */
    public static final Pair<Integer, String> ERROR_GENERAL = new Pair<>(10000, "general error: ");
    public static final Pair<Integer, String> ERROR_NET_WORK_ERROR = new Pair<>(10001, "network error");
    public static final Pair<Integer, String> ERROR_SDK_INIT_FAILED = new Pair<>(10002, "rtc engine create failed");
    /**
     * Within each group the round number is the general code, and the codes after it are specific
     * cases, as with 20000 and 20001 to 20003.
     */
    public static final Pair<Integer, String> ERROR_STREAM_GENERAL = new Pair<>(20000, "stream error");
    public static final Pair<Integer, String> ERROR_NOT_READY = new Pair<>(20001, "message channel not ready");
    public static final Pair<Integer, String> ERROR_MESSAGE_FAILED_TO_PARSE_GAME_MSG = new Pair<>(20002, "failed to parse channel message");
    public static final Pair<Integer, String> ERROR_GAME_POD_STREAM_CLARITY_SWITCH = new Pair<>(20003, "stream profile switch failed");

    /**
     * The 3xxxx codes run 30001 to 30004, then 30010 to 30017; any other number in that range has
     * no constant here.
     */
    public static final Pair<Integer, String> ERROR_START_PRODUCT_NOT_EXIST = new Pair<>(30001, "product does not exist");
    public static final Pair<Integer, String> ERROR_START_APPLICATION_NOT_EXIST = new Pair<>(30002, "application does not exist");
    public static final Pair<Integer, String> ERROR_START_CONFIGURATION_CODE_NOT_EXIST = new Pair<>(30003, "configuration code does not exist");
    public static final Pair<Integer, String> ERROR_START_POD_NOT_EXIST = new Pair<>(30004, "pod does not exist");
    public static final Pair<Integer, String> ERROR_NO_ERROR_START_GENERAL = new Pair<>(30010, "start failed");
    public static final Pair<Integer, String> ERROR_NO_VALID_ACCOUNT_FOUND = new Pair<>(30011, "no valid account");
    public static final Pair<Integer, String> ERROR_SERVICE_REQUEST_TOO_OFTEN = new Pair<>(30012, "requests too often");
    public static final Pair<Integer, String> ERROR_SERVICE_TOKEN_INVALID = new Pair<>(30013, "token invalid");
    public static final Pair<Integer, String> ERROR_SERVICE_TOKEN_EXPIRED = new Pair<>(30014, "token expired");
    public static final Pair<Integer, String> ERROR_SERVICE_CONFIGURATION_CODE_NOT_READY = new Pair<>(30015, "configuration code not ready");
    public static final Pair<Integer, String> ERROR_SERVICE_CODE_NOT_READY = new Pair<>(30016, "service code not ready");
    public static final Pair<Integer, String> ERROR_SERVICE_NOT_READY = new Pair<>(30017, "service not ready");

    /**
     * The pod codes skip 40003 and 40005.
     */
    public static final Pair<Integer, String> ERROR_POD_EXIT_CRASH = new Pair<>(40000, "program in the pod crashed");
    public static final Pair<Integer, String> ERROR_POD_EXIT_OFFLINE = new Pair<>(40001, "pod went offline");
    public static final Pair<Integer, String> ERROR_POD_EXIT_TIMEOUT = new Pair<>(40002, "pod destroyed on timeout");
    public static final Pair<Integer, String> ERROR_POD_STOPPED_IDLE = new Pair<>(40004, "pod stopped after idle timeout");
    public static final Pair<Integer, String> ERROR_POD_STOPPED_RESET = new Pair<>(40006, "pod was reset");
    public static final Pair<Integer, String> ERROR_POD_STOPPED_STOP = new Pair<>(40007, "pod was stopped");

    /**
     * Private, so the fields are only used statically.
     */
    private ErrorCode() {
    }
}
