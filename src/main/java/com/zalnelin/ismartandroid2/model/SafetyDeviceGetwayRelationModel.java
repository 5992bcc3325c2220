/*
 * Links one device MAC address to the gateway MAC it belongs to, under an auto-incremented id.
 * Unlike the other models, its id defaults to 0 rather than -1.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 安防设备和网关的实体模型
 */

public class SafetyDeviceGetwayRelationModel extends BaseModel {

	/** 自增长ID */
	private int id;
	/** 网关MAC地址 */
	private String gatewayAddr;
	/** 设备MAC地址 */
	private String deviceAddr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGatewayAddr() {
		return gatewayAddr;
	}

	public void setGatewayAddr(String gatewayAddr) {
		this.gatewayAddr = gatewayAddr;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}
}
