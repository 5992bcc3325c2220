/*
 * Runs as a started service that finds an RGB light and either blinks it in random colors for call
 * and message alerts or switches it on and off for the media button. onStartCommand picks the
 * device and starts GetStatusThread, which waits for the NetworkServiceConnector, registers
 * callback and sends a status query. The reply stores the light's status, RGBW levels and
 * brightness in fields, then starts SendCMDThread, which toggles or blinks and then calls stop().
 * For alerts, stop() writes the saved color and status back; it then stops the service, and a
 * failed reply also stops it.
 */
package com.zalnelin.ismartandroid2.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.controlService.SeqRandomGeneration;
import com.zalnelin.ismartandroid2.devices.RGBLightDevice;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;

import java.util.List;
import java.util.Random;

public class BackgroundService extends Service{
	/**
	 * Holds the chosen device. It is null until a start finds one, and later starts overwrite it.
	 */
	private DeviceModelUnion deviceModelUnion;
	
	//修改灯泡之前的状态
	private int preRed;
	private int preGreen;
	private int preBlue;
	private int preWhite;
	/**
	 * Status byte from the query reply, where 2 means off and 1 means on. stop() sends it back as
	 * the command byte.
	 */
	private int preStatus;
	
	/**
	 * Kept so that a second start does not launch another status thread while one is still alive.
	 */
	private Thread cmdThread;
	/**
	 * Set in callbackSuccess and read by randomColor to scale blink colors to the light's current
	 * level.
	 */
	private float brightness;
	/**
	 * Sequence heads taken in GetStatusThread. callbackSuccess compares a reply's head against
	 * them to tell a status reply from a toggle reply.
	 */
	private byte querySeqH;
	private byte mediaSeqH;
	private NetworkServiceConnector controlService;
	
	public static final String ACTION_Service ="com.evsabex.backgroundService";
	private static final String TAG = "BackgroundService";
	//Background+服务的方式,信息提醒。1.来电，2.新消息，3.qq,4.微信5.安卓媒体按钮
	public static final int Background_phone = 1;
	public static final int Background_msg = 2;
	public static final int Backgroud_qq = 3;
	public static final int Background_webchat = 4;
	public static final int Background_mediabtn = 5;
	
	
	PowerManager.WakeLock wakeLock;
	private SharedPreferences spfs;		//轻用户偏好设置用到
	private String deviceMAC;			//用于获取应用背景灯MAC地址
	private int businessType;			//1-4：来电、新消息、QQ、微信提醒；5：安卓媒体按钮
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The private CONFIG preferences hold the alert light's MAC under the key RGBLIGHT, which
		// is read on every non-media start.
		spfs = getSharedPreferences("CONFIG", MODE_PRIVATE);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start this service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can pass a null intent when it restarts the service, and then nothing is
		// done.
		if (null == intent) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A missing extra gives 0, which takes the else branch like types 1 to 4.
		businessType = intent.getIntExtra("business", 0);
		
		if (businessType == Background_mediabtn) {
			//使手机震动一下。
			InteractionUtils.vibrator(this.getApplicationContext());
			
			//设备MAC地址
			List<DeviceModel> listModel = DeviceManager.getInstance().getDeviceByType("RGBLIGHT");
			// Only the first RGB light is used. With none, deviceModelUnion keeps its previous
			// value.
			if (listModel.size() > 0) {
				DeviceModel deviceModel = listModel.get(0);
				deviceModelUnion = new DeviceModelUnion();
				deviceModelUnion.model = deviceModel;
			}
		} else {
			deviceMAC = spfs.getString("RGBLIGHT", null);
			DeviceModel deviceModel = DeviceManager.getInstance().getDeviceByMac(deviceMAC);
			deviceModelUnion = new DeviceModelUnion();
			deviceModelUnion.model = deviceModel;
			GLog.i("", deviceModel.toString());
		} if (null == deviceModelUnion) {
			return super.onStartCommand(intent, flags, startId);
		}

		deviceModelUnion.isBackgroundService = true;
		GLog.e("tag", "onStartCommand");
		// A start while the status thread is alive only updates businessType and the device, which
		// that thread and its follow-ups read later.
		if (null == cmdThread || !cmdThread.isAlive()) {
			cmdThread = new Thread(new GetStatusThread());
			if (cmdThread.getState() == Thread.State.NEW) {
				cmdThread.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private ICallback callback = new ICallback() {
		@Override
		public void callbackSuccess(Packet dataPacket) {
			// The reply's sequence head routes it: a match with querySeqH is the status reply, and
			// a match with mediaSeqH is the toggle acknowledgement.
			byte seqh = (byte)SeqRandomGeneration.getSeqHeadToDecimal(dataPacket.getSeq());
			if (seqh == querySeqH) {
				final byte[] data = dataPacket.getData();
				preStatus = data[0];
				
				// Reply layout: data[0] is the on/off status, data[1] the freedom mode, then four
				// big-endian 16-bit channels R, G, B, W; for example 0x01, 0x2C gives 300. Masking
				// with 0xff keeps each byte unsigned.
				preRed = ( ((data[2]&0xff)<<8) + (data[3]&0xff) );
				preGreen = ( ((data[4]&0xff)<<8) + (data[5]&0xff) );
				preBlue = ( ((data[6]&0xff)<<8) + (data[7]&0xff) );
				preWhite = ( ((data[8]&0xff)<<8) + (data[9]&0xff) );
				
				// Each channel is divided by its full-scale constant, so a raw value at half of
				// redfixfull gives 0.5.
				float redPercentage = (float)preRed/RGBLightDevice.redfixfull;
				float greenPercentage = (float)preGreen/RGBLightDevice.greenfixfull;
				float bluePercentage = (float)preBlue/RGBLightDevice.bluefixfull;
				float whitePercentage = (float)preWhite/RGBLightDevice.whitefixfull;
				
				//白色亮着时取白色亮度，否则取R、G、B中的最大值
				if (whitePercentage > 0) {
					brightness = whitePercentage;
				} else {
					brightness = redPercentage;
					brightness = brightness > greenPercentage ? brightness : greenPercentage;
					brightness = brightness > bluePercentage ? brightness : bluePercentage;
				}
				//灯泡有可能出现全零现象(太黑了)，此时亮度取0.5
				brightness = brightness > 0 ? brightness : 0.5f;
				// randomColor and stop also send with querySeqH. Unregistering first keeps any
				// replies to them from being parsed as a new status and starting another blink
				// thread.
				controlService.unregisterCallback(querySeqH);
				//开启send 线程
				new Thread(new SendCMDThread()).start();
			} else if (seqh == mediaSeqH) {
				controlService.unregisterCallback(mediaSeqH);
				//使手机震动一下。
				InteractionUtils.vibrator(getApplicationContext());
			}
		}

		@Override
		public void callbackFail(Packet dataPacket) {
			// A failure on either request stops the service, and no restore packet is sent.
			BackgroundService.this.stopSelf();
		}
		@Override
		public IBinder asBinder() {return null;}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GLog.i(TAG, "onDestroy");
		if (null != wakeLock) {
			wakeLock.release();
		}
	}
	
	private class GetStatusThread implements Runnable {
		public GetStatusThread () { }
		@Override
		public void run() {
			controlService = NetworkServiceConnector.getInstance(getApplicationContext());
			
			int i = 0;
			//等待Service连接，最多重试十余次
			while (!controlService.isConnected()) {
				if (i > 10) {
					GLog.e(TAG, "control service 连接失败。");
					return;
				}
				controlService = NetworkServiceConnector.getInstance(getApplicationContext());
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				i++;
			}
			
			// Two heads are taken here, but only the query head is registered now. toggleState
			// registers mediaSeqH just before it sends.
			querySeqH = controlService.getSeqH();
			mediaSeqH = controlService.getSeqH();

			//统一注册监听函数
			controlService.registerCallback(querySeqH, callback);
			
			// Command byte 0xff with no payload asks the light at its box address for its state.
			// The answer arrives in callbackSuccess.
			Packet dataPacket = new Packet(
								(byte)0x10, 
								(byte)deviceModelUnion.model.getDeviceversion(), 
								(byte)0xff, 
								controlService.getSeq((querySeqH)), 
								ConvertUtils.boxAddrStringToByteArray(deviceModelUnion.model.getRcdeviceaddr()), 
								null, 
								null);
			GLog.i(TAG, "getting the light's status...");
			controlService.sendPkt(dataPacket, deviceModelUnion.model.getModelMap());			
		}
	}
	
	private class SendCMDThread implements Runnable {
		public SendCMDThread() { }
		@Override
		public void run() {
			// After toggling, stop() is reached, and for this type it only stops the service.
			if (businessType == Background_mediabtn) {
				toggleState();
			} else {
				// An off light (status 2) is left alone. The thread returns before stop(), so no
				// restore packet is sent.
				if (preStatus == 2) {
					GLog.i(TAG, "the light is off,not going to blink.");
					return;
				}

				// Calls blink 5 times and messages 3 times, about a second each. QQ and WeChat
				// keep 0 and go straight to stop().
				int showTimes = 0;		//闪烁的次数
				switch(businessType) {
				case Background_phone:
					showTimes = 5;
					break;
				case Background_msg:
					showTimes = 3;
					break;
				}

				for(int i=0;i<showTimes; i++) {
					randomColor();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
			}
			stop();
		}
	}
	//还原灯泡到原来的颜色和状态。
	
	public void stop() {	
		// Restores in two sends. First comes command 3 with the saved RGBW as eight big-endian
		// bytes, so preRed 300 gives 0x01, 0x2C. After 300 ms the saved status byte goes out as
		// the command, under a fresh sequence head.
		if (businessType != Background_mediabtn) {
			GLog.d("xgw", "恢复灯泡到原来状态。");
			Packet dataPacket = new Packet(
					(byte)0x10, 
					(byte)deviceModelUnion.model.getDeviceversion(), 
					(byte)3, 
					controlService.getSeq((querySeqH)), 
					ConvertUtils.boxAddrStringToByteArray(deviceModelUnion.model.getRcdeviceaddr()), 
					new byte[]{(byte)(preRed>>8),(byte)(preRed),
							   (byte)(preGreen>>8),(byte)(preGreen),
							   (byte)(preBlue>>8),(byte)(preBlue),
							   (byte)(preWhite>>8),(byte)(preWhite)}, 
					null);
			controlService.sendPkt(dataPacket, deviceModelUnion.model.getModelMap());
			
			//休眠三百毫秒
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			dataPacket = new Packet(
					(byte)0x10, 
					(byte)deviceModelUnion.model.getDeviceversion(), 
					(byte)preStatus, 
					controlService.getSeq((controlService.getSeqH())), 
					ConvertUtils.boxAddrStringToByteArray(deviceModelUnion.model.getRcdeviceaddr()), 
					null, null);
			controlService.sendPkt(dataPacket, deviceModelUnion.model.getModelMap());
		}
		
		// Reached for every business type once the sends are done.
		stopSelf();
	}
	
	private void toggleState() {
		//状态2为关，1为开
		byte cmdStatus = (byte)(preStatus == 2 ? 1 : 2);
		// Registered before sending, so the acknowledgement reaches the mediaSeqH branch, which
		// vibrates and unregisters.
		controlService.registerCallback(mediaSeqH, callback);
		Packet dataPacket = new Packet(
				(byte)0x10, 
				(byte)deviceModelUnion.model.getDeviceversion(), 
				cmdStatus, 
				controlService.getSeq((mediaSeqH)), 
				ConvertUtils.boxAddrStringToByteArray(deviceModelUnion.model.getRcdeviceaddr()), 
				null, 
				null);
		controlService.sendPkt(dataPacket, deviceModelUnion.model.getModelMap());
	}
	
	/**
	 * 闪动的时候产生随机颜色
	 */
	private void randomColor() {
		int [] target = new int[3];
		
	    Random random = new Random();
	    int maxIndex = random.nextInt(3);	//最大值所位于的索引
	    // Each channel gets a random value below its own full scale, multiplied by brightness.
	    target[0] = (int)(random.nextInt(RGBLightDevice.redfixfull)*brightness);
	    target[1] = (int)(random.nextInt(RGBLightDevice.greenfixfull)*brightness);
	    target[2] = (int)(random.nextInt(RGBLightDevice.bluefixfull)*brightness);
	    
	    // One randomly chosen channel is raised to redfixfull times brightness whatever its index.
	    // For example, brightness 0.5 and maxIndex 2 set blue to half of redfixfull.
	    target[maxIndex] = (int)(RGBLightDevice.redfixfull*brightness);
	    
	    // Uses command 3 with R, G, B as big-endian pairs and white fixed at 0. This is the same
	    // layout stop() uses to restore the light.
	    Packet dataPacket = new Packet(
				(byte)0x10, 
				(byte)deviceModelUnion.model.getDeviceversion(), 
				(byte)3, 
				controlService.getSeq((querySeqH)), 
				ConvertUtils.boxAddrStringToByteArray(deviceModelUnion.model.getRcdeviceaddr()),
				new byte[]{(byte)(target[0]>>8),(byte)target[0],
						   (byte)(target[1]>>8),(byte)target[1],
						   (byte)(target[2]>>8),(byte)target[2],
						   0, 0},
				null);
	    
		GLog.i(TAG, "send random color...");
		controlService.sendPkt(dataPacket, deviceModelUnion.model.getModelMap());
	}
	
	/**
	 * Wraps the chosen device. isBackgroundService is set to true on every start that finds a
	 * device.
	 */
	private class DeviceModelUnion {
		public DeviceModel model;
		public boolean isBackgroundService;
	}
}
