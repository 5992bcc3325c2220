package com.zalnelin.ismartandroid2.camera;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;

/**
 * What the camera reports to the screen that shows it. Calls come from the camera's own thread.
 */
public interface CameraCallBackInterface {

	/** One live frame; the receiver may recycle it. */
	void callBackVideoBitmap(Bitmap bmp);

	/**
	 * 1 connecting, 3 connected, 6 video channel open, 5 unknown UID, 9 wrong password,
	 * 11 disconnected, 12 unknown state.
	 */
	void callBackConnectionInfo(int type);

	/** Replies that the receiver reads itself: record lists and playback control. */
	void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk);

	void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
			int mode, int channel, int bEnd, byte[] ssidByte);

	/** A reply that carries one value: paramType 1 = image quality, else the reply's message type. */
	void callBackSetSystemParamsResult(String did, int paramType, int result);

	void callBackPPPPMsgNotifyData(String did, int type, int param);

	void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr);
}
