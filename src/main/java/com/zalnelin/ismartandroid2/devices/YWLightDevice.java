/*
 * Tracks and drives a two-channel yellow/white light. setStatusColor splits a 512-unit total
 * between yellow and white in status, and setLightNumPerc sets brightPerc. changeLight then scales
 * both levels by brightPerc and sends them as function 0x03. Power commands go out as 0x01 or
 * 0x02, and isON is updated before each one is sent. newYWLightStatus parses device replies
 * through the inner YwLightStatus, which also writes this device's yellowPerc and brightPerc, so
 * parsed replies and slider edits share those fields.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;
import android.widget.SeekBar;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

public class YWLightDevice extends DeviceBase{

	/**
	 * Full-scale level for a channel: setStatusColor keeps yellow plus white equal to
	 * whitefixfull, and parseData measures brightness against these values.
	 */
	public static int yellowfixfull =512;
	public static int whitefixfull =512;
	public YwLightStatus status;
	private boolean isON = false ;
	private int seekBarProTmp=0;
	private int yellowBarProTmp =0 ;
	private Context mContext;
	/**
	 * brightPerc is a brightness fraction that starts at 0.1 when set from the slider or comes
	 * from parsed status; yellowPerc is the yellow share of the total, from 0 to 1.
	 */
	private float brightPerc = 0f,yellowPerc = 0f;
	public void setSeekbarProTmp(int seekbarProTmp) {
		seekBarProTmp = seekbarProTmp;
	}
	
	public void setDeviceModel(DeviceModel deviceModel){
		this.deviceModel = deviceModel;
	}
	
	public DeviceModel getDeviceModel(){
		return deviceModel;
	}
	public int getYellowBarProTmp() {
		return yellowBarProTmp;
	}
	public void setYellowBarProTmp(int yellowBarProTmp) {
		this.yellowBarProTmp = yellowBarProTmp;
	}

	public YWLightDevice(iSmartApplication myapp, byte seqH, DeviceModel map,Context mContext) {
		super(myapp, seqH, map);
		this.mContext = mContext;
		deviceType = DeviceDefines.DEVICE_RGBLIGHT;
	}

	public boolean isON() {
		return isON;
	}
	
	public void setON() {
		setON(true);
	}
	
	public void setOFF(){
		setON(false);
	}
	
	public void toggleON() {
		if(isON)
			setOFF();
		else
			setON();
	}
	
	/**
	 * Inverts setLightNumPerc, so brightPerc 0.6 gives progress 50; returns 0 while off or before
	 * any status has arrived.
	 */
	public int getBrightSeekBarProgress(SeekBar sb){
		int pro = 0;
		if (status != null && isON) {
			pro =(int)(brightPerc * 100-10);
		}
		return pro;
	}
	public int getColorSeekBarProgress(SeekBar sb){
		int pro= 0;
		if (status != null && isON) {
			pro = Math.round(yellowPerc*sb.getMax());
		}
		return pro;
	}
	public void setLightNumPerc(int progress,SeekBar sb){
		// Offset by 0.1 so progress 0 still gives 10% brightness; progress 90 gives 1.0.
		brightPerc = ((float)progress/100f)+0.1f;
	}
	public void changeLight(boolean sync){
		try{
			if (status != null ) {
				// Example: yellow 128, white 384 and brightPerc 0.5 send 64 and 192, each as a
				// big-endian 16-bit pair after four zero bytes.
				int yellow = Math.round(status.yellow*brightPerc);
				int white = Math.round(status.white*brightPerc);
				byte ch = (byte)(yellow >> 8);
				byte cl = (byte) yellow;
				byte wh = (byte)(white >> 8);
				byte wl = (byte)(white);
				GLog.d("sky","changeLight yellow : " + yellow +" white  : " + white); 
				sendCmd(true, deviceModel, (byte)0x03, new byte[] { 0, 0, 0, 0,ch, cl, wh, wl });
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setON(boolean on)
	{
		isON = on;
		// Sent with no payload and with the packet's clear-same-type flag off.
		sendCmd(false, deviceModel, isON?(byte)0x01 : (byte)0x02, null);
		GLog.d("sky"," cmd Power " + isON); 
	}

	public void setStatusColor(int progress,SeekBar bar) {
		if (status != null) {
			// Example: progress 25 on a bar with max 100 gives 128 yellow and 384 white.
			yellowPerc  = (float)progress/bar.getMax();
			int yellownum = Math.round(yellowPerc*whitefixfull);
			if(yellownum > whitefixfull )
				yellownum = whitefixfull;
			status.yellow = yellownum;
			status.white = whitefixfull - yellownum;
			GLog.d("sky","yellow : " + status.yellow + " white  : " + status.white); 
		}
	}

	public void newYWLightStatus(byte[] extdata, boolean isServerAck) {
		if (status == null)
			status = new YwLightStatus(extdata, isServerAck);
		else
			status.parseData(extdata, isServerAck);
		isON = status.ison;
		
	}

	public class YwLightStatus {
		public boolean ison;
		public boolean freedommode;
		public int yellow =0;
		public int white = 0;

		/**
		 * Exceptions from parsing are printed and swallowed, leaving ison false and both levels 0.
		 */
		public YwLightStatus(byte[] status, boolean isServerAck) {
			try{
				parseData(status, isServerAck);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		public void parseData(byte[] status, boolean isServerAck) {
			if (!isServerAck) {
				ison = false;
				freedommode = false;
				white = 0x00;
				yellow = 0x00;
			}else {
				// Bytes 0 and 1 read as true when 1 or less; a server-ack reply needs at least 10
				// bytes when on, or the indexing throws.
				ison = (status[0]>1)?false:true;
				freedommode = (status[1]>1)?false:true;
				
				if(ison){
					// yellow and white levels are big-endian 16-bit values
					int yellow = 256 * (status[6]&0xff)+(status[7]&0xff);
					int white = 256 * (status[8]&0xff) + (status[9]&0xff);
					GLog.d("sky","return Data:yellow "+yellow +"white "+white);
					int total = yellow  + white ; 
					
					// brightPerc ends up as yellow over its full-scale share; for example yellow
					// 64 and white 192 give yellowPerc 0.25, yellowtm 128 and brightPerc 0.5.
					if(yellow > 0 ){
						yellowPerc = (float)yellow / total;// 0-1
						int yellowtm = Math.round( yellowfixfull * yellowPerc);
						brightPerc = (float)yellow / yellowtm;
					}else{
						yellowPerc = 0;
						brightPerc = (float)white/ whitefixfull;
					}
					// When both levels are zero, the last stored levels are kept and yellowPerc is
					// rebuilt from the stored yellow, so the color split survives an all-off
					// reply.
					if(brightPerc == 0)
						yellowPerc = (float)this.yellow / (float)yellowfixfull;
					else{
						this.yellow = yellow;
						this.white  = white;
					}
				}
			}
		}
	}

	
	/**
	 * Synchronized on the device, so taking a sequence number and sending run for one caller at a
	 * time; the sync argument becomes the packet's clear-same-type setting.
	 */
	private synchronized void sendCmd(boolean sync, DeviceModel map,
			byte funCode, byte[] cmdData) {
		
		byte devVer = (byte) map.getDeviceversion();
		String rcMoteAddr = map.getRcdeviceaddr();
		Packet packet = new Packet(DeviceDefines.DEVICE_RGBLIGHT, devVer, funCode,
				netService.getSeq(seqH), ConvertUtils.boxAddrStringToByteArray(rcMoteAddr), cmdData, null);
		packet.setIsClearSameTypePacket(sync);
		netService.sendPkt(packet, map.getModelMap());
		GLog.d("tag", "seq---->" + packet.getSeq());
	}

}
