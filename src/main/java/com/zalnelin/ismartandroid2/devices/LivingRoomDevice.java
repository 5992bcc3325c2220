/*
 * Polls the status of one room's devices on a timer. getQueryDevice loads the room's device list
 * and its ENVSENSER sensors and has to run first. startStatus or getStatus then schedule a task,
 * first after 0.5 s and then every 8 s, that sends function 0xFF to each sensor and a gateway
 * query to the MAC set by setGwMac. stopStatus ends polling; cancleTimer also unregisters the
 * callback and clears references, after which the task does nothing. The task and sendCmd share
 * the instance lock, so a send can't interleave with cancleTimer.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.GateOnlineStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkManager;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LivingRoomDevice {
	private List<DeviceModel> listDeviceModel;
	private List<DeviceModel> listEnvironmentModels;
	public byte seqH;

	private Timer timer;
	private TimerTask task;
	private String room;
	private String gwMac;
	private Context context;
	int repeatCount = 0;
	public final static String TAG = "LivingRoomDevice";

	private iSmartApplication isapp;

	public LivingRoomDevice(iSmartApplication isapp, Context context,
			byte seqH, String room) {
		this.isapp = isapp;
		this.seqH = seqH;
		this.room = room;
		this.context = context;
	}

	/**
	 * 初始化
	 */
	public List<DeviceModel> getQueryDevice() {
		if (listDeviceModel != null)
			listDeviceModel.clear();
		listDeviceModel = DeviceManager.getInstance().listDeviceNoIRMapsByRoom(
				room);
		listEnvironmentModels = DeviceManager.getInstance().getDeviceByTypeAtRoom("ENVSENSER",
				room);
		return listDeviceModel;
	}

	/**
	 * 获取状态
	 */

	public void getStatus() {
		// Needs getQueryDevice to have run, since the list is read without a null check, and
		// schedules only when neither a timer nor a task exists.
		if (listDeviceModel.size() > 0 && timer == null && task == null) {
			task = createTimeTask();
			timer = new Timer(true);
			timer.schedule(task, 500, 8000);
		}
	}

	/**
	 * 发送后但并不等待返回
	 */
	public void startStatus() {
		GLog.i(TAG, "startStatus room " + room);
		if (listDeviceModel == null || listDeviceModel.size() <= 0)
			return;
		// Reuses an existing timer and schedules only when no task is pending, so repeated calls
		// don't stack tasks.
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timer != null && task == null) {
			task = createTimeTask();
			timer.schedule(task, 500, 8000);
		}
	}

	/**
	 * 终止定时器与执行任务
	 */

	public void stopStatus() {
		GLog.i(TAG, "stopStatus room" + room);

		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Keeps the callback and the lists, so startStatus can restart polling; only same-type
		// packets for seqH are cleared.
		NetworkServiceConnector.getInstance(isapp).clearSameTypePacket(seqH);

	}

	/**
	 * 当离开此界面时，让定时器和执行任务置为空
	 */

	public synchronized void cancleTimer() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		NetworkServiceConnector.getInstance(isapp).unregisterCallback(seqH);
		isapp = null;
		room = null;
		context = null;
		listDeviceModel = null;
	}

	/**
	 * 发送命令
	 */
	public synchronized void sendCmd(DeviceModel deviceMap, byte func,
			byte[] data, String irMac) {
		byte deviceType = ConvertUtils.deviceTypeToByte(deviceMap
				.getDevicetype());
		byte deviceVer = (byte) deviceMap.getDeviceversion();
		String moteAddr = deviceMap.getRcdeviceaddr();
		// A non-null irMac replaces the model's own address.
		if (irMac != null)
			moteAddr = irMac;
		// The gateway query goes to the box type and gwMac instead of the model's own type and
		// address, so gwMac must be set before polling.
		if (func == (byte) 0x08
				&& deviceMap.getDevicetype().equals("GATEWAY")) {
			deviceType = DeviceDefines.DEVICE_BOX;
			moteAddr = gwMac;
		}

		Packet dataPacket = new Packet(deviceType, deviceVer, func,
				NetworkServiceConnector.getInstance(isapp).getSeq(seqH),
				ConvertUtils.boxAddrStringToByteArray(moteAddr), data, null);
		NetworkServiceConnector.getInstance(isapp).sendPkt(dataPacket,
				deviceMap.getModelMap());
	}

	public String getGwMac() {
		return gwMac;
	}

	public void setGwMac(String gwMac) {
		this.gwMac = gwMac;
	}

	// 创建定时器
	private TimerTask createTimeTask() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				synchronized (LivingRoomDevice.this) {
				if (isapp == null || listDeviceModel == null)
					return;
				GLog.v("LZP", System.currentTimeMillis() + "");
				GatewayStatus gs = NetworkManager.getInstance(isapp)
						.findGatewary(gwMac);
				if (gs != null) {
					// On LAN every poll goes out; otherwise polls alternate, e.g. count 0 sends
					// and becomes 1, the next poll sees 1, resets to 0 and skips, and the one
					// after sends again.
					if (gs.getOnlineStatus() == GateOnlineStatus.LAN || repeatCount <= 0) {
						repeatCount++;
					} else {
						repeatCount = 0;
						return;
					}
				} else {
					return;
				}
				for (DeviceModel deviceMap : listEnvironmentModels) {
					sendCmd(deviceMap, (byte) 0xFF, null, null);
				}
				// Uses the room's first device; the list is non-empty whenever the task was
				// scheduled by startStatus or getStatus.
				DeviceModel boxMap=listDeviceModel.get(0);
				
				// This temporarily retags the room's first device model as GATEWAY for the query.
				String oldType = boxMap.getDevicetype();
				boxMap.setDevicetype("GATEWAY");
				try {
					sendCmd(boxMap, (byte) 0x08, null, null);// 获取网关数据
				} finally {
					// Restoring in finally keeps the shared model's own type even if the send
					// throws.
					boxMap.setDevicetype(oldType);
				}
				return;
				}
			}
		};
		return task;
	}
}
