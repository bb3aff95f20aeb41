package com.yd.elvetia.gameboxlib;

/**
 * 用户规格
 */
public enum MemberLevel {
    /**
     * 普通用户(默认值)
     */
    NORMAL,

    /**
     * vip用户
     */
    VIP,

    /**
     * 扩展vip
     */
    SUPER_VIP
}
