/*
 * Timer bean tying open and close times to a device by devMac; id has a setter only and orders
 * starts at -1.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 定时器JavaBean类
 */
public class TimesModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 设备MAC地址 */
	private String devMac;
	/** 开启时间 */
	private String timeOpen;
	/** 关闭时间 */
	private String timeClose;
	/** 排序 */
	private int orders = -1;

	public void setId(int id) {
		this.id = id;
	}
	public String getDevMac() {
		return devMac;
	}
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	/**
	 * Times are kept as text, with no check that the close time follows the open time.
	 */
	public String getTimeOpen() {
		return timeOpen;
	}
	public void setTimeOpen(String timeOpen) {
		this.timeOpen = timeOpen;
	}
	public String getTimeClose() {
		return timeClose;
	}
	public void setTimeClose(String timeClose) {
		this.timeClose = timeClose;
	}
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
}
