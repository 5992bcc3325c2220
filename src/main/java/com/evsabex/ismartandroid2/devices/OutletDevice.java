/*
 * Controls a switchable outlet through the DeviceBase network service. setON, setOFF and toggleON
 * send function 1 or 2 and record the state in isON. setONByAction does the same with an address
 * and sequence number supplied by the caller, setTime sends function 3 with a timer payload, and
 * setOutLetON changes only the local state.
 */
package com.evsabex.ismartandroid2.devices;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.utils.ConvertUtils;

public class OutletDevice extends DeviceBase{
	
	
	/**
	 * Local state only, changed by every setter here; toggleON uses it to pick the next command.
	 */
	private boolean isON;
	
	public boolean isON()
	{
		return isON;
	}
	
	
	public OutletDevice(iSmartApplication myapp, byte seqH, DeviceModel map) {
		super(myapp, seqH, map);		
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
		
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), isON?(byte) 0x01:(byte) 0x02,netService.getSeq(seqH),
				getMoteaddr(),null, null);
		// Flagged to clear queued packets of the same type, the same flag exitLearningCMD sets;
		// setONByAction does not set it.
		dataPacket.setIsClearSameTypePacket(true);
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
	
	/**
	 * deviceVersion is ignored and the header uses this object's own version, while the caller's
	 * moteaddr and seq replace the stored address and a fresh sequence number.
	 */
	public void setONByAction(boolean isON,int deviceVersion,byte[] moteaddr,int seq)
	{
		this.isON = isON;		
		Packet dataPacket = new Packet(deviceType, (byte)getDeviceVersion(), isON?(byte) 0x01:(byte) 0x02,seq,
				moteaddr,null, null);
		netService.sendPkt(dataPacket, deviceModel.getModelMap());
	}
	public void setOutLetON(boolean isON){
		this.isON = isON;
	}
}
