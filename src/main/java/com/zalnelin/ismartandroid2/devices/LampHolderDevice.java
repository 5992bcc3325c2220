/*
 * Controls a lamp holder: setON, setOFF and toggleON send a packet with function 0x01 or 0x02 to
 * the device's mote address and record the new state, and setTime sends function 0x03 with a timer
 * payload from calOutLetTime. isON reflects only the last command sent or the value given to
 * setIsON, not a state reported by the device.
 */
package com.zalnelin.ismartandroid2.devices;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

/**
 * 灯座设备类
 * @see com.zalnelin.ismartandroid2.devices.DeviceBase
 */
public class LampHolderDevice extends DeviceBase {

	private boolean isON;
	public LampHolderDevice(iSmartApplication myapp, byte seqH,
			DeviceModel info) {
		super(myapp, seqH, info);
		// The device type byte is set from the model's type string after the base constructor
		// runs.
		this.deviceType = ConvertUtils.deviceTypeToByte(info.getDevicetype());
	}
	public boolean isON() {
		return isON;
	}
	
	/**
	 * Changes the cached state only; no packet is sent.
	 */
	public void setIsON(boolean isON) {
		this.isON = isON;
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
	/**
	 * The local state is updated before the packet is built, so it changes even if sending fails.
	 */
	private void setON(boolean isON) {
		this.isON = isON;
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), isON ? (byte)0x01 : (byte)0x02, netService.getSeq(seqH), this.getMoteaddr(), null, null);
		netService.sendPkt(dataPacket, deviceModel.getModelMap());
	}
	public void setTime(int opentimeInterval,int closetimeInterval,boolean isOpenTime,boolean isCloseTime){
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), (byte)0x03, netService.getSeq(seqH), this.getMoteaddr(), ConvertUtils.calOutLetTime(opentimeInterval, closetimeInterval, isOpenTime, isCloseTime), null);
		netService.sendPkt(dataPacket, deviceModel.getModelMap());
	}
}
