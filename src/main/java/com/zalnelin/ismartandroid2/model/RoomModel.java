/*
 * Record of one room: id, name, gateway id, picture index and sort order. The int fields default
 * to -1.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 设备房间JavaBean类
 */
public class RoomModel extends BaseModel{
	
    /** 房间ID */
    private int id = -1;
    /** 房间名称  */
    private String room;
    /** 网关ID */
    private String boxID;
    /** 房间图片下标的ID */
    private int imgIndex = -1;
    /** 房间排序 */
    private int orders = -1;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The accessors say RoomName, but the backing field is named room.
	 */
	public String getRoomName() {
		return room;
	}
	public void setRoomName(String roomName) {
		this.room = roomName;
	}
	public String getBoxID() {
		return boxID;
	}
	public void setBoxID(String boxID) {
		this.boxID = boxID;
	}
	public int getImgIndex() {
		return imgIndex;
	}
	public void setImgIndex(int imgIndex) {
		this.imgIndex = imgIndex;
	}
	public int getOrders() {
		return orders;
	}
	public void setOrders(int orders) {
		this.orders = orders;
	}
}
