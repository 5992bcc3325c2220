/*
 * Color bean with red, green, blue and white channels plus a brightness string; every int field
 * reads -1 until it is set.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 颜色JavaBean类
 */
public class ColorModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 红 */
	private int red = -1;
	/** 绿 */
	private int green = -1;
	/** 蓝 */
	private int blue = -1;
	/** 白 */
	private int white = -1;
	/** 亮度 */
	private String perc;
	/** 排序 */
	private int orders = -1;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRed() {
		return red;
	}
	/**
	 * No range check, so -1 stays the unset marker and a value such as 300 is stored unchanged.
	 */
	public void setRed(int red) {
		this.red = red;
	}
	public int getGreen() {
		return green;
	}
	public void setGreen(int green) {
		this.green = green;
	}
	public int getBlue() {
		return blue;
	}
	public void setBlue(int blue) {
		this.blue = blue;
	}
	public int getWhite() {
		return white;
	}
	public void setWhite(int white) {
		this.white = white;
	}
	/**
	 * Brightness is text, so it is passed on without parsing.
	 */
	public String getPerc() {
		return perc;
	}
	public void setPerc(String perc) {
		this.perc = perc;
	}
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
}
