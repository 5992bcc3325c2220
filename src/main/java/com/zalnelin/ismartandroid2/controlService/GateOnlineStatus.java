/*
 * Integer constants for connection states, from -1 (unknown) up to 2 (remote).
 */
package com.zalnelin.ismartandroid2.controlService;

public class GateOnlineStatus {
	public static final int UNKNOW = -1;
	public static final int OFFLINE = 0;
	public static final int LAN = 1;
	public static final int REMOTE = 2;
}
