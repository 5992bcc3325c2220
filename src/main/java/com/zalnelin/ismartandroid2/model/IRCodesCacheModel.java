/*
 * Cached infrared code entry: ModelID, CodeData and brandId have getters, the other private fields
 * only setters, and every private int starts at -1.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 红外码缓存JavaBean类
 */
public class IRCodesCacheModel extends BaseModel {

	/** 自增长ID */
	private int CodeID = -1;
	/** 型号ID */
	private int ModelID = -1;
	/** 品牌名称 */
	private String DisplayName;
	/** 按键编号 */
	private int KeyName = -1;
	/** 红外码 */
	private String CodeData;
	/** 可用 */
	private int Enable = -1;
	/** 码长 */
	private int CodeLen = -1;
	/** 设备类型 */
	private String DeviceType;
	/** 品牌ID */
	private int brandId = -1;
	/** 红外盒类型 */
	private String iremoteType;
	/** 以下字段只供界面使用，不对应数据库列 */
	public int DownloadStatu;
	/**
	 * Public like DownloadStatu; as an int with no initializer it starts at 0, unlike the -1 of
	 * the private ints, so 0 is its unset value.
	 */
	public int TestStatu;

	public void setCodeID(int codeID) {
		this.CodeID = codeID;
	}
	public int getModelID() {
		return ModelID;
	}
	public void setModelID(int modelID) {
		this.ModelID = modelID;
	}
	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}
	public void setKeyName(int keyName) {
		this.KeyName = keyName;
	}
	/**
	 * Returns the code data as the string that was set; nothing decodes it here.
	 */
	public String getCodeData() {
		return CodeData;
	}
	public void setCodeData(String codeData) {
		this.CodeData = codeData;
	}
	public void setEnable(int enable) {
		this.Enable = enable;
	}
	public void setCodeLen(int codeLen) {
		this.CodeLen = codeLen;
	}
	public void setDeviceType(String deviceType) {
		this.DeviceType = deviceType;
	}
	/**
	 * Returns -1 when no brand was set.
	 */
	public int getBrandId() {
		return brandId;
	}
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public void setIremoteType(String iremoteType) {
		this.iremoteType = iremoteType;
	}
}
