/*
 * Camera bean with the login name and password held as plain strings; id has a setter only and
 * vendor stays -1 until set.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 摄像头JavaBean类
 */
public class CameraModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 摄像头ID */
	private String cameraID;
	/** 登录名 */
	private String loginName;
	/** 登录密码 */
	private String loginPwd;
	/** 保留字段 */
	private String reserve;
	/** 厂商 */
	private int vendor = -1;

	public void setId(int id) {
		this.id = id;
	}
	public String getCameraID() {
		return cameraID;
	}
	public void setCameraID(String cameraID) {
		this.cameraID = cameraID;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * Returns the password exactly as it was stored; nothing here encodes or masks it.
	 */
	public String getLoginPwd() {
		return loginPwd;
	}
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
	public String getReserve() {
		return reserve;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	/**
	 * Returns -1 when no vendor was set.
	 */
	public int getVendor() {
		return vendor;
	}
	public void setVendor(int vendor) {
		this.vendor = vendor;
	}
}
