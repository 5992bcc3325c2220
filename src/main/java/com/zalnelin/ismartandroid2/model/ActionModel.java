/*
 * Bean for one action: the int fields start at -1 to mark them unset, name starts null, and id has
 * a setter but no getter here.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 动作JavaBean类
 */
public class ActionModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 动作名称 */
	private String name;
	/** 命令 */
	private int cmd = -1;
	/** 设备类型 */
	private int deviceType = -1;
	/** 动作编号 */
	private int orders = -1;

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
	 * Returns -1 until setCmd is called.
	 */
	public int getCmd() {
		return cmd;
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
}
