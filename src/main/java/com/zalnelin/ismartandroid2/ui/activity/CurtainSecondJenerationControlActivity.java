/*
 * Base screen for second-generation curtain controls: onCreate reads the DeviceModel from the
 * "deviceinfo" extra and keeps its remote address, and onServiceConnected then builds the
 * CurtainSencodJenerationDevice from it and starts status polling. onCreate must therefore run
 * first, and irdev stays null until the service connects. Subclasses override callbackSuccess and
 * callbackFail, use isCurrentDevice to tell which motor a packet came from, and send commands
 * through helpers that pass a function code and payload to the device. Polling stops in onPause,
 * and the remaining helpers format weekly timer repeats and compute the next time of day as epoch
 * seconds.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.CurtainSencodJenerationDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 第二代窗帘
 */
public class CurtainSecondJenerationControlActivity extends BaseControlActivity {

	iSmartApplication isapp; // 全局变量

	protected DeviceModel deviceModel;
	protected CurtainSencodJenerationDevice irdev;

	/**
	 * Holds one MAC, or two joined by "&" for a two-motor curtain; isCurrentDevice compares it
	 * case-insensitively.
	 */
	protected String addressTemp;// 远程盒地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		Glog.V("LZP", "device:" + deviceModel.toString());
		isapp = (iSmartApplication) getApplication();
		addressTemp = deviceModel.getRcdeviceaddr();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (irdev != null) {
			irdev.stopStatus();
		}
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		GLog.v("LZP", "onServiceConnected");
		if (irdev == null) {
			getIntent().getExtras();
			irdev = new CurtainSencodJenerationDevice(isapp, mSeqH, deviceModel);

			irdev.setContext(this);
		} else {
			// On reconnection the existing device is kept and only takes the new mSeqH.
			irdev.seqH = mSeqH;
		}
		if (irdev != null) {
			irdev.startStatus();
		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		
	}

	@Override
	protected void callbackFail(Packet dataPacket) {

	}

	/**
	 * Sends function code 2 with a one-byte payload holding the target position; irdev must
	 * already exist.
	 */
	protected boolean sendCurtainElecCMD(boolean resend, int number, int location) {
		return irdev.sendCurtainElecCMD(resend, true, number, (byte) 2, new byte[] { (byte) location });
	}

	protected boolean sendCurtainTimmingCMD(int number, boolean flag, int timerID) {
		return false;
	}

	/**
	 * Sends function code -5 carrying the time bytes built by the caller.
	 */
	protected boolean sendCurtainTimeSyc(int number, byte[] data) {
		return irdev.sendCurtainElecCMD(true, true, number, (byte) -5, data);	
	}

	/**
	 * Polling stops before the timer data goes out with function code 4, and it is not restarted
	 * here.
	 */
	protected boolean sendCurtainTimmingCMD(int number, byte[] data) {
		if (irdev != null) {
			irdev.stopStatus();
		}
		return irdev.sendCurtainElecCMD(true, true, number, (byte) 4, data);
	}

	/**
	 * Returns the index of the packet's source MAC within the address list, 0 for a single
	 * matching address, or -1 for no match; for example, address "aa&bb" and a packet from BB
	 * gives 1, and if a MAC repeats the last match wins.
	 */
	protected int isCurrentDevice(Packet dataPacket) {
		int number = -1;
		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();

		
		GLog.d("tag", "seq-fail--->" + dataPacket.getSeq());

		String macTemp = addressTemp.toUpperCase();
		if (macTemp.contains("&")) {
			String add[] = macTemp.split("&");
			for (int i = 0; i < add.length; i++) {
				if (mac.equals(add[i])) {
					number = i;
				}
			}
			return number;
		}

		if (mac.equals(macTemp)) {
			number = 0;
		}
		return number;

	}

	/**
	 * 获取周的信息
	 * 
	 * @param repeat
	 * @param weekly
	 */
	protected String getWeeklyInfo(byte repeat, byte weekly) {
		String str = "";
		// Bit i of weekly selects arrTemp[i], Sunday through Saturday; repeat 1 means a one-off
		// timer whatever weekly holds.
		int arrTemp[] = new int[]{R.string.sunday_temp,R.string.monday_temp,R.string.tuesday_temp,R.string.wednesday_temp,
				R.string.thursday_temp,R.string.friday_temp,R.string.saturday_temp};
		if (repeat == 1) {
			str = getResources().getString(R.string.once_timming);
		} else {
			GLog.v("LZP", "weekly:" + weekly + " " + (weekly & 0x41));
			GLog.v("LZP", "weekly:" + weekly + " " + (weekly & 0x3e));
			// A value of 0 gives an empty string, all low seven bits set gives everyday, and 0x3e
			// (Monday to Friday), with or without the top bit, gives working days.
			if (weekly == (byte) 0) {
				return str;
			}
			if ((weekly & 0x7f) == 0x7f || (weekly & 0xff) == 0xff) {
				str = getResources().getString(R.string.everyday);
				return str;
			}
			if (weekly == (byte) 0xbe || weekly == (byte) 0x3e) {
				str = getResources().getString(R.string.working_day);
				return str;
			}
			// Otherwise the set days are listed, each followed by a space; for example, 0x05 gives
			// Sunday and Tuesday.
			for (int i = 0; i < 7; i++) {
				if (((weekly >> i) & 0x01) != 0x0) {
					str += getResources().getString(arrTemp[i]) + " ";
				}
			}
		}
		return str;
	}


	/**
	 * 获取时间0字区时间
	 */
	protected long getZeroZoneTime(int hour, int minus) {
		long currentTimeUTC = System.currentTimeMillis();

		GLog.v("LZP", "currentTimeUTC" + currentTimeUTC);
		GLog.v("LZP", "minus" + minus);

		Date data = new Date(currentTimeUTC);
		// Builds today's date at hour:minus:00 in the default time zone so it can be compared with
		// now.
		GregorianCalendar cl = new GregorianCalendar();
		cl.setTime(data);
		GregorianCalendar clTemp = new GregorianCalendar(cl.get(GregorianCalendar.YEAR), cl.get(GregorianCalendar.MONTH), cl.get(GregorianCalendar.DAY_OF_MONTH), hour,
				minus, 0);
		GLog.v("LZP", "cl " + cl.get(GregorianCalendar.YEAR) + " " + cl.get(GregorianCalendar.MONTH) + " " + cl.get(GregorianCalendar.DAY_OF_MONTH) + " "
				+ cl.get(GregorianCalendar.HOUR_OF_DAY) + " " + cl.get(GregorianCalendar.MINUTE) + " " + cl.get(GregorianCalendar.SECOND));
		GLog.v("LZP", "clTemp " + clTemp.get(GregorianCalendar.YEAR) + " " + clTemp.get(GregorianCalendar.MONTH) + " " + clTemp.get(GregorianCalendar.DAY_OF_MONTH) + " "
				+ clTemp.get(GregorianCalendar.HOUR_OF_DAY) + " " + clTemp.get(GregorianCalendar.MINUTE) + " " + clTemp.get(GregorianCalendar.SECOND));
		long currentTimeGMT = cl.getTime().getTime();

		// dateTemp and data only feed the log lines.
		Date dateTemp = new Date();
		dateTemp.setDate(clTemp.getTime().getDate());

		GLog.v("LZP", "data " + data.getYear() + " " + data.getMonth() + " " + data.getDay() + " " + data.getHours() + " " + data.getMinutes() + " " + 0);
		GLog.v("LZP", "dateTemp " + dateTemp.getYear() + " " + dateTemp.getMonth() + " " + dateTemp.getDay() + " " + dateTemp.getHours() + " " + dateTemp.getMinutes()
				+ " " + 0);
		long answerGMT = clTemp.getTime().getTime();
		GLog.v("LZP", "currentTimeGMT:" + currentTimeGMT + " answer:" + answerGMT);
		// A time already past today moves to tomorrow, so at 14:30 a request for 9:00 returns
		// tomorrow's 9:00 in epoch seconds.
		if (answerGMT < currentTimeGMT) {
			answerGMT += 24 * 3600 * 1000;
		}

		return answerGMT / 1000;
	}

}
