/*
 * Plays back a recorded camera event by exchanging record-play-control IO commands with the
 * application's camera and showing the returned channel in a MyMonitor view. onCreate registers
 * the fragment as the camera callback and sends a start request for the event time taken from the
 * intent extras. Replies arrive through callBackIOCtrlData, are filtered and posted to mHandler.
 * handleMessage then drives the media state: a start reply picks the playback channel and begins
 * streaming, pause replies toggle playing and paused, and stop or end replies tear the channel
 * down. onPause and onResume stop and restart the assigned channel.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.camera.CameraCallBackInterface;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.widge.MyMonitor;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

public class CameraPalyRecordFragment extends Fragment implements
		CameraCallBackInterface {
	/**
	 * Credentials passed to each Camera.start call for the playback channel; they fall back to an
	 * empty string when the intent has no extras.
	 */
	private String mViewAcc;
	private String mViewPwd;
	private String mEvtUUID;
	/**
	 * Event time sent, in its byte form, with every play-control request for this recording.
	 */
	private AVIOCTRLDEFs.STimeDay mEvtTime2;
	/**
	 * Channel the camera assigned for playback, or -1 while none is assigned; the pause button,
	 * the restart in onResume, init and the reply handling all check that it is non-negative
	 * first.
	 */
	private int mPlaybackChannel = -1;
	private MyMonitor monitor;
	private Camera mCamera;
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;
	/**
	 * Moves from STOPPED to OPENING once the start request is sent, and to PLAYING when the start
	 * reply carries a valid channel. It then toggles with PAUSED on pause replies and returns to
	 * STOPPED on stop or end replies.
	 */
	private int mMediaState = MEDIA_STATE_STOPPED;
	ImageButton button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GLog.v("LZP", "onCreate");
		Bundle extras = getActivity().getIntent().getExtras();
		mViewAcc = extras != null ? extras.getString("view_acc") : "";
		mViewPwd = extras != null ? extras.getString("view_pwd") : "";
		mEvtUUID = extras != null ? extras.getString("event_uuid") : null;
		if (extras != null) {
			mEvtTime2 = new AVIOCTRLDEFs.STimeDay(extras.getByteArray("event_time2"));
		} else {
			mEvtTime2 = null;
		}
		mEvtTime2 = extras != null ? new AVIOCTRLDEFs.STimeDay(
				extras.getByteArray("event_time2")) : null;

		iSmartApplication isapp = (iSmartApplication) getActivity()
				.getApplication();
		// Registering before the start request goes out lets the start reply reach
		// callBackIOCtrlData.
		isapp.getCamera().setCallBackInterface(this);
		mCamera = isapp.getCamera().getCamera();
		if (mCamera != null) {
			// The reply to this start request carries the channel to play from. The state moves to
			// OPENING only when a camera exists, and OPENING is the one state in which
			// handleMessage accepts a start reply.
			byte[] tm = mEvtTime2.toByteArray();
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							8,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, tm));
			mMediaState = MEDIA_STATE_OPENING;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_paly_recording_fragment,
				container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		((iSmartApplication) getActivity().getApplication()).getCamera().setCallBackInterface(this);
		// Views are looked up and listeners attached on every resume rather than once in
		// onCreateView.
		monitor = (MyMonitor) getView().findViewById(R.id.monitor);
		ImageView finishBtn = (ImageView) getView().findViewById(R.id.finish);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		button = (ImageButton) getView().findViewById(
				R.id.camera_monitor_image_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GLog.v("LZP", "onClick");
				// The button only sends a pause request; the state and icon change when the pause
				// reply reaches handleMessage. It does nothing until a start reply has assigned a
				// channel.
				if (mCamera == null || mPlaybackChannel < 0)
					return;
				byte[] tm = mEvtTime2.toByteArray();
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mPlaybackChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, tm));
			}
		});
		monitor.setMaxZoom(3.0f);
		// Restarts the channel that onPause stopped.
		if (mCamera != null && mPlaybackChannel >= 0) {
			mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
			mCamera.startShow(mPlaybackChannel, false);
			mCamera.startListening(mPlaybackChannel);
			// While paused the channel is restarted but the monitor stays detached, matching the
			// paused branch of handleMessage.
			if (mMediaState == MEDIA_STATE_PLAYING)
				monitor.attachCamera(mCamera, mPlaybackChannel);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((iSmartApplication) getActivity().getApplication()).getCamera().setCallBackInterface(null);
		if (mCamera != null) {
			GLog.v("LZP", "Free");
			mCamera.stopListening(mPlaybackChannel);
			mCamera.stopShow(mPlaybackChannel);
			mCamera.stop(mPlaybackChannel);
			monitor.deattachCamera();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued replies so handleMessage does not touch the views after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reattaches whenever a channel is assigned; it does not look at the media state, so it also
	 * reattaches while paused.
	 */
	private void init() {
		if (mPlaybackChannel >= 0)
			monitor.attachCamera(mCamera, mPlaybackChannel);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GLog.v("LZP", "onConfigurationChanged");
		// The monitor is detached first and reattached through init for landscape or portrait; any
		// other orientation leaves it detached.
		if (monitor != null)
			monitor.deattachCamera();
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			init();
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			init();
		}
	}

	@Override
	public void callBackVideoBitmap(Bitmap bitmap) {
		GLog.v("LZP", "callBackVideoBitmap");
	}

	/**
	 * These remaining interface callbacks are empty; only IO control replies affect this screen.
	 */
	@Override
	public void callBackConnectionInfo(int type) {
	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
	}

	@Override
	public void callBackIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		GLog.v("LZP", "callBackIOCtrlData");
		sendIOCtrlData(camera, sessionChannel, avIOCtrlMsgType, data);
	}

	/**
	 * Forwards only record-play-control replies and drops other types. The session channel and raw
	 * payload travel in the Message bundle, and the reply type travels in what.
	 */
	public void sendIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message message = new Message();
			message.what = avIOCtrlMsgType;
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * fragment and runs the view and camera updates there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			// The payload is read as two little-endian ints at offsets 0 and 4, a command and a
			// result, so it must hold at least eight bytes.
			int cmd = Packet.byteArrayToInt_Little(data, 0);
			int result = Packet.byteArrayToInt_Little(data, 4);

			GLog.v("LZP", "command:" + cmd);
			switch (cmd) {
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
				System.out.println("AVIOCTRL_RECORD_PLAY_START");
				int avChannel = result;
				if (mMediaState == MEDIA_STATE_OPENING) {
					// Example: a start reply with result 2 while OPENING makes channel 2 current
					// and sets PLAYING. It then starts, shows and listens on channel 2 and
					// attaches the monitor. A result of 40 or -1 only shows the failure toast, and
					// replies outside OPENING are ignored.
					if ((avChannel >= 0 && avChannel <= 31)) {
						mPlaybackChannel = avChannel;
						mMediaState = MEDIA_STATE_PLAYING;
						if (mCamera != null) {
							GLog.v("LZP", "mPlaybackChannel:"
									+ mPlaybackChannel);
							mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
							mCamera.startShow(mPlaybackChannel, false);
							mCamera.startListening(mPlaybackChannel);
							monitor.attachCamera(mCamera, mPlaybackChannel);
						}
						button.setImageResource(R.drawable.camera_pause);
					} else {
						Toast.makeText(getActivity(),
								getText(R.string.tips_play_record_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP: {
				System.out.println("AVIOCTRL_RECORD_PLAY_STOP");
				// Stops listening, showing and then the channel, the reverse of the start order,
				// before detaching the monitor.
				if (mPlaybackChannel >= 0 && mCamera != null) {
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					monitor.deattachCamera();
				}
				mPlaybackChannel = -1;
				mMediaState = MEDIA_STATE_STOPPED;
			}
				break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE: {
				GLog.v("LZP", "mMediaState:" + mMediaState
						+ " mPlaybackChannel:" + mPlaybackChannel);
				if (mPlaybackChannel >= 0 && mCamera != null) {
					GLog.v("LZP", "mMediaState:" + mMediaState);
					// the pause response toggles between playing and paused
					if (mMediaState == MEDIA_STATE_PAUSED) {
						mMediaState = MEDIA_STATE_PLAYING;
					} else if (mMediaState == MEDIA_STATE_PLAYING) {
						mMediaState = MEDIA_STATE_PAUSED;
					}
					// Pausing detaches the monitor but leaves the channel running, so a later
					// pause reply only needs to reattach it.
					if (mMediaState == MEDIA_STATE_PAUSED) {
						GLog.v("LZP", "MEDIA_STATE_PAUSED");
						monitor.deattachCamera();
						button.setImageResource(R.drawable.camera_start);
					} else {
						GLog.v("LZP", "MEDIA_STATE_PLAYING");
						monitor.attachCamera(mCamera, mPlaybackChannel);
						button.setImageResource(R.drawable.camera_pause);
					}
				}
			}
				break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END: {
				System.out.println("AVIOCTRL_RECORD_PLAY_END");
				if (mPlaybackChannel >= 0 && mCamera != null) {
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					monitor.deattachCamera();
					// After tearing the channel down, it sends one more play-control request built
					// from the same event time.
					mCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									8, 1,
									0, mEvtTime2.toByteArray()));
				}

				// The toast, the reset to STOPPED and the button image change happen even when no
				// channel was assigned.
				Toast.makeText(getActivity(),
						getText(R.string.tips_play_record_end),
						Toast.LENGTH_LONG).show();
				mPlaybackChannel = -1;
				mMediaState = MEDIA_STATE_STOPPED;
				button.setImageResource(R.drawable.zq_go_a);
			}
				break;
			}
		}
	};

	@Override
	public void callBackWifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp,
			int keyformat, int defkey, String key1, String key2,
			String key3, String key4, int key1_bits, int key2_bits,
			int key3_bits, int key4_bits, String wpa_psk) {
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid,
			String mac, int security, int dbm0, int dbm1, int mode,
			int channel, int bEnd, byte[] ssidByte) {
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
	}

}
