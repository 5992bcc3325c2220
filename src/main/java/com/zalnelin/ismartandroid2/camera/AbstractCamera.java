package com.zalnelin.ismartandroid2.camera;

import android.content.Context;

import com.tutk.IOTC.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One IP camera connection, shared by the room page, the full screen and the settings screens.
 */
public abstract class AbstractCamera {

	public abstract void initCameraParams(Context context);

	/** null stops the reports. */
	public abstract void setCallBackInterface(CameraCallBackInterface callBack);

	public abstract void connectCamera(String did, String user, String pwd);

	public abstract void freeCamera(String did);

	public abstract void pauseCamera();

	public abstract void startCameraVideo(String did, int channel);

	/** 0 up, 1 down, 2 left, 3 right */
	public abstract void setControDirection(int direction);

	/** 0 normal, 1 upside down, 2 mirrored */
	public abstract void setVdioFlip(int mode);

	/** 0 stops recording on the camera, any other mode records */
	public abstract void setRecoringMode(int mode);

	public abstract void startListening();

	public abstract void stopListening();

	public abstract void startSpeaking();

	public abstract void stopSpeaking();

	public abstract void setTime(String did, int now, int tz, int ntp_enable, String ntp_svr);

	public abstract void getTime(String did);

	public abstract void setCameraPassword(String did, String user, String oldPwd, String newPwd);

	public abstract void rebootCamera(String did);

	/** null while not connected */
	public abstract Camera getCamera();

	/** Sends a control request that carries one value, a little-endian int at byte 4. */
	public void sendIOCtrl(int type, int value) {
		sendIOCtrl(type, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(4, value).array());
	}

	public void sendIOCtrl(int type, byte[] data) {
		Camera camera = getCamera();
		if (camera != null) {
			camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, type, data);
		}
	}
}
