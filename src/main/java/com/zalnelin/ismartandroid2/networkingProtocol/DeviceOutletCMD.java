/*
 * Outlet command codes added to the inherited DeviceCMD ones. UPLOAD_STATUS_DATA is (byte)0xfc,
 * stored as -4, the same value as the inherited REMOTE_DEVICES_UPLOAD, while ON_ALL and OFF_ALL
 * sit at 0x09 and 0x0a.
 */
package com.zalnelin.ismartandroid2.networkingProtocol;

public class DeviceOutletCMD extends DeviceCMD {
    /**
     * 插座开
     */
    public static final byte ON = 0x01;
    /**
     * 插座关
     */
    public static final byte OFF = 0x02;
    /**
     * 设置定时器
     */
    public static final byte SET_TIMER = 0x03;
    /**
     * 取消定时器
     */
    public static final byte CANCLE = 0x04;
    /**
     * 无定时器
     */
    public static final byte NONE = 0x03;
    /**
     * 全开
     */
    public static final byte ON_ALL = 0x09;
    /**
     * 全关
     */
    public static final byte OFF_ALL = 0x0a;

    /**
     * 反转
     */
    public static final byte REVERSE = 0x10;
    /**
     * 上传插座状态数据
     */
    public static final byte UPLOAD_STATUS_DATA = (byte) 0xfc;
}
