/*
 * Adds the status upload code 0x03 to the codes inherited from DeviceCMD.
 */
package com.zalnelin.ismartandroid2.networkingProtocol;

public class DeviceEnvironmentCMD extends DeviceCMD {
    /**
     * 上传状态信息
     */
    public static final byte UPLOAD_STATUS_DATA = 0x03;
}
