/*
 * A plain public-field holder for one device entry, with no behavior.
 */
package com.yd.elvetia.gameboxlib;

/**
 * 设备列表中的一台设备
 */
public class DeviceStateInfo {
    public int padStatus;
    public int id;
    public String padCode;
    public String idcAddress;
}
