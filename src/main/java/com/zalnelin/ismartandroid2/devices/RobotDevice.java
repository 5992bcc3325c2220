/*
 * Represents a voice control box found by network broadcast. Its periodic timer task sends a
 * discovery packet to the broadcast address while the device MAC is known, and ip holds the box's
 * address once it is set.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.TimerTask;

public class RobotDevice extends SmartDevice {

	public RobotDevice(Context context) {
		super(context);
	}


	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	protected TimerTask createTimeTask(){
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if(getDeviceMac() != null){
					GLog.v("LZP","RobotDevice createTimeTask");
					sentAckToBox(seqH);
				}
			}
		};
		return task;
	}
	// type 0x50 ver 0 func 0xff, broadcast
	public void sentAckToBox(int mSeqH){
		NetworkServiceConnector nsc = NetworkServiceConnector.getInstance(context);
		int seq = nsc.getSeq(mSeqH);
		byte type = DeviceDefines.DEVICE_VOICE_CONTROL_CENTER; 
		byte ver = (byte)0x00; 
		byte func = (byte)0xff; 
		Packet pkt = new Packet(type,ver,func,seq,getDeviceMac(),null,null);
		pkt.setDestIp(Constant.BROADCAST_IP);
		pkt.setDestPort(Constant.BORADCAST_VOICE_BOX_PORT);
		GLog.d("LZP", "发送查找语音盒子请求,seq:"+pkt.getSeq());
		nsc.sendPkt(pkt,null);
	}
	
}
