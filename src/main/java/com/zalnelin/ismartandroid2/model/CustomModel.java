/*
 * Bean for a custom button, linked to a device by the rcdeviceaddr string; the int fields start at
 * -1 and id has a setter only.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 自定义按键JavaBean类
 */
public class CustomModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 按键名称 */
	private String name;
	/** 设备MAC地址 */
	private String rcdeviceaddr;
	/** 按键标记 */
	private int tag = -1;
	/** 横坐标 */
	private int x = -1;
	/** 纵坐标 */
	private int y = -1;
	/** 按键类型 */
	private int type = -1;

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRcdeviceaddr() {
		return rcdeviceaddr;
	}
	public void setRcdeviceaddr(String rcdeviceaddr) {
		this.rcdeviceaddr = rcdeviceaddr;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getX() {
		return x;
	}
	/**
	 * Position values are stored as given; -1 means unset and no bounds are checked.
	 */
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	/**
	 * Returns -1 until setType is called.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
