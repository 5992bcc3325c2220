/*
 * Controls a switchable lamp holder. setON, setOFF and toggleON record the requested state in isON
 * and send function 1 for on or 2 for off; setTime sends function 3 with a payload from
 * ConvertUtils.calOutLetTime.
 */
package com.evsabex.ismartandroid2.devices;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.utils.ConvertUtils;

public class LampHolderDevice extends DeviceBase {
	
	/**
	 * Last state sent or set through setIsON, not a reading from the device; toggleON flips this
	 * local value.
	 */
	private boolean isON;
	public boolean isON()
	{
		return isON;
	}
	public void setIsON(boolean isON)
	{
		this.isON = isON;
	}
	
	public LampHolderDevice(iSmartApplication myapp, byte seqH,DeviceModel deviceMap) {
		super(myapp, seqH, deviceMap);
		// deviceType is set from the model's type string before any packet is built.
		deviceType = ConvertUtils.deviceTypeToByte(deviceMap.getDevicetype());
	}
	public void setON()
	{
		setON(true);		
	}
	public void setOFF()
	{
		setON(false);
	}
	public void toggleON()
	{
		if(isON){
			setOFF();
		}
		else{
			setON();
		}
	}
	private void setON(boolean isON)
	{
		this.isON = isON;		
		// Unlike OutletDevice, these packets are not flagged to clear queued packets of the same
		// type.
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), isON?(byte) 0x01:(byte) 0x02,netService.getSeq(seqH),
				getMoteaddr(),null, null);
		netService.sendPkt(dataPacket, deviceModel.getModelMap());
	}
	public void setTime(int opentimeInterval, int closetimeInterval,boolean isOpenTime,boolean isCloseTime)
	{
		Packet dataPacket = new Packet(deviceType, 
				(byte)getDeviceVersion(), (byte)0x03,
				 netService.getSeq(seqH),
					getMoteaddr(),ConvertUtils.calOutLetTime(opentimeInterval,closetimeInterval, isOpenTime,isCloseTime), null);
		netService.sendPkt(dataPacket,deviceModel.getModelMap());
	}
}
