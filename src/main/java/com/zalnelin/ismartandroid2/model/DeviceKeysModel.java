/*
 * Key bean in which every field except id is text, the command included; id has a setter but no
 * getter here, and the strings start null.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 设备按键JavaBean类
 */
public class DeviceKeysModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 按键编号 */
	private String name;
	/** 按键命令 */
	private String controlcmd;
	/** 设备名称 */
	private String deviceName;
	/** 红外盒类型 */
	private String irmoteBoxType;

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the command string as set, with no parsing or validation.
	 */
	public String getControlcmd() {
		return controlcmd;
	}
	public void setControlcmd(String controlcmd) {
		this.controlcmd = controlcmd;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getIrmoteBoxType() {
		return irmoteBoxType;
	}
	public void setIrmoteBoxType(String irmoteBoxType) {
		this.irmoteBoxType = irmoteBoxType;
	}
}
