/*
 * Scene bean in which id and orders start at -1 while name and img start null.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 情景JavaBean类
 */
public class SceneModel extends BaseModel {

	/** 情景ID */
	private int id = -1;
	/** 情景名称 */
	private String name;
	/** 图标下标 */
	private String img;
	/** 排序 */
	private int orders = -1;

	public int getId() {
		return id;
	}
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
	 * img is a string, so any index it holds is left for callers to parse.
	 */
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
}
