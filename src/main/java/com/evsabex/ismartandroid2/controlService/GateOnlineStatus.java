/*
 * Integer codes for a gateway's connection state: offline, LAN, remote or unknown.
 */
package com.evsabex.ismartandroid2.controlService;

public class GateOnlineStatus {
	public static final int LAN = 1;
	public static final int REMOTE = 2;
	public static final int OFFLINE = 0;
	public static final int UNKNOW = -1;
}
