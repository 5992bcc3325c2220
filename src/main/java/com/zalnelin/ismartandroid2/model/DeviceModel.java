/*
 * Serializable record of one device: id, name, type strings, version, MAC address, gateway id,
 * visibility, room and sort position, each with a getter and a setter. Its int fields start at -1,
 * so a fresh instance can be told apart from one set to zero.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 设备JavaBean类
 */

public class DeviceModel extends BaseModel{

    /**
     * Fixed so that a serialized device, such as the one the alert receiver puts in a Bundle as
     * deviceinfo, still deserializes after compatible changes to this class.
     */
    public static final long serialVersionUID = -7619015984818292610L;
    /** 设备ID */
    private int id = -1;
    /** 设备名称 */
    private String name;
    /** 设备类型  */
    private String devicetype;
    /** 遥控类型 */
    private String rctype;
    /** 设备版本 */
	private int deviceversion = -1;   
    /** 设备MAC地址 */
    private String rcdeviceaddr;
    /** 网关ID */
    private String systemid;
    /** 设备的显示与否 */
    private int visible = -1;
    /** 设备所在房间名称 */
    private String room;
    /** 设备排序 */
    private int orders = -1;
    
    /**
     * These four public String fields have no accessors. Code reads and writes them directly, and
     * they stay null until something assigns them.
     */
    public String isOpen;
    
    public String switchNum;
    
    public String deviceStatus;
    
    public String isSecurity;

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
    
    public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

    public String getRctype() {
		return rctype;
	}

	public void setRctype(String rctype) {
		this.rctype = rctype;
	}

	public int getDeviceversion() {
		return deviceversion;
	}

	public void setDeviceversion(int deviceversion) {
		this.deviceversion = deviceversion;
	}

	public String getRcdeviceaddr() {
		return rcdeviceaddr;
	}

	public void setRcdeviceaddr(String rcdeviceaddr) {
		this.rcdeviceaddr = rcdeviceaddr;
	}

	public String getSystemid() {
		return systemid;
	}
	
	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}
	
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

}
