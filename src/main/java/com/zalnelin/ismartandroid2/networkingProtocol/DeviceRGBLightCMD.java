/*
 * RGB light codes on top of DeviceCMD's: ON, OFF, SETCOLOR and FREEDOM_MODE take 1 to 4, and a
 * FAIL reply is 0x00.
 */
package com.zalnelin.ismartandroid2.networkingProtocol;

public class DeviceRGBLightCMD extends DeviceCMD {
    /**
     * 无需回包
     */

    public static final  byte ON = 0x01;

    public static final  byte OFF= 0x02;

    public static final  byte SETCOLOR= 0x03;

    public static final  byte FREEDOM_MODE = 0x04;

    /**
     * 回包状态
     */
    public static final  byte FAIL = 0x00;


}
