package com.zalnelin.ismartandroid2.networkingProtocol;

/**
 * 智能网关命令
 */
public class DeviceSmartBoxCMD extends DeviceCMD {

    /**
     * 855学习
     */
    public static final byte LEARNING_MODE = 0x01;
    /**
     * 855学习回应
     */
    public static final byte IRLEARNED_DATA_BACK = 0x02;
    /**
     * 855退出学习
     */
    public static final byte LEARNING_MODE_EXIT = 0x03;
    /***
     * 855发送指令
     */
    public static final byte SEND_IR_DATA = 0x04;
    /**
     * 315固定长度
     */
    public static final byte M315LEARNED_DATA_BACK = 0x12;
    /**
     * 433固定长度
     */
    public static final byte M433LEARNED_DATA_BACK = 0x22;
    /**
     * 315发送指令
     */
    public static final byte SEND_M315_DATA = 0x14;
    /**
     * 433发送指令
     */
    public static final byte SEND_M433_DATA = 0x24;
}
