/*
 * Implements AbstractCamera on the TUTK Camera class and registers itself as that camera's IOTC
 * listener. connectCamera drops any earlier connection, then opens the session, the channel and
 * the video on DEFAULT_AV_CHANNEL. Session, channel, frame and control replies from the SDK arrive
 * through the receive methods and are turned into the numeric codes and callbacks of
 * CameraCallBackInterface. Settings go out as little-endian buffers through sendIOCtrl, which does
 * nothing while no camera is connected. Every method except connectCamera ignores its did
 * argument, and replies carry the did of the last connect.
 */
package com.zalnelin.ismartandroid2.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The camera over the TUTK SDK: one connection at a time, video on the default channel.
 */
class TotkCamera extends AbstractCamera implements IRegisterIOTCListener {

	/**
	 * The field is volatile because SDK threads read it while the UI sets or clears it. Each
	 * reader copies it to a local first, so a clear between the null check and the call cannot
	 * make the call on null.
	 */
	private volatile CameraCallBackInterface callBack;
	private Camera camera;
	/**
	 * Holds the did of the last connect and is attached to every reply. freeCamera does not clear
	 * it.
	 */
	private String did;

	@Override
	public void initCameraParams(Context context) {
		// Camera.init is a static SDK setup call; the context is not used.
		Camera.init();
	}

	@Override
	public void setCallBackInterface(CameraCallBackInterface callBack) {
		this.callBack = callBack;
	}

	@Override
	public void connectCamera(String did, String user, String pwd) {
		// Frees any current camera first, so at most one connection exists at a time.
		freeCamera(this.did);
		this.did = did;
		camera = new Camera();
		// The listener is registered before connect so that this connection's session and channel
		// reports reach this object.
		camera.registerIOTCListener(this);
		// Code 1 is reported at once, before the SDK reports anything.
		report(1);
		camera.connect(did);
		camera.start(Camera.DEFAULT_AV_CHANNEL, user, pwd);
		camera.startShow(Camera.DEFAULT_AV_CHANNEL, true);
	}

	@Override
	public void freeCamera(String did) {
		if (camera != null) {
			camera.stopShow(Camera.DEFAULT_AV_CHANNEL);
			camera.stop(Camera.DEFAULT_AV_CHANNEL);
			camera.disconnect();
			// Once camera is null, getCamera returns null and the audio and sendIOCtrl methods do
			// nothing until the next connect.
			camera = null;
		}
	}

	@Override
	public void pauseCamera() {
		if (camera != null) {
			// Only the video stops; the session and channel stay open, so startCameraVideo can
			// resume the video.
			camera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		}
	}

	@Override
	public void startCameraVideo(String did, int channel) {
		if (camera != null) {
			// Unlike the other methods, this one uses the channel that is passed in.
			camera.startShow(channel, true);
		}
	}

	@Override
	public void setControDirection(int direction) {
		// AbstractCamera puts the direction at bytes 4 to 7 of an 8-byte body. For example, 3
		// (right) becomes 03 00 00 00 there, with bytes 0 to 3 left at zero.
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, direction);
	}

	@Override
	public void setVdioFlip(int mode) {
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, mode);
	}

	@Override
	public void setRecoringMode(int mode) {
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, mode);
	}

	@Override
	public void startListening() {
		if (camera != null) {
			camera.startListening(Camera.DEFAULT_AV_CHANNEL);
		}
	}

	@Override
	public void stopListening() {
		if (camera != null) {
			camera.stopListening(Camera.DEFAULT_AV_CHANNEL);
		}
	}

	@Override
	public void startSpeaking() {
		if (camera != null) {
			camera.startSpeaking(Camera.DEFAULT_AV_CHANNEL);
		}
	}

	@Override
	public void stopSpeaking() {
		if (camera != null) {
			camera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
		}
	}

	@Override
	public void setTime(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		// The 44-byte body holds now at 0, tz at 4 and ntp_enable at 8. The server name starts at
		// 12 and is cut or zero-padded to 32 bytes. String.valueOf turns a null server into the
		// text null.
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_REQ, buf(44).putInt(now).putInt(tz).putInt(ntp_enable)
				.put(Arrays.copyOf(String.valueOf(ntp_svr).getBytes(), 32)).array());
	}

	@Override
	public void getTime(String did) {
		// The body is all zeros. The answer arrives as GET_TIME_RESP in receiveIOCtrlData.
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_REQ, 0);
	}

	@Override
	public void setCameraPassword(String did, String user, String oldPwd, String newPwd) {
		// The 64-byte body holds the old password at bytes 0 to 31 and the new one at 32 to 63,
		// each cut or zero-padded to 32 bytes. The user argument is not sent.
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, buf(64).put(Arrays.copyOf(oldPwd.getBytes(), 32))
				.put(Arrays.copyOf(newPwd.getBytes(), 32)).array());
	}

	@Override
	public void rebootCamera(String did) {
		sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ, 0);
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	private static ByteBuffer buf(int size) {
		// Little-endian matches the order in which replies are read back with
		// Packet.byteArrayToInt_Little.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static String text(byte[] data, int offset) {
		// Reads a fixed 32-byte field. trim also strips the zero padding, because String.trim
		// removes every char up to U+0020.
		return new String(data, offset, 32).trim();
	}

	private void report(int type) {
		CameraCallBackInterface cb = callBack;
		if (cb != null) {
			cb.callBackConnectionInfo(type);
		}
	}

	/** SDK connection states to the codes the screens read. */
	private static int code(int state, int connected) {
		// For example, a wrong password gives 9 from either the session or the channel report, and
		// any state not listed gives 12.
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTED:
			// connected is 3 for the session and 6 for the video channel, so the same SDK state
			// yields a different screen code for each.
			return connected;
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
			return 5;
		case Camera.CONNECTION_STATE_WRONG_PASSWORD:
			return 9;
		case Camera.CONNECTION_STATE_DISCONNECTED:
			return 11;
		default:
			return 12;
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		report(code(resultCode, 3));
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Channel reports for any channel other than the default are ignored.
		if (avChannel == Camera.DEFAULT_AV_CHANNEL) {
			report(code(resultCode, 6));
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		CameraCallBackInterface cb = callBack;
		// Frames from other channels are dropped, as are frames that arrive while no callback is
		// set.
		if (cb != null && avChannel == Camera.DEFAULT_AV_CHANNEL) {
			cb.callBackVideoBitmap(bmp);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		CameraCallBackInterface cb = callBack;
		if (cb == null) {
			return;
		}
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_RESP:
			// Reads now, tz and ntp_enable at 0, 4 and 8 and the server name at 12, the same
			// layout setTime writes.
			cb.callBackDatetimeParams(did, Packet.byteArrayToInt_Little(data, 0), Packet.byteArrayToInt_Little(data, 4),
					Packet.byteArrayToInt_Little(data, 8), text(data, 12));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP:
			// The SSID is at 0 and the passphrase at 32, each 32 bytes. Bytes 64 and 65 are passed
			// as mode and authtype. enable is always 1, and the channel, WEP keys and key sizes
			// are sent as zero or empty.
			cb.callBackWifiParams(did, 1, text(data, 0), 0, data[64], data[65], 0, 0, 0, "", "", "", "", 0, 0, 0, 0,
					text(data, 32));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
			// A count is followed by 36-byte entries, so with a count of 2 the entries start at 4
			// and 40. Within each entry the SSID is at 0 to 31, the mode at 32, the security at 33
			// and the signal at 34.
			int count = Packet.byteArrayToInt_Little(data, 0);
			for (int i = 0; i < count; i++) {
				int o = 4 + 36 * i;
				cb.callBackWifiScanResult(did, text(data, o), "", data[o + 33], data[o + 34], 0, data[o + 32], 0,
						i == count - 1 ? 1 : 0, Arrays.copyOfRange(data, o, o + 32));
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP:
			cb.callBackIOCtrlData(camera, avChannel, type, data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
			// Image quality is read from bytes 4 to 7 and reported with paramType 1.
			cb.callBackSetSystemParamsResult(did, 1, Packet.byteArrayToInt_Little(data, 4));
			break;
		default:
			// Every other reply is reported under its own message type, with the int read from
			// bytes 4 to 7.
			cb.callBackSetSystemParamsResult(did, type, Packet.byteArrayToInt_Little(data, 4));
		}
	}
}
