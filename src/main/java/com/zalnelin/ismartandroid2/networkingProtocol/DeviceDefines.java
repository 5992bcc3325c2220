package com.zalnelin.ismartandroid2.networkingProtocol;

/**
 * 设备类型
 */
public class DeviceDefines {
    /**
     * 智能网关
     */
    public static final byte DEVICE_BOX = 0x00;

    /**
     * 智能网关中心
     */
    public static final byte DEVICE_BOX_CENTER = 0x01;

    /**
     * RGB调光灯
     */
    public static final byte DEVICE_RGBLIGHT = 0x10;

    /**
     * 红外控制器
     */
    public static final byte DEVICE_IRMOTE = 0x20;

    /**
     * 单开关
     */
    public static final byte DEVICE_SWITCH_ONE = 0x1d;
    /**
     * 两开关
     */
    public static final byte DEVICE_SWITCH_TWO = 0x1e;
    /**
     * 三开关
     */
    public static final byte DEVICE_SWITCH_THREE = 0x1f;
    /**
     * 四开关
     */
    public static final byte DEVICE_SWITCH_FOUR = 0x1c;

    /**
     * 环境传感器
     */
    public static final byte DEVICE_ENVIRONMENT = 0x30;

    /**
     * 人体红外警报器
     */
    public static final byte DEVICE_PIR_SENSOR = 0x33;
    /**
     * 无线开关
     */
    public static final byte Device_RFWallSwitch1 = 0x60;

    /**
     * 免费版插座版本类型
     */
    public static final byte DEVICE_POWER_CONTROL = 0x41;

    /**
     * 付费版插座版本类型
     */
    public static final byte DEVICE_POWER_CONTROL_VER2 = 0x40;

    /**
     * 插座
     */
    public static final byte  DEVICE_OUTLET_VER1 = 0x41;

    /**
     * 灯座
     */
    public static final byte DEVICE_LAMPHOLDER = 0x41;

    /**
     * 窗帘机电设备
     */
    public static final byte DEVICES_CURTAIN_ELEC = 0x42;
    /**
     * 安防设备--二合一
     */
    public static final byte DEVICES_SECURITY = 0x31;
    /**
     * 语音控制
     */
    public static final byte DEVICE_VOICE_CONTROL_CENTER = 0x50;
}
