/*
 * Alarm record bean whose device, room, time, user and read fields are all strings; devName and
 * userName have setters only, and id has a setter only.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 安防报警记录JavaBean类
 */
public class SafetyDeviceAlarmHistoryModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 设备MAC地址 */
	private String devMac;
	/** 设备名称 */
	private String devName;
	/** 设备类型 */
	private String devType;
	/** 房间名称 */
	private String room;
	/** 报警时间 */
	private String time;
	/** 用户名 */
	private String userName;
	/** 已读标记 */
	private String read;

	public void setId(int id) {
		this.id = id;
	}
	public String getDevMac() {
		return devMac;
	}
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getDevType() {
		return devType;
	}
	public void setDevType(String devType) {
		this.devType = devType;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	/**
	 * The time is kept as text, so nothing here parses or orders it.
	 */
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Despite its name this returns the stored String, not a boolean, and null if setRead was
	 * never called.
	 */
	public String isRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
}
