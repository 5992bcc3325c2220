package com.zalnelin.ismartandroid2.adapter;

/**
 * Security-light period of one RGB light, kept in iSmartApplication.securityMap by its address.
 */
public class SecurityLightItem {
	private String startTime;
	private String endTime;

	public SecurityLightItem(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
