/*
 * Bean pairing a group address with one member address as two strings; id can be set but not read
 * here.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 灯组JavaBean类
 */
public class LightGroupModel extends BaseModel {

	/** 自增长ID */
	private int id = -1;
	/** 灯组地址 */
	private String mainAddr;
	/** 成员地址 */
	private String memberAddr;

	public void setId(int id) {
		this.id = id;
	}
	public String getMainAddr() {
		return mainAddr;
	}
	public void setMainAddr(String mainAddr) {
		this.mainAddr = mainAddr;
	}
	public String getMemberAddr() {
		return memberAddr;
	}
	public void setMemberAddr(String memberAddr) {
		this.memberAddr = memberAddr;
	}
}
