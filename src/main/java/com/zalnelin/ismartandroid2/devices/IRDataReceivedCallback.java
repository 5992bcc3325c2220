/*
 * Declares a no-argument callback that implementers run once reply data has been received.
 */
package com.zalnelin.ismartandroid2.devices;

/**
 * 用于接口回复的数据接收回调
 */
public interface IRDataReceivedCallback {
    public void callbackCall();
}
