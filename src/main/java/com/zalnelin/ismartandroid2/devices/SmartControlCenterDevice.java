/*
 * Sends learning-mode commands to a control center at its stored address. sendLearningCMD sends
 * function 1 with the learning flag set and reports failure as false. exitLearningCMD sends
 * function 3 with the clear-same-type flag set. Both packets use device type 1 and an empty
 * payload.
 */
package com.zalnelin.ismartandroid2.devices;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

public class SmartControlCenterDevice extends DeviceBase {

	/**   
	 * 构造函数
	 * @param myapp
	 * @param seqH
	 * @param info
	 */
	public SmartControlCenterDevice(iSmartApplication myapp, byte seqH, DeviceModel info)
			{
		super(myapp, seqH, info);
	}


	/**
	 * 发送学习码指令
	 * 
	 * @return
	 */
	public boolean sendLearningCMD() {
		// Any exception while building or sending is printed and turned into a false return; true
		// only means the packet was handed to the sender.
		String deviceAddress = deviceModel.getRcdeviceaddr();
		try {
			Packet pkt = new Packet(
					(byte) 1,
					(byte) getDeviceVersion(),
					(byte) 1,
					netService.getSeq(seqH),
					ConvertUtils.boxAddrStringToByteArray(deviceAddress),
					new byte[0], null);
			pkt.setIsLearningState(true);
			NetworkServiceConnector.getInstance(myapp).sendPkt(pkt, deviceModel.getModelMap());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 发送退出学习码命令
	 * 
	 */
	public void exitLearningCMD() {
		// Failures here are only printed, and the caller gets no result.
		String deviceAddress = deviceModel.getRcdeviceaddr();
		try {
			Packet pkt = new Packet(
					(byte) 1,
					(byte) getDeviceVersion(),
					(byte) 3,
					netService.getSeq(seqH),
					ConvertUtils.boxAddrStringToByteArray(deviceAddress),
					new byte[0], null);
			pkt.setIsClearSameTypePacket(true);
			NetworkServiceConnector.getInstance(myapp).sendPkt(pkt, deviceModel.getModelMap());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
