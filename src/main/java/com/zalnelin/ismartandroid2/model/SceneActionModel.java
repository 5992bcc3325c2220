/*
 * Bean for one action inside a scene, tied to its scene by the scene name string and to a device
 * by devMac; the ints start at -1.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 情景动作JavaBean类
 */
public class SceneActionModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 设备MAC地址 */
	private String devMac;
	/** 动作编号 */
	private int actionId = -1;
	/** 动作数据 */
	private String data;
	/** 情景名称 */
	private String scene;
	/** 排序 */
	private int orders = -1;
	/** 以下字段只供界面使用，不对应数据库列 */
	public String key;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDevMac() {
		return devMac;
	}
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	public int getActionId() {
		return actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	/**
	 * Action data stays an opaque string here; the public key field is separate and has no
	 * accessor.
	 */
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getScene() {
		return scene;
	}
	public void setScene(String scene) {
		this.scene = scene;
	}
	/**
	 * Returns -1 until setOrders is called.
	 */
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
}
