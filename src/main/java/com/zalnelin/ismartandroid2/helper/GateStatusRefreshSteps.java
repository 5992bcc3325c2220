/*
 * Step codes 1 to 4 for a status refresh, first through the LAN box and then through the server.
 */
package com.zalnelin.ismartandroid2.helper;

public class GateStatusRefreshSteps {
	public static final int SEND_ACK_TO_LAN_BOX = 1;
	public static final int LAN_BOX_RESPONSE = 2;
	public static final int SEND_ACK_REQUEST_TO_SERVER = 3;
	public static final int REMOTE_ACK_REQUEST_RESPONSE = 4;
}
