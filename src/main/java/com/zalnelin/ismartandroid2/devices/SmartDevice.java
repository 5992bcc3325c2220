/*
 * Passes the Context on to AbstarctDevice and also keeps it for subclasses.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

/**
 * 描述：智能设备类
 *
 */
public class SmartDevice extends AbstarctDevice {
	protected Context context;
	
	public SmartDevice(Context context) {
		super(context);
		this.context = context;
	}

}
