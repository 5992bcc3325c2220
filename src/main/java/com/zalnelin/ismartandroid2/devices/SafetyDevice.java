/*
 * Models a safety device that, on a timer, sends a packet describing a bound device it should act
 * on. The bind setters fill four fields, and createTimeTask packs them into a 31-byte payload. The
 * returned task sends that payload to this device's own MAC through netService. setBindDeviceMac
 * must be called before createTimeTask, because the MAC array is copied without a null check.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.model.DeviceModel;

import java.util.TimerTask;

/**
 * 是一种用于报警及报警联动的智能设备模型
 */
public class SafetyDevice extends SmartDevice {

	private byte bindDeviceType;
	private byte bindDeviceVersion;
	/**
	 * Copied into the payload from byte 3 onward, so at most 28 bytes fit; a longer array makes
	 * createTimeTask throw.
	 */
	private byte[] bindDeviceMac;
	private byte bindDeviceControlCMD;

	/**
	 * 是一种用于报警及报警联动的智能设备模型
	 * 
	 * @param context
	 * @param deviceModel
	 */
	public SafetyDevice(Context context, DeviceModel deviceModel) {
		super(context);
		this.deviceModel = deviceModel;
	}

	@Override
	protected TimerTask createTimeTask() {

		// The payload is built here, so setter calls made afterwards only reach the payload when
		// createTimeTask runs again; bytes past the MAC stay zero.
		this.data = new byte[31];
		data[0] = bindDeviceType; // 绑定设备类型
		data[1] = bindDeviceVersion; // 绑定设备版本
		data[2] = bindDeviceControlCMD;
		System.arraycopy(bindDeviceMac, 0, data, 3, bindDeviceMac.length);
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// Until this device has a MAC, each run returns without sending.
				if (getDeviceMac() != null) {
					// getSeq(seqH) is called on every run, so each repeated send carries a fresh
					// sequence number.
					Packet pkt = new Packet(getDeviceType(),
							(byte) getDeviceVersion(), (byte) 1,
							netService.getSeq(seqH), getDeviceMac(), data, null);
					netService.sendPkt(pkt, deviceModel.getModelMap());
				}
			}
		};
		return task;
	}


	public byte getBindDeviceType() {
		return bindDeviceType;
	}

	/**
	 * 设置绑定设备类型
	 * 
	 * @param bindDeviceType
	 */
	public void setBindDeviceType(byte bindDeviceType) {
		this.bindDeviceType = bindDeviceType;
	}

	public byte getBindDeviceVersion() {
		return bindDeviceVersion;
	}

	/**
	 * 设置绑定的设备协议版本
	 * 
	 * @param bindDeviceVersion
	 */
	public void setBindDeviceVersion(byte bindDeviceVersion) {
		this.bindDeviceVersion = bindDeviceVersion;
	}

	public byte[] getBindDeviceMac() {
		return bindDeviceMac;
	}

	/**
	 * 设置绑定设备的MAC地址
	 * 
	 * @param bindDeviceMac
	 */
	public void setBindDeviceMac(byte[] bindDeviceMac) {
		this.bindDeviceMac = bindDeviceMac;
	}

	public byte getBindDeviceControlCMD() {
		return bindDeviceControlCMD;
	}

	/**
	 * 设置绑定设备控制命令
	 * 
	 * @param bindDeviceControlCMD
	 */
	public void setBindDeviceControlCMD(byte bindDeviceControlCMD) {
		this.bindDeviceControlCMD = bindDeviceControlCMD;
	}
}
