/*
 * Models a power-metering smart socket: it builds command payloads and parses the device's binary
 * replies into plain holder objects. Outgoing commands go through the inherited sendCMD. Inbound
 * byte arrays are decoded by the explain* methods into DeviceStatus, AlertTime[] or OverLoadData.
 * startQuery runs a daemon Timer that polls either status (0x04) or overload settings (0x06), and
 * stopQuery cancels it. The two static helpers convert between a long and a 4-byte unsigned
 * big-endian array, and both the encoders and decoders depend on them.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class PowerControlCaculatorDevice extends SmartDevice {

	public PowerControlCaculatorDevice(Context context, DeviceModel deviceModel) {
		super(context);
		this.deviceModel = deviceModel;
	}
	/**
	 * Returns a fresh, zero-filled holder for explainPowerControlStatus to fill; nothing is read
	 * from the device here.
	 */
	public DeviceStatus getDeviceStatus() {
		return new DeviceStatus();
	}
	public OverLoadData getOverLoadData() {
		return new OverLoadData();
	}
	/**
	 * Decoded live status. The alarm fields hold single signed bytes, and the measurements are
	 * unsigned 4-byte big-endian values.
	 */
	public class DeviceStatus {
		public int deviceStatu;// 设备状态
		public int deviceAlertStatus;//告警状态
		public int overVolAlarm;
		public int UnderVolAlarm;
		public int OverLoadAlarm;
		public int UnderLoadAlarm;
		public int LoadLoseAlarm;
		public long VolVal; //电压
		public long CurVal; //电流
		public long PowerVal; //功率
		public long EnergyVal; //能量
		public long TotalEnergy;//本次设备总共用的电量
	}
	/**
	 * Overload thresholds, each a one-byte enable flag plus a 4-byte value, in the same order as
	 * the wire layout that explainOverLoadData and sendSetOverload use.
	 */
	public static class OverLoadData implements Serializable{

		private static final long serialVersionUID = -5642246028692755759L;

		public byte OverVolSet = 0;

		public long OverVolVal = 0;

		public byte UnderVolSet = 0;

		public long UnderVolVal = 0;

		public byte OverLoadSet = 0;

		public long OverLoadVal = 0;

		public byte UnderLoadSet = 0;

		public long UnderLoadVal = 0;

		public byte LoadLoseSet = 0;

		public long LoadLoseVal = 0;
	}

	
	/**
	 * One timer slot; number is 1-based (1..5) and selects its 8-byte slot in the timer payload.
	 */
	public class AlertTime {
		public byte number = 0;
		public byte setStatus = 0;//0-无效 1-有效
		public byte RepeatFlag = 0;//重复标志 0-无 1-按星期一次性定时
		public byte Week = 0;//每周那天执行
		public long UTCSec = 0;//utc秒
	}
	
	public static final int QUERY_TIMMING = 1;
	public static final int QUERY_OVERLOAD = 2;

	public void sendSysTime(byte[] time){
		sendCMD((byte)0xFB, time,true);
	}
	public void sendClearCurrentPowerHasUsed(){
		 sendCMD((byte)0x07, null,true);
	}
	public void sendSetDeviceStatusON(boolean on){
		byte cmd = on?(byte)0x01:(byte)0x02;
		sendCMD(cmd, null,true);
	}
	private Timer timer;
	
	private TimerTask task = null;
	/**
	 * The timer and task are created only once, so later calls, even with a different type, do
	 * nothing until stopQuery clears the task. The first poll is sent after 100 ms, then every
	 * 8300 ms.
	 */
	public void startQuery(final int type) {
		GLog.v("LZP","startStatus:"+getDeviceVersion());
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timer != null&&task==null) {
            if (task == null) task = createQueryTimmingTask(type);
            timer.schedule(task, 100, 8300);
		}
	}
	/**
	 * Cancels the task before the timer and nulls both, so a later startQuery builds new ones;
	 * queued packets of this sequence group are also dropped.
	 */
	public void stopQuery() {
		if(task!=null){
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		netService.clearSameTypePacket(seqH);
	}
	private TimerTask createQueryTimmingTask(final int type){
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (getDeviceMac() == null) {
					return;
				} else {
					// Skips this tick if any packet went out within the last 5000 ms;
					// perPacketSendedSeconds holds a millisecond timestamp despite its name.
					boolean sendpkt = true;
					// 判断是否暂停刷新状态
					if (perPacketSendedSeconds != 0L) {
						if(System.currentTimeMillis() - perPacketSendedSeconds <= 5000L){
							sendpkt = false;
						} 

					}
					// 更新上次发送时间
					if (sendpkt) {
						perPacketSendedSeconds = System.currentTimeMillis();
						switch(type){
						case QUERY_TIMMING:
							sendCMD((byte)0x04, null,true);
							break;
						case QUERY_OVERLOAD:
							sendCMD((byte)0x06, null,true);
							break;
						// Any type other than QUERY_OVERLOAD falls back to the status query 0x04.
						default:
							sendCMD((byte)0x04, null,true);
							break;
						}
					}
				}
			}
		};
		return task;
	}
	// 设置定时参数
	public static final int TIME_INVALD = 0;
	public static final int TIME_VALID = 1;
	public static final int TIME_VALD_ALAWAYS = 0xff;//始终有效
	public void sendSetTimming(AlertTime time){
		// A slot number of 0 or a null argument only logs and sends nothing.
		if(time==null||time.number==0){
			GLog.v("LZP", "定时器位置为0,无效");
		}else{
			// The 44-byte payload is a 4-byte header plus five 8-byte slots, and only the
			// addressed slot is filled. For number=2 the slot starts at 12: bytes 12..15 hold
			// number, status, repeat and week, and 16..19 hold UTCSec. number must be 1..5 to stay
			// inside the array.
			byte[] timmer = new byte[8*5+4];
			timmer[(time.number-1)*8+4] = time.number;
			timmer[(time.number-1)*8+1+4] = time.setStatus;
			timmer[(time.number-1)*8+2+4] = time.RepeatFlag;
			timmer[(time.number-1)*8+3+4] = time.Week;
			byte[] utc = longToByteArr(time.UTCSec);
			System.arraycopy(utc, 0, timmer, (time.number-1)*8+8, utc.length);
			sendCMD((byte)0x03, timmer,true);
		}
	}
	public static final int ON  = 0x01;
	public static final int OFF = 0x02;
	public static final int ALERT_INVALID = 0x00;
	public static final int ALERT_VALID = 0x01;
	/**
	 * Expects exactly 29 bytes, otherwise returns null. Bytes 2 and 3 are not read, and five
	 * unsigned big-endian 4-byte values start at offsets 9, 13, 17, 21 and 25.
	 */
	public DeviceStatus explainPowerControlStatus(DeviceStatus deviceStatu,byte[] data) {
		if(deviceStatu==null||data==null||data.length!=29) {
			return  null;
		}
		deviceStatu.deviceStatu=data[0];
		deviceStatu.deviceAlertStatus=data[1];
		deviceStatu.overVolAlarm=data[4];
		deviceStatu.UnderVolAlarm=data[5];
		deviceStatu.OverLoadAlarm=data[6];
		deviceStatu.UnderLoadAlarm=data[7];
		deviceStatu.LoadLoseAlarm=data[8];
		// The one scratch array is reused for each field, which is safe because byteToLong reads
		// it fully before the next copy.
		byte[] byteTemp = new byte[4];
		System.arraycopy(data, 9, byteTemp, 0, 4);
		deviceStatu.VolVal=byteToLong(byteTemp);
		System.arraycopy(data, 13, byteTemp, 0, 4);
		deviceStatu.CurVal=byteToLong(byteTemp);
		System.arraycopy(data, 17, byteTemp, 0, 4);
		deviceStatu.PowerVal=byteToLong(byteTemp);
		System.arraycopy(data, 21, byteTemp, 0, 4);
		deviceStatu.EnergyVal=byteToLong(byteTemp);
		System.arraycopy(data, 25, byteTemp, 0, 4);
		deviceStatu.TotalEnergy=byteToLong(byteTemp);
		return deviceStatu;
	}
	/**
	 * Needs a 44-byte reply laid out like the sendSetTimming payload. A null array, or one not
	 * holding exactly five entries, is replaced by five new AlertTime objects; otherwise the
	 * caller's objects are overwritten in place.
	 */
	public AlertTime[] explainTimmingData(AlertTime[] alertTimes, byte[] data) {
		if(data==null||data.length!=44) {
			return  null;
		}
		if(alertTimes==null||alertTimes.length!=5){
			alertTimes = new AlertTime[] {new AlertTime(),new AlertTime(),new AlertTime(),new AlertTime(),new AlertTime()};
		}	
		for (int i = 0; i < alertTimes.length; i++) {		      	               	
			alertTimes[i].number=data[i*8+4];
			alertTimes[i].setStatus=data[i*8+4+1];
			alertTimes[i].RepeatFlag=data[i*8+4+2];
			alertTimes[i].Week=data[i*8+4+3];
			byte[] byteTemp = new byte[4];
			System.arraycopy(data, i*8+4+4, byteTemp, 0, 4);
			alertTimes[i].UTCSec=byteToLong(byteTemp); 
		} 
		return alertTimes;
	}
	/**
	 * 29 bytes: a 4-byte header, then five groups of flag + 4-byte value at offsets 4, 9, 14, 19
	 * and 24.
	 */
	public OverLoadData explainOverLoadData(OverLoadData overLoadData, byte[] data) {
		if(overLoadData==null||data==null||data.length!=29) {
			return  null;
		}
		overLoadData.OverVolSet=data[4];
		byte[] byteTemp = new byte[4];
		System.arraycopy(data, 5, byteTemp, 0, 4);
		overLoadData.OverVolVal=byteToLong(byteTemp);
		overLoadData.UnderVolSet=data[9];
		System.arraycopy(data, 10, byteTemp, 0, 4);
		overLoadData.UnderVolVal=byteToLong(byteTemp);
		overLoadData.OverLoadSet=data[14];
		System.arraycopy(data, 15, byteTemp, 0, 4);
		overLoadData.OverLoadVal=byteToLong(byteTemp);
		overLoadData.UnderLoadSet=data[19];
		System.arraycopy(data, 20, byteTemp, 0, 4);
		overLoadData.UnderLoadVal=byteToLong(byteTemp);
		overLoadData.LoadLoseSet=data[24];
		System.arraycopy(data, 25, byteTemp, 0, 4);
		overLoadData.LoadLoseVal=byteToLong(byteTemp);
		return overLoadData;
	}

	public void sendSetOverload(OverLoadData overLoadData) {
		if(overLoadData==null){
			GLog.v("LZP", "负载位置为0,无效");
		}else{
			// Zero-valued fields are skipped, which gives the same bytes because a new array is
			// already zero.
			byte[] overload = new byte[25+4];
			if(overLoadData.OverVolSet!=0) overload[0+4] = overLoadData.OverVolSet;
			if(overLoadData.OverVolVal!=0){
				byte[] OverVol = longToByteArr(overLoadData.OverVolVal);
				System.arraycopy(OverVol, 0, overload, 1+4, OverVol.length);
			}
			if(overLoadData.UnderVolSet!=0) overload[5+4] = overLoadData.UnderVolSet;
			if(overLoadData.UnderVolVal!=0){
				byte[] UnderVol = longToByteArr(overLoadData.UnderVolVal);
				System.arraycopy(UnderVol, 0, overload, 6+4, UnderVol.length);
			}
			if(overLoadData.OverLoadSet!=0) overload[10+4] = overLoadData.OverLoadSet;
			if(overLoadData.OverLoadVal!=0){
				byte[] OverLoad = longToByteArr(overLoadData.OverLoadVal);
				System.arraycopy(OverLoad, 0, overload, 11+4, OverLoad.length);
			}
			if(overLoadData.UnderLoadSet!=0) overload[15+4] = overLoadData.UnderLoadSet;
			if(overLoadData.UnderLoadVal!=0){
				byte[] UnderLoad = longToByteArr(overLoadData.UnderLoadVal);
				System.arraycopy(UnderLoad, 0, overload, 16+4, UnderLoad.length);
			}
			if(overLoadData.LoadLoseSet!=0) overload[20+4] = overLoadData.LoadLoseSet;
			if(overLoadData.LoadLoseVal!=0){
				byte[] loadlose = longToByteArr(overLoadData.LoadLoseVal);
				System.arraycopy(loadlose, 0, overload, 21+4, loadlose.length);
			}
			sendCMD((byte)0x05,overload,true);
		}
	}
	/**
	 * Reads the bytes as unsigned big-endian. For {0,0,1,2}: 0, 0, then 1, then 1*256+2 = 258.
	 */
	public static long  byteToLong( byte[] arr ){  
		long time = 0;  
		for( int i = 0 ; i < arr.length ; i ++ ){  
		      int arrint = arr[i]<0 ? arr[i]+256 : arr[i];
		      GLog.v("LZP","arr:"+arrint);
		      time = time*256 +arrint;
		} 
		return time;  
	} 
	// 返回四字节大端序的内容
	public static byte[] longToByteArr(long w){
		byte[] timeArrTemp = new byte[4];
		long time = w;
		GLog.v("LZP", " time:"+time);
		int j =0;
		while(true){
			if(time/256 > 0){
				timeArrTemp[j++] = (byte)(time%256);
				time = time/256;
				GLog.v("LZP", " time:"+time+" "+timeArrTemp[j-1]);  
			}else{
		    	 timeArrTemp[j++] = (byte)(time%256);
		    	GLog.v("LZP", " "+timeArrTemp[j-1]);
		    	break;
			}  
		}
		byte[] timeArr = new byte[4];
		for(int i=0;i<4;i++){
			timeArr[i] = timeArrTemp[4-i-1];
		}
		return timeArr;
	}
	
}
