/*
 * Device built on DeviceBase that differs only in its constructor: it passes the application, sn
 * and model to the base, keeps the context and sets the inherited deviceType to 64.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;

/**
 * 窗帘设备类
 *
 */
public class CurtainDevice extends DeviceBase {

	private Context mContext;

	public CurtainDevice(iSmartApplication app, byte sn, DeviceModel device,Context context) {
		super(app, sn,device);
		mContext = context;
		// 窗帘设备类型
		deviceType = 64;
	}

}
