/*
 * Sends learning-mode packets, with an empty payload, to a control-center device addressed by its
 * rcdeviceaddr. sendLearningCMD sends command 1 marked as a learning-state packet. exitLearningCMD
 * sends command 3 marked to clear queued packets of the same type. Both take a sequence number
 * from the inherited netService using seqH, then send through the connector instance for the
 * application.
 */
package com.evsabex.ismartandroid2.devices;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.controlService.NetworkServiceConnector;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.utils.ConvertUtils;

public class SmartControlCenterDevice extends DeviceBase {
	
	public SmartControlCenterDevice(iSmartApplication myapp,byte seqH, DeviceModel deviceModel){
		super(myapp,seqH,deviceModel);		
	}
	
	public boolean sendLearningCMD(){
	    boolean deviceReponse = false;	    
	    
	    String mac = deviceModel.getRcdeviceaddr();
	    
	    try {    	
	    	// Uses the inherited netService field; the local variable of the same name is declared
	    	// only further down.
	    	int seq = netService.getSeq(seqH);
	    	
	    	Packet pkt = new Packet((byte) 1, (byte)getDeviceVersion(), 
	    			(byte) 1,seq,ConvertUtils.boxAddrStringToByteArray(mac),new byte[0],null);
	    	
	    	pkt.setIsLearningState(true);
	    	
	    	NetworkServiceConnector netService = NetworkServiceConnector.getInstance(this.myapp);
	    	netService.sendPkt(pkt,deviceModel.getModelMap());	    	
	    	// True only means the packet reached sendPkt without an exception, not that the device
	    	// answered.
	    	deviceReponse = true;
		} catch (Exception e) {
			e.printStackTrace();
		}  
	    
	    return deviceReponse;
	}
	
	public void exitLearningCMD(){
	    String mac = deviceModel.getRcdeviceaddr();
	    
	    try {    	
	    	int seq = netService.getSeq(seqH);
	    	
	    	Packet pkt = new Packet((byte) 1, (byte)getDeviceVersion(), 
	    			(byte) 3,seq,ConvertUtils.boxAddrStringToByteArray(mac),new byte[0],null);
	    	
	    	// Failures are only logged, and the caller gets no result.
	    	pkt.setIsClearSameTypePacket(true);
	    	
	    	NetworkServiceConnector netService = NetworkServiceConnector.getInstance(this.myapp);
	    	netService.sendPkt(pkt,deviceModel.getModelMap());	    	
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
