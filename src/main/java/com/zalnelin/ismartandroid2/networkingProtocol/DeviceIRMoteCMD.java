/*
 * Infrared-controller command codes added to the inherited DeviceCMD ones, with the same values as
 * DeviceSmartBoxCMD. Codes 1 to 4 enter learning, return learned data, leave learning and send a
 * code. The M315 and M433 codes keep low digit 2 for learned data coming back and 4 for sending.
 */
package com.zalnelin.ismartandroid2.networkingProtocol;

public class DeviceIRMoteCMD extends DeviceCMD {
    /**
     * 红外进入学习模式
     */
    public static final byte IRLEARNING_MODE = 1 ;
    /**
     * 返回学习537数据
     */
    public static final byte IRLEARNED_DATA_BACK = 2;
    /**
     * 红外退出学习模式
     */
    public static final byte IRLEARNING_MODE_EXIT = 3;
    /**
     * 红外发送码值
     */
    public static final byte SEND_IR_DATA = 4;

    /**
     * 返回学习长度15的数据
     */
    public static final byte M315LEARNED_DATA_BACK = 0x12;

    /**
     * 返回学习长度15的数据
     */
    public static final byte M433LEARNED_DATA_BACK = 0x22;

    /**
     * 发送指令长度为15的数据
     */
    public static final byte SEND_M315_DATA = 0x14;


    /**
     * 发送指令长度为15的数据
     */
    public static final byte SEND_M433_DATA = 0x24;
}
