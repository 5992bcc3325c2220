/*
 * Polls the status of one room. A daemon Timer runs a task every 11 seconds; if no query went out
 * within the last interval, it sends function 0xFF for the environment model, when one is set, and
 * function 0x08 to the room's gateway. getStatus clears queued packets and queries at once on a
 * new thread. stopStatus and cancleTimer stop the timer, and cancleTimer also unregisters the seqH
 * callback and drops the room and context. sendCmd builds and sends every packet through
 * NetworkServiceConnector.
 */
package com.evsabex.ismartandroid2.devices;

import android.content.Context;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.controlService.NetworkServiceConnector;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class LivingRoomDevice {

	public static final String TAG = "LivingRoomDevice";

	/**
	 * 在这个区间内至少刷新获取一次
	 */
	private static final int interval = 11 * 1000; // 设备状态轮询时间间隔
	int repeatCount = 0;

	/**
	 * Sequence group given to getSeq, clearSameTypePacket and unregisterCallback, tying this
	 * room's packets and callback together.
	 */
	public byte seqH;
	private DeviceModel environmentModel; // 当前环境信息的对象，比较特殊
	private Context context;
	private String room;
	private String gwMac; // 网关的mac地址
	private TimerTask task;
	private Timer timer;
	/**
	 * Millisecond time of the last status query; stopStatus resets it to 0 so the next timer run
	 * queries at once.
	 */
	private long lastSendTime;

	public LivingRoomDevice(Context context, byte seqH, String room) {
		this.seqH = seqH;
		this.room = room;
		this.context = context;
	}
	
	/**
	 * 设置当前环境信息的对象，环境信息对象是特殊对象
	 * @param environmentModel
	 */
	public void setEnvironmentModel(DeviceModel environmentModel) {
		this.environmentModel = environmentModel;
	}

	/**
	 * 开始轮询，立即首次获取
	 */
	public synchronized void startStatus() {
		// A task is scheduled only when none exists. A running timer is cancelled and its task
		// cleared here, so a restart schedules again.
		if (null != timer) {
			timer.cancel();
			timer = null;
			task = null;
		}
		timer = new Timer(true);
		if (timer != null && task == null) {
			task = createTimeTask();
			// A delay of 0 runs the first check right away, but it only queries if lastSendTime is
			// at least one interval old.
			timer.schedule(task, 0, interval);
		}
	}
	
	/**
	 * Returns before the packets are sent; the query also refreshes lastSendTime, which delays the
	 * next timer query.
	 */
	public void getStatus() {
		new Thread() {
			@Override
			public void run() {
				clearPacket();
				getDeviceStatus();
			}
		}.start();
	}

	public synchronized void stopStatus() {
		lastSendTime = 0;
		// The task is cancelled here, before startStatus can run again; only the pending
		// packets are cleared on a new thread.
		if (null != task) {
			task.cancel();
			task = null;
		}

		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		new Thread() {
			@Override
			public void run() {
				GLog.i(TAG, "stopStatus room" + room);
				// 停止轮询时 ，清除之前没有处理掉的包
				clearPacket();
			}
		}.start();
	}

	/**
	 * Stops polling like stopStatus but without clearing packets, then unregisters the seqH
	 * callback and nulls room and context.
	 */
	public void cancleTimer() {
		if (null != task) {
			task.cancel();
			task = null;
		}

		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		NetworkServiceConnector.getInstance(context).unregisterCallback(seqH);
		room = null;
		context = null;
	}

	/**
	 * 向下层发送数据
	 * 
	 * @param deviceMap
	 * @param func
	 * @param data
	 * @param irMac
	 */
	public synchronized void sendCmd(DeviceModel deviceMap, byte func,
			byte[] data, String irMac) {
		// When irMac is given it replaces the model's own address.
		byte deviceType = ConvertUtils.deviceTypeToByte(deviceMap.getDevicetype());
		byte deviceVer = (byte) deviceMap.getDeviceversion();
		String moteAddr = deviceMap.getRcdeviceaddr();
		if (irMac != null) {
			moteAddr = irMac;
		}

		// A function 0x08 packet for a GATEWAY model is sent with device type 0 to gwMac, which
		// stays null until setGwMac is called.
		if (func == 0x08 && deviceMap.getDevicetype().equals(
				"GATEWAY")) {
			deviceType = 0;
			moteAddr = gwMac;
		}

		Packet dataPacket = new Packet(deviceType, deviceVer, func,
				NetworkServiceConnector.getInstance(context).getSeq(seqH),
				ConvertUtils.boxAddrStringToByteArray(moteAddr), data, null);
		NetworkServiceConnector.getInstance(context).sendPkt(dataPacket, deviceMap.getModelMap());
	}

	public String getGwMac() {
		return gwMac;
	}

	/**
	 * 设置网关的mac
	 * @param gwMac
	 */
	public void setGwMac(String gwMac) {
		this.gwMac = gwMac;
	}

	private TimerTask createTimeTask() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				GLog.i(TAG, "testf,TimerTask");
				long current = System.currentTimeMillis();
				// Skips a run when a query went out less than 11 seconds ago, for example through
				// getStatus 5 seconds earlier.
				if (current - lastSendTime >= interval) {
					getDeviceStatus();
				}
			}
		};
		return task;
	}

	private void getDeviceStatus() {
		GLog.i(TAG, "testf,getDeviceStatus");

		// Set before both queries. The timer task compares against it.
		lastSendTime = System.currentTimeMillis();

		if (environmentModel != null) {
			sendCmd(environmentModel, (byte) 0xFF, null, null);
		}

		// Throwaway model holding only the room and the type GATEWAY; sendCmd then swaps in gwMac
		// and device type 0.
		DeviceModel boxMap = new DeviceModel();
		boxMap.setRoom(room);
		boxMap.setDevicetype("GATEWAY");
		sendCmd(boxMap, (byte) 0x08, null, null);
	}

	private void clearPacket() {
		NetworkServiceConnector.getInstance(context)
				.clearSameTypePacket(seqH);
	}

}
