/*
 * Describes one scene mode: id, mode name, scene name, gateway MAC, a distance value and an on/off
 * state, with both ints defaulting to -1. The fields keep capitalized names such as ModeID and
 * TrunOn. The setter parameters differ from them only by case.
 */
package com.zalnelin.ismartandroid2.model;

/**
 * 情景模式实体对象
 *
 */
public class SchemaModel extends BaseModel {
	
	/**情景模式ID*/
	private int ModeID = -1;
	/**情景模式名称*/
	private String ModeName;
	/**情景名字*/
	private String SenceName;
	/**网关MAC*/
	private String gwMac;
	/**距离*/
	private int distance = -1;
	/**情景模式状态*/
	private int TrunOn = -1;
	
	public int getModeID() {
		return ModeID;
	}
	public void setModeID(int modeID) {
		this.ModeID = modeID;
	}
	public String getModeName() {
		return ModeName;
	}
	public void setModeName(String modeName) {
		this.ModeName = modeName;
	}
	public String getSenceName() {
		return SenceName;
	}
	public void setSenceName(String senceName) {
		this.SenceName = senceName;
	}
	public String getGwMac() {
		return gwMac;
	}
	public void setGwMac(String gwMac) {
		this.gwMac = gwMac;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getTrunOn() {
		return TrunOn;
	}
	public void setTrunOn(int trunOn) {
		this.TrunOn = trunOn;
	}

}
