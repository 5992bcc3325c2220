/*
 * Abstract base for the camera settings screens. onCreate takes the application's shared camera,
 * and the screen is the camera's callback only between resume and pause. Each protected helper
 * turns a settings action into one sendIOCtrl request or camera call. The Wi-Fi, scan, set-result
 * and PPPP replies are posted to the UI thread and passed to the matching abstract method.
 * Subclasses must call super.onCreate before any helper, because camera is unset until then.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.zalnelin.ismartandroid2.camera.AbstractCamera;
import com.zalnelin.ismartandroid2.camera.CameraCallBackInterface;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Base of the camera settings screens: sends their requests to the shared camera and hands the
 * camera's replies to the subclass on the UI thread.
 */
public abstract class CameraWifiScanControlActivity extends Activity implements CameraCallBackInterface {

	/**
	 * Used without a null check in onResume, onPause and every helper.
	 */
	private AbstractCamera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		camera = ((iSmartApplication) getApplication()).getCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		camera.setCallBackInterface(this);
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause, so no reply is delivered once pausing begins.
		camera.setCallBackInterface(null);
		super.onPause();
	}

	public abstract void WifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
			int mode, int channel, int bEnd, byte[] ssidByte);

	public abstract void WifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk);

	public abstract void PPPPMsgNotifyData(String did, int type, int param);

	/** paramType 1: image quality 1..5; 787: recording mode; 807: motion sensitivity 0..100 */
	public abstract void SetSystemParamsResult(String did, int paramType, int result);

	public abstract void sendCameraVideoData(byte[] data);

	/** op 1 reads the image quality, op 0 sets it to value (1 highest .. 5 lowest). */
	protected void initCameraSetting(String did, int vendor, int op, int value) {
		// The same value is passed whether reading or setting.
		camera.sendIOCtrl(op == 1 ? AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ
				: AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, value);
	}

	protected void getCameraEventAlert() {
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, 0);
	}

	/** index 0..4 of the motion_detection list: sensitivity 0, 25, 50, 75, 100 */
	protected void setEvent(int index) {
		// The index is scaled by 25, so index 2 sends a sensitivity of 50 and index 4 sends 100.
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, index * 25);
	}

	protected void getCameraRecoringSetting() {
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, 0);
	}

	protected void setRecoringMode(int index) {
		camera.setRecoringMode(index);
	}

	protected void formatSD_Card() {
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, 0);
	}

	protected void rebootCamera(String did, int vendor) {
		camera.rebootCamera(did);
	}

	protected void getWifiParams() {
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ, 0);
	}

	protected void scanWifi() {
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, 0);
	}

	protected void setWifi(String ssid, String key) {
		// Builds a 76-byte payload: the SSID padded or cut to 32 bytes, the key in the next 32,
		// then bytes 1 and 4 at offsets 64 and 65, with the last 10 bytes left zero. getBytes uses
		// the platform charset, so a 40-byte SSID loses its last 8 bytes.
		camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, ByteBuffer.allocate(76)
				.put(Arrays.copyOf(ssid.getBytes(), 32)).put(Arrays.copyOf(key.getBytes(), 32)).put(new byte[] { 1, 4 })
				.array());
	}

	@Override
	public void callBackVideoBitmap(Bitmap bmp) {
	}

	@Override
	public void callBackConnectionInfo(int type) {
	}

	/**
	 * Raw IO control data and date-time replies are dropped here; a subclass needing them
	 * overrides these.
	 */
	@Override
	public void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void callBackWifiParams(final String did, final int enable, final String ssid, final int channel,
			final int mode, final int authtype, final int encryp, final int keyformat, final int defkey,
			final String key1, final String key2, final String key3, final String key4, final int key1_bits,
			final int key2_bits, final int key3_bits, final int key4_bits, final String wpa_psk) {
		// The camera calls back on its own thread; posting to the UI thread lets subclasses update
		// views directly.
		runOnUiThread(() -> WifiParams(did, enable, ssid, channel, mode, authtype, encryp, keyformat, defkey, key1,
				key2, key3, key4, key1_bits, key2_bits, key3_bits, key4_bits, wpa_psk));
	}

	@Override
	public void callBackWifiScanResult(final String did, final String ssid, final String mac, final int security,
			final int dbm0, final int dbm1, final int mode, final int channel, final int bEnd, final byte[] ssidByte) {
		runOnUiThread(() -> WifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, bEnd, ssidByte));
	}

	@Override
	public void callBackSetSystemParamsResult(final String did, final int paramType, final int result) {
		runOnUiThread(() -> SetSystemParamsResult(did, paramType, result));
	}

	@Override
	public void callBackPPPPMsgNotifyData(final String did, final int type, final int param) {
		runOnUiThread(() -> PPPPMsgNotifyData(did, type, param));
	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
	}
}
