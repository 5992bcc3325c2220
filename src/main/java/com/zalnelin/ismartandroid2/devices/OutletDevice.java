/*
 * Controls a smart outlet: setON, setOFF and toggleON send function 0x01 or 0x02 to the outlet's
 * mote address and record the state, and setTime sends function 0x03 with a calOutLetTime payload.
 * setONByAction sends the same on/off packet with a version, address and sequence given by the
 * caller. isON holds the last state sent or given to setOutLetON.
 */
package com.zalnelin.ismartandroid2.devices;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

/**
 * 智能插座设备类
 * @see com.zalnelin.ismartandroid2.devices.DeviceBase
 */
public class OutletDevice extends DeviceBase {

	private boolean isON;
	public OutletDevice(iSmartApplication myapp, byte seqH,
			DeviceModel map) {
		super(myapp, seqH, map);
		
	}
	
	public boolean isON() {
		return isON;
	}
	
	public void setON() {
		this.setON(true);
	}
	
	public void setOFF() {
		this.setON(false);
	}
	
	public void toggleON() {
		if (this.isON) {
			this.setOFF();
		}else {
			this.setON();
		}
	}
	
	private void setON(boolean isON) {
		this.isON = isON;
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), isON ? (byte)0x01 : (byte)0x02, netService.getSeq(seqH), this.getMoteaddr(), null, null);
		// Within this class only this on/off path sets the clear-same-type flag.
		dataPacket.setIsClearSameTypePacket(true);
		netService.sendPkt(dataPacket, deviceModel.getModelMap());
	}
	
	public void setTime(int opentimeInterval,int closetimeInterval,boolean isOpenTime,boolean isCloseTime){
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), (byte)0x03, netService.getSeq(seqH), this.getMoteaddr(), ConvertUtils.calOutLetTime(opentimeInterval, closetimeInterval, isOpenTime, isCloseTime), null);
		netService.sendPkt(dataPacket, deviceModel.getModelMap());
	}
	
	/**
	 * The caller's sequence and address are used as given, without taking a new sequence from
	 * netService.
	 */
	public void setONByAction(boolean isON,int deviceVersion ,byte[] moteaddr,int seq) {
		this.isON = isON;
		Packet dataPacket = new Packet(deviceType, (byte)deviceVersion, isON ? (byte)0x01 : (byte)0x02,seq, moteaddr, null, null);
		netService.sendPkt(dataPacket,deviceModel.getModelMap());
	}
	
	/**
	 * Updates the cached state only; no packet is sent.
	 */
	public void setOutLetON(boolean isON) {
		this.isON=isON;
	}
}
