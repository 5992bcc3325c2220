/*
 * Codes returned by NetworkHelper.checkNetWork.
 */
package com.zalnelin.ismartandroid2.helper;

public class NetworkTypes {
	public static final int NONET = 0;
	public static final int WIFI = 1;
	public static final int NOWIFI = 2;
}
