/*
 * Base activity for screens that read or change a camera's time, password or power state through
 * the camera held by the application. Each request method queues its camera call on a
 * single-thread executor, so the calls leave the UI thread and run one at a time in the order
 * made. Results reach the activity through the CameraCallBackInterface methods while it is
 * resumed. The date and set-result callbacks are forwarded to the two abstract methods a subclass
 * implements.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.zalnelin.ismartandroid2.camera.AbstractCamera;
import com.zalnelin.ismartandroid2.camera.CameraCallBackInterface;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.IOTC.Camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ResetCameraUserTimeActivity extends Activity implements
	CameraCallBackInterface{

	private ExecutorService mSendService;
	private AbstractCamera camera;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created here and shut down in onDestroy. Shutdown lets queued camera calls finish but
		// rejects new ones, so request methods must not be called after destroy.
		mSendService = Executors.newSingleThreadExecutor();
		iSmartApplication isapp = (iSmartApplication) getApplication();
		camera = isapp.getCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so camera results that arrive while paused
		// are not delivered to this activity.
		camera.setCallBackInterface(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		camera.setCallBackInterface(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSendService.shutdown();
	}
	
	public void setCameraDate(final String did,final int now, final int tz, final int ntp_enable,
			final String ntp_svr,int vendor){
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				camera.setTime(did, now, tz, ntp_enable, ntp_svr);
			}
		});
	}
	
	public void getCameraSystemParams(final String did, final int paramType,int vendor){
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				camera.getTime(did);				
			}
		});
	}
	
	public void userSeeting(final String did,final String username,final String pwd,final String oldPwd,
			int vendor){
		mSendService.execute(new Runnable() {
			@Override
			public void run() {		
				GLog.v("DBG", did+" "+username);
				// The old password is passed before the new one.
				camera.setCameraPassword(did, username, oldPwd, pwd);
			}
		});
	}
	
	public void rebootCamera(final String strDID){
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				camera.rebootCamera(strDID);
			}
		});
	}
	
	public abstract void setSystemParamsResult(String did, int paramType, int result);
	
	public abstract void datetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr);
	
	@Override
	public void callBackVideoBitmap(Bitmap bmp) {}
	@Override
	public void callBackConnectionInfo(int msgNotifyConnet) {}
	@Override
	public void callBackPPPPMsgNotifyData(String did,int type, int param) {
		GLog.v("DBG","callBackPPPPMsgNotifyData");
	}
	@Override
	public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable,String ntp_svr) {
		GLog.v("DBG","callBackDatetimeParams");
		// Forwards the time reading requested by getCameraSystemParams to the subclass.
		datetimeParams(did, now, tz, ntp_enable, ntp_svr);
	}
	@Override
	public void callBackSetSystemParamsResult(String did,int paramType, int result) {
		GLog.v("DBG", "paramType:"+paramType+" result:"+result+" did"+did);
		setSystemParamsResult(did, paramType, result);
	}
	
	@Override
	public void callBackIOCtrlData(Camera camera,
			int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		GLog.v("DBG","avIOCtrlMsgType:"+avIOCtrlMsgType+" sessionChannel:"+sessionChannel);
		// Passes the IO control message type as the result argument, with a fixed device id and
		// parameter type.
		setSystemParamsResult("XXX", 0xFF, avIOCtrlMsgType);
	}
	
	@Override
	public void callBackWifiParams(String did, int on, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {}
	
	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd,
			byte[] ssidByte) {}
}
