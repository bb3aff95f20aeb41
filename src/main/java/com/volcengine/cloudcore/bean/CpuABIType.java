/*
 * Enumerates four CPU ABI names plus the ABI_TYPE_NOT_LIMIT constant.
 */
package com.volcengine.cloudcore.bean;

public enum CpuABIType {
    ABI_arm64_v8a,
    ABI_x86,
    ABI_x86_64,
    ABI_armeabi_v7a,
    ABI_TYPE_NOT_LIMIT,
}
