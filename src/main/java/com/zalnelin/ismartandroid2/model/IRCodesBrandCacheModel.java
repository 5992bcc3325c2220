/*
 * Cached brand entry where only DisplayName can be read back; the other fields have setters alone,
 * and CodeID starts at -1.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 红外品牌缓存JavaBean类
 */
public class IRCodesBrandCacheModel extends BaseModel {

	/** 自增长ID */
	private int CodeID = -1;
	/** 设备类型 */
	private String DeviceType;
	/** 品牌名称 */
	private String DisplayName;
	/** 语言 */
	private String language;
	/** 红外盒类型 */
	private String iremoteType;

	/**
	 * The parameter differs from the field only in case, and Java treats the two as separate
	 * names.
	 */
	public void setCodeID(int codeID) {
		this.CodeID = codeID;
	}
	public void setDeviceType(String deviceType) {
		this.DeviceType = deviceType;
	}
	public String getDisplayName() {
		return DisplayName;
	}
	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setIremoteType(String iremoteType) {
		this.iremoteType = iremoteType;
	}
}
