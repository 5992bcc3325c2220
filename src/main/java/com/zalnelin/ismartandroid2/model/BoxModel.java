/*
 * Gateway bean whose private fields go through accessors, while the three public fields are
 * written and read directly; id is -1 until set and has no getter here.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 网关JavaBean类
 */
public class BoxModel extends BaseModel {

	/** 网关ID */
	private int id = -1;
	/** 网关MAC地址 */
	private String boxId;
	/** 网关名称 */
	private String name;
	/** 网关排序 */
	private int orders = -1;
	/** 经度 */
	private String longitude;
	/** 纬度 */
	private String latitude;
	/** 海拔 */
	private String altitude;
	/** 中文地址 */
	private String addressCN;
	/** 英文地址 */
	private String addressEN;
	/** 以下字段只供界面使用，不对应数据库列 */
	public boolean removeVisible;
	/**
	 * Public with no accessor, like removeVisible; starts null.
	 */
	public String devicetype;
	/**
	 * Public with no accessor; starts null until assigned.
	 */
	public String nodrog;

	public void setId(int id) {
		this.id = id;
	}
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
	/**
	 * Coordinates are kept as text, so nothing here parses them or checks their range.
	 */
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	/**
	 * The CN and EN addresses are independent fields, so either one may be null while the other is
	 * set.
	 */
	public String getAddressCN() {
		return addressCN;
	}
	public void setAddressCN(String addressCN) {
		this.addressCN = addressCN;
	}
	public String getAddressEN() {
		return addressEN;
	}
	public void setAddressEN(String addressEN) {
		this.addressEN = addressEN;
	}
}
