/*
 * Holds one gateway's identity (mac, name), its online status, a control-server address and a
 * local address, and passes them between processes as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the seven fields in the same order of strings and ints.
 * Equality and hashing look only at mac, so two instances with the same mac but different status
 * or addresses count as the same entry in sets and maps.
 */
package com.zalnelin.ismartandroid2.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelin.ismartandroid2.utils.Constant;

public class GatewayStatus implements Parcelable {

	private String mac;
	private String name;
	/**
	 * Stays 0 until the three-argument constructor or setOnlineStatus gives it a value.
	 */
	private int onlineStatus = 0;
	private String controlSrvIpaddr;
	private int controlSrvPort;
	/**
	 * 默认情况下，用广播地址255.255.255.255
	 */
	private String localIP = Constant.BROADCAST_IP;
	
	/**
	 * Defaults to Constant.BROADCAST_DEST_PORT, matching the localIP default, until setLocalPort
	 * changes it.
	 */
	private int localPort = Constant.BROADCAST_DEST_PORT; 

	/**
	 * Package-private constructor used only by CREATOR, which then overwrites every field,
	 * including the localIP and localPort defaults, with values read from the parcel.
	 */
	GatewayStatus() {

	}

	/**
	 * mac should be non-null, because equals and hashCode call methods on it.
	 */
	public GatewayStatus(String mac, String name, int onlineStatus) {
		super();
		this.mac = mac;
		this.onlineStatus = onlineStatus;
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getControlSrvIpaddr() {
		return controlSrvIpaddr;
	}

	public void setControlSrvIpaddr(String controlSrvIpaddr) {
		this.controlSrvIpaddr = controlSrvIpaddr;
	}

	public int getControlSrvPort() {
		return controlSrvPort;
	}

	public void setControlSrvPort(int controlSrvPort) {
		this.controlSrvPort = controlSrvPort;
	}

	public String getName() {
		return name;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order mac, name, onlineStatus, controlSrvIpaddr, controlSrvPort, localIP,
		// localPort must match the reads in createFromParcel, or values land in the wrong fields.
		dest.writeString(mac);
		dest.writeString(name);
		dest.writeInt(onlineStatus);
		dest.writeString(controlSrvIpaddr);
		dest.writeInt(controlSrvPort);
		dest.writeString(localIP);
		dest.writeInt(localPort);
	}

	public static final Creator<GatewayStatus> CREATOR = new Creator<GatewayStatus>() {
		@Override
		public GatewayStatus createFromParcel(Parcel source) {
			GatewayStatus gw = new GatewayStatus();
			gw.mac = source.readString();
			gw.name = source.readString();
			gw.onlineStatus = source.readInt();
			gw.controlSrvIpaddr = source.readString();
			gw.controlSrvPort = source.readInt();
			gw.localIP = source.readString();
			gw.localPort = source.readInt();
			return gw;
		}

		@Override
		public GatewayStatus[] newArray(int size) {
			return null;
		}
	};

	/**
	 * Compares by mac only; name, status and addresses are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof GatewayStatus)) {
			GatewayStatus gs = (GatewayStatus) o;
			if (this.mac.equals(gs.mac)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal objects share a hash.
		return mac.hashCode();
	}

}
