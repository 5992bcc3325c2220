// Stands in for the camera SDK's LAN search result (com.tutk.IOTC.st_LanSearchInfo).
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
}
