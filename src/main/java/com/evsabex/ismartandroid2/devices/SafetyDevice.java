/*
 * Builds a periodic task that sends a fixed 31-byte payload to this device. Bytes 0 to 2 hold the
 * bound device's type, version and control command, and the bound device's MAC follows from offset
 * 3. The bind fields must be set before createTimeTask runs, because the payload is built once
 * when the task is created, not on each run.
 */
package com.evsabex.ismartandroid2.devices;

import android.content.Context;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.model.DeviceModel;

import java.util.TimerTask;

public class SafetyDevice extends SmartDevice  {
	
	public SafetyDevice(Context context, DeviceModel m) {
		super(context);
		
		this.deviceModel = m;
	}
	
	@Override
	protected TimerTask createTimeTask() {
		// The payload is filled here once, so later setter calls do not change a task already
		// made. bindDeviceMac must be non-null and at most 28 bytes (3 + 28 = 31), or arraycopy
		// throws.
		data = new byte[31];
		data[0] = bindDeviceType;
		data[1] = bindDeviceVersion;
		data[2] = bindDeviceControlCMD;
		System.arraycopy(bindDeviceMac, 0, data, 3, bindDeviceMac.length);
		
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				// Sending is skipped while this device's MAC is unknown. Each run uses command 1
				// and a fresh sequence number from the inherited netService for seqH.
				if (getDeviceMac() != null) {
					Packet pkt = new Packet(getDeviceType(), (byte)getDeviceVersion(), (byte) 1,
							netService.getSeq(seqH), getDeviceMac(), data, null);
					netService.sendPkt(pkt, deviceModel.getModelMap());				
				}
			}
		};
		return timertask;
	}
	
	private byte bindDeviceType;
	private byte bindDeviceVersion;
	private byte[] bindDeviceMac;
	private byte bindDeviceControlCMD;
	
	public byte getBindDeviceType() {
		return bindDeviceType;
	}
	public void setBindDeviceType(byte bindDeviceType) {
		this.bindDeviceType = bindDeviceType;
	}
	public byte getBindDeviceVersion() {
		return bindDeviceVersion;
	}
	public void setBindDeviceVersion(byte bindDeviceVersion) {
		this.bindDeviceVersion = bindDeviceVersion;
	}
	public byte[] getBindDeviceMac() {
		return bindDeviceMac;
	}
	public void setBindDeviceMac(byte[] bindDeviceMac) {
		this.bindDeviceMac = bindDeviceMac;
	}
	public byte getBindDeviceControlCMD() {
		return bindDeviceControlCMD;
	}
	public void setBindDeviceControlCMD(byte bindDeviceControlCMD) {
		this.bindDeviceControlCMD = bindDeviceControlCMD;
	}
	
}
