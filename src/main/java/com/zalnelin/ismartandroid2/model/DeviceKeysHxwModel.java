/*
 * Bean linking a string of infrared data to a device by its int deviceId and a codeGroup number;
 * every int reads -1 until set.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 设备红外码JavaBean类
 */
public class DeviceKeysHxwModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 设备ID */
	private int deviceId = -1;
	/** 码组 */
	private int codeGroup = -1;
	/** 红外数据 */
	private String data;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public int getCodeGroup() {
		return codeGroup;
	}
	public void setCodeGroup(int codeGroup) {
		this.codeGroup = codeGroup;
	}
	/**
	 * The data string is stored and returned unchanged.
	 */
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
