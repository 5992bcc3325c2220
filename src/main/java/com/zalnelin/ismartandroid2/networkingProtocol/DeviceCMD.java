/*
 * Holds the one-byte command codes of the device protocol, and several device command classes
 * extend it, so these codes can also be read through their names. Codes above 0x7f are cast to
 * byte and stored as negative numbers: (byte)0xff is -1, so comparing a received byte with the int
 * 0xff fails unless the byte is masked with 0xff first. Some names share a value, such as
 * MATCH_DEVICE and POWER_CONTROL_ON at 0x01.
 */
package com.zalnelin.ismartandroid2.networkingProtocol;

/**
 * 通信指令集合
 */
public class DeviceCMD {
    /**
     * 配对命令
     */
    public static final  byte MATCH_DEVICE = 0x01;
    /**
     * 读取设备状态
     */
    public static final byte GET_STATUS = (byte)0xff;
    /**
     * 开机时间
     */
    public static final byte SYS_TIME = (byte)0xfb;
    /**
     * 读取设备状态反馈
     */
    public static final byte GET_STATUS_BACK = (byte)0xfe;
    /**
     * 读取设备状态失败
     */
    public static final byte GET_STATUS_FAIL = 0x00;

    /**
     * 远程设备上传
     */
    public static final byte REMOTE_DEVICES_UPLOAD = (byte)0xfc;

    /**
     * 接力开启
     */
    public static final byte POWER_CONTROL_ON = 0x01;
    /**
     * 接力关闭
     */
    public static final byte POWER_CONTROL_OFF = 0x02;
    /**
     * 接力定时
     */
    public static final byte POWER_CONTROL_TIMMING = 0x03;
    /**
     * 读取设备继电器定时状态及功耗
     */
    public static final byte POWER_CONTROL_QUERY_TIMMING = 0x04;

    /**
     * 设置设备监控参数
     */
    public static final byte POWER_CONTROL_SET_SUPERVISE = 0x05;

    /**
     * 开关开机将继电器复位
     */
    public static final byte POWER_CONTROL_CLEARN = 0x07;
    /**
     * 读取设备监控参数
     */
    public static final byte POWER_CONTROL_QUERY_SUPERVISE = 0x06;
    /**
     * 请求网关升级
     */
    public static final byte POWER_CONTROL_TAKE_BACK = 0x10;




    /**
     * 精简版设备-读取设备状态
     */
    public static final byte GET_INDEX_STATUS = 0x08;
    /**
     * 精简版设备-读取设备状态反馈
     */
    public static final byte GET_INDEX_STATUS_BACK = 0x09;


    /**
     * (byte)0xfd is stored as -3, like the other codes above 0x7f.
     */
    public static final byte GET_TRANSMIT_STATUS = (byte)0xfd;
}
