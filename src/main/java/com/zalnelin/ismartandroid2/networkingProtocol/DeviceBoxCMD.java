package com.zalnelin.ismartandroid2.networkingProtocol;

/**
 * 智能网关的命令
 */

public class DeviceBoxCMD extends DeviceCMD {
}
