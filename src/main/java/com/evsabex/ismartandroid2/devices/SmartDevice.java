/*
 * Stores the construction Context in a protected field for subclasses.
 */
package com.evsabex.ismartandroid2.devices;

import android.content.Context;

public class SmartDevice extends AbstarctDevice{
	protected Context context;
	
	public SmartDevice(Context context){
		super(context);
		this.context = context;
	}
}
