/*
 * Shows a camera's live video full screen and turns taps into camera commands: pan directions,
 * recording, listening, push-to-talk speaking, image flips and screenshots. The shared camera
 * object is taken from the application, and this fragment registers itself as its callback while
 * visible. Frames arrive through callBackVideoBitmap, are parked in the bitmap field, and a
 * single-thread executor posts a message so the UI-thread Handler draws them. Screenshots run on
 * their own threads and report back through the same Handler, which also closes the screen when
 * the camera reports certain connection codes.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.camera.AbstractCamera;
import com.zalnelin.ismartandroid2.camera.CameraCallBackInterface;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.IOTC.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraFullScreenFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, CameraCallBackInterface {

	/**
	 * Indexes into cameraSetting, which has seven slots (0 to 6); each must match one button
	 * lookup in InitCameraVideo.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int RECORING = 1;
	private static final int FULL_SCREEN = 2;
	private static final int SPEAKING = 3;
	private static final int LISTENING = 4;
	private static final int VIDEO_FLIP_UP_AND_DOWN = 5;
	private static final int VIDEO_FLIP_LEFT_AND_RIGHT = 6;

	/**
	 * Indexes into the four-slot controls array, also passed unchanged to setControDirection as
	 * the direction value.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	/**
	 * Handler message codes; each value must stay distinct from the others so handleMessage picks
	 * the right case.
	 */
	private static final int PLAY_VIDEO_MODEL = 0xfe;
	private static final int DISCONNECTED = 0xff;
	private static final int SCREENSHOT = 0x10;
	private static final int SCREENSHOT_AGAIN = 0x11;
	private static final int SCREEN_ENABLE = 0x12;

	private SurfaceView playSurface = null;
	private SurfaceHolder playHolder = null;
	private surfaceCallback videoCallback = new surfaceCallback();
	private int streamType = 3;
	private String strDID = null; // 监视对象的UID

	private AbstractCamera camera;
	private RelativeLayout roomCameraSettingViews;

	private ScaleAnimation animationLarge;
	private ScaleAnimation animationSmall;
	/**
	 * Static, so the toggle states are shared by every instance of this fragment and outlive a
	 * single fragment's lifecycle.
	 */
	private static boolean RECORING_FLAG = false;
	private static boolean UP_DOWN_FLAG = false;
	private static boolean LEFT_RIGHT_FLAG = false;
	private static boolean SPEAKING_FLAG = false;
	private static boolean LISTENING_FLAG = false;
	/**
	 * Together with animationListenerLarge, forms a loop: small ends and starts large, large ends
	 * and starts small, giving an 800 ms pulse that stops once SPEAKING_FLAG turns false.
	 */
	private Animation.AnimationListener animationListenerSmall = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			GLog.v("LZP", "animationSmall end");
			if (SPEAKING_FLAG) {
				cameraSetting[SPEAKING].startAnimation(animationLarge);
			}
		}
	};
	private Animation.AnimationListener animationListenerLarge = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			GLog.v("LZP", "animationLarge end");
			if (SPEAKING_FLAG) {
				cameraSetting[SPEAKING].startAnimation(animationSmall);
			}
		}
	};
	/**
	 * Filled by InitCameraVideo; every slot must be found in the layout, since both arrays are
	 * iterated without null checks.
	 */
	Button controls[] = new Button[4];
	Button cameraSetting[] = new Button[7];
	ImageView vidoeView;
	/**
	 * Latest frame from the camera, written on the callback thread and read and cleared on the UI
	 * thread or a screenshot thread.
	 */
	Bitmap bitmap;
	/**
	 * Single thread, so PLAY_VIDEO_MODEL posts are queued in arrival order.
	 */
	private ExecutorService mSendService;
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the fragment, where
	 * touching views is allowed.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_VIDEO_MODEL:
				// A frame already shown leaves the field null, so this only draws a frame not yet
				// displayed.
				if (bitmap != null && !bitmap.isRecycled()) {
					if (vidoeView.getDrawingCache() != null)
						vidoeView.getDrawingCache().recycle();
					vidoeView.setImageBitmap(bitmap);
					// Clearing the field marks the frame as consumed; a screenshot that finds null
					// retries instead.
					bitmap = null;
				}
				break;
			case DISCONNECTED:
				Toast.makeText(getActivity(), "摄像头掉线!", Toast.LENGTH_LONG)
						.show();

				// Closing the host activity also ends this fragment, so no further frames are
				// drawn.
				getActivity().finish();
				break;
			case SCREENSHOT:
				cameraSetting[TAKE_PICTURE].setEnabled(true);
				Toast.makeText(getActivity(), R.string.take_a_screenshot,
						Toast.LENGTH_SHORT).show();
				break;
			case SCREENSHOT_AGAIN:
				takePictureFromVideoBitmap();
				break;
			case SCREEN_ENABLE:
				cameraSetting[TAKE_PICTURE].setEnabled(true);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host activity's application is iSmartApplication; any other type throws
		// ClassCastException here.
		iSmartApplication isapp = (iSmartApplication) getActivity()
				.getApplication();
		camera = isapp.getCamera();
		camera.setCallBackInterface(this);
		mSendService = Executors.newSingleThreadExecutor();
		// A missing extra leaves strDID null, and string concatenation in the screenshot path then
		// yields a folder named "null".
		strDID = getActivity().getIntent().getStringExtra("DID");// 获取监视对象的ID
		// Both scales pivot on the view centre (0.5, 0.5); fillAfter keeps the button at the end
		// size between the two halves of the pulse.
		animationSmall = new ScaleAnimation(1, 0.8f, 1, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animationSmall.setFillAfter(true);
		animationSmall.setDuration(400);
		animationSmall.setAnimationListener(animationListenerSmall);
		animationLarge = new ScaleAnimation(0.8f, 1, 0.8f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animationLarge.setFillAfter(true);
		animationLarge.setDuration(400);
		animationLarge.setAnimationListener(animationListenerLarge);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_full_screen_fragment,
				container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up here, not in onCreate, because getView() is only non-null after
		// onCreateView.
		InitCameraVideo();
		// Re-registers because onPause clears the callback.
		camera.setCallBackInterface(this);
	}

	@Override
	public void onPause() {
		// Stops active audio and drops the callback, so no frames or connection events reach this
		// fragment while paused.
		if (SPEAKING_FLAG)
			camera.stopSpeaking();
		if (LISTENING_FLAG)
			camera.stopListening();
		camera.setCallBackInterface(null);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSendService.shutdown();
		// Drops queued messages such as SCREENSHOT_AGAIN or DISCONNECTED so they cannot run after
		// the fragment is destroyed.
		mHandle.removeCallbacksAndMessages(null);
	}

	public void InitCameraVideo() {
		roomCameraSettingViews = (RelativeLayout) getView().findViewById(
				R.id.room_camera_setting_views);
		controls[UP] = (Button) getView().findViewById(R.id.camera_control_up);
		controls[DOWN] = (Button) getView().findViewById(
				R.id.camera_control_down);
		controls[LEFT] = (Button) getView()
				.findViewById(R.id.camera_control_left);
		controls[RIGHT] = (Button) getView().findViewById(
				R.id.camera_control_right);
		for (Button i : controls)
			i.setOnClickListener(this);
		cameraSetting[TAKE_PICTURE] = (Button) getView().findViewById(
				R.id.room_camera_take_picture);
		cameraSetting[RECORING] = (Button) getView().findViewById(
				R.id.room_camera_recoring);
		cameraSetting[FULL_SCREEN] = (Button) getView().findViewById(
				R.id.room_camera_full_screen);
		cameraSetting[SPEAKING] = (Button) getView().findViewById(
				R.id.room_camera_speaking);
		cameraSetting[LISTENING] = (Button) getView().findViewById(
				R.id.room_camera_listening);
		cameraSetting[VIDEO_FLIP_UP_AND_DOWN] = (Button) getView()
				.findViewById(R.id.room_camera_video_flip_up_and_down);
		cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT] = (Button) getView()
				.findViewById(R.id.room_camera_video_flip_left_and_right);
		for (Button i : cameraSetting)
			i.setOnClickListener(this);
		// The speaking button gets both listeners; onClick has no case for it, so only onTouch
		// acts on it.
		cameraSetting[SPEAKING].setOnTouchListener(this);
		vidoeView = (ImageView) getView().findViewById(R.id.room_top_pic);
		vidoeView.setOnClickListener(this);
		playSurface = (SurfaceView) getView().findViewById(R.id.playSurface);
		playHolder = playSurface.getHolder();
		playHolder.setFormat(PixelFormat.RGB_565); // 设置屏幕颜色格式
		playHolder.addCallback(videoCallback);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_top_pic:
			changeControlViewStatus();
			break;
		case R.id.room_camera_take_picture:
			// Disabled until SCREENSHOT or SCREEN_ENABLE arrives, so one tap starts at most one
			// retry chain.
			cameraSetting[TAKE_PICTURE].setEnabled(false);
			takePictureFromVideoBitmap();
			break;
		case R.id.room_camera_recoring:
			// Each press flips the state: mode 1 and the highlighted icon when off, mode 0 and the
			// normal icon when on.
			if (!RECORING_FLAG) {
				GLog.v("LZPCamera", "Start Recoring");
				camera.setRecoringMode(1);
				RECORING_FLAG = true;
				cameraSetting[RECORING]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_video_c));
			} else {
				GLog.v("LZPCamera", "Stop Recoring");
				camera.setRecoringMode(0);
				RECORING_FLAG = false;
				cameraSetting[RECORING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_video));
			}
			break;
		case R.id.room_camera_listening:
			// The speaking button is visible only while listening, so push-to-talk is offered only
			// then.
			if (!LISTENING_FLAG) {
				camera.startListening();
				LISTENING_FLAG = true;
				cameraSetting[LISTENING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_talkback_c));
				cameraSetting[SPEAKING].setVisibility(View.VISIBLE);
			} else {
				camera.stopListening();
				LISTENING_FLAG = false;
				cameraSetting[LISTENING].setBackground(getResources()
						.getDrawable(R.drawable.zq_camera_listing));
				cameraSetting[SPEAKING].setVisibility(View.GONE);
			}
			break;
		case R.id.room_camera_video_flip_left_and_right:
			if (!LEFT_RIGHT_FLAG) {
				// Left-right sends 2, up-down sends 1, and turning either off sends 0; each
				// button's flag only tracks its own icon.
				camera.setVdioFlip(2);
				LEFT_RIGHT_FLAG = true;
				cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_about_c));
			} else {
				camera.setVdioFlip(0);
				LEFT_RIGHT_FLAG = false;
				cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_camera_left_and_right));
			}
			break;
		case R.id.room_camera_video_flip_up_and_down:
			if (!UP_DOWN_FLAG) {
				camera.setVdioFlip(1);
				UP_DOWN_FLAG = true;
				GLog.v("LZP", "room_camera_video_flip_up_and_down");
				cameraSetting[VIDEO_FLIP_UP_AND_DOWN]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_onin_c));
			} else {
				camera.setVdioFlip(0);
				UP_DOWN_FLAG = false;
				cameraSetting[VIDEO_FLIP_UP_AND_DOWN]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_camera_up_and_down));
			}
			break;
		case R.id.room_camera_full_screen:
			// Leaves full screen by closing the host activity.
			getActivity().finish();
			break;
		case R.id.camera_control_up:
			// Each tap sends one direction command; no repeat happens while the button is held.
			camera.setControDirection(UP);
			break;
		case R.id.camera_control_right:
			camera.setControDirection(RIGHT);
			break;
		case R.id.camera_control_left:
			camera.setControDirection(LEFT);
			break;
		case R.id.camera_control_down:
			camera.setControDirection(DOWN);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GLog.v("LZP", "onKey");
		switch (v.getId()) {
		case R.id.room_camera_speaking:
			// ACTION_DOWN starts speaking once per press; the flag guard ignores further downs
			// until ACTION_UP clears it.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!SPEAKING_FLAG) {
					GLog.v("LZP", "ACTION_DOWN");
					camera.startSpeaking();
					SPEAKING_FLAG = true;
					cameraSetting[SPEAKING].startAnimation(animationSmall);
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release the camera is told to listen; clearing SPEAKING_FLAG means the
				// animation listeners will not start another pulse step.
				camera.startListening();
				GLog.v("LZP", "ACTION_UP");
				SPEAKING_FLAG = false;
				cameraSetting[SPEAKING].clearAnimation();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button still gets its normal press
		// handling.
		return false;
	}

	// 截屏方法 ，0，不存在sdcard中则创建。1.将Bitmap图片存到sdcard中
	public void takePictureFromVideoBitmap() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// With strDID "ABC" this is <external storage>/iSmartAndroid/Camera
					// Screenshot/ABC.
					String localFileString = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "iSmartAndroid"
							+ File.separator
							+ "Camera Screenshot"
							+ File.separator
							+ strDID;
					File file = new File(localFileString);
					// Creates the per-camera folder and any missing parents; the result is not
					// checked, so a failure surfaces later when opening the stream.
					if (!file.exists() || !file.isDirectory()) {
						file.mkdirs();
					}
					File f = new File(localFileString + File.separator
							+ System.currentTimeMillis() + ".png");
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						GLog.v("LZP", e.toString());
					}
					FileOutputStream fOut = new FileOutputStream(f);

					// The bitmap field only holds a frame between callBackVideoBitmap and the
					// PLAY_VIDEO_MODEL message that shows it, so it is often null here. A null
					// frame deletes the empty file and posts SCREENSHOT_AGAIN 100 ms later, which
					// starts a new thread; this repeats until a frame is caught, and the button
					// stays disabled until SCREENSHOT re-enables it.
					if (bitmap != null) {
						GLog.v("LZP", "Screenshot");
						// PNG is lossless, so the quality value 100 is ignored.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						mHandle.sendEmptyMessage(SCREENSHOT);
					} else {
						f.delete();
						mHandle.sendEmptyMessageDelayed(SCREENSHOT_AGAIN, 100);
					}

					// Runs in both branches; the stream is flushed and closed even after the file
					// was deleted.
					fOut.flush();
					fOut.close();

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a missing storage directory, gives up and enables
					// the button again.
					mHandle.sendEmptyMessage(SCREEN_ENABLE);
				}
			}
		}).start();
	}

	// 点击屏幕变化控制按钮
	public void changeControlViewStatus() {
		// Switches between the settings bar and the four arrow buttons: whichever is showing is
		// hidden and the other shown, each with its own animation.
		if (roomCameraSettingViews.getVisibility() == View.VISIBLE) {
			roomCameraSettingViews.setVisibility(View.INVISIBLE);
			roomCameraSettingViews
					.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									R.anim.zq_room_camera_setting_views_animation));

			// A fresh Animation per button, so every button gets its own instance.
			for (int i = 0; i < controls.length; i++) {
				controls[i].setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(),
						R.anim.zq_room_camera_control_button_animation);
				controls[i].startAnimation(animation);
			}
		} else {
			roomCameraSettingViews.setVisibility(View.VISIBLE);
			roomCameraSettingViews.startAnimation(AnimationUtils.loadAnimation(
					getActivity(),
					R.anim.zq_room_camera_control_button_animation));

			for (int i = 0; i < controls.length; i++) {
				controls[i].setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(),
						R.anim.zq_room_camera_setting_views_animation);
				controls[i].startAnimation(animation);
			}
		}
	}

	/**
	 * Only posts PLAY_VIDEO_MODEL; it does not carry the frame, which the handler reads from the
	 * bitmap field.
	 */
	private class mThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = PLAY_VIDEO_MODEL;
			mHandle.sendMessage(msg);
		}
	}

	// 视频监控反馈位图包
	@Override
	public void callBackVideoBitmap(Bitmap bitmap) {
		GLog.v("LZP", "callBackVideoBitmap");
		// A newer frame overwrites one not yet drawn, so the handler always shows the latest and
		// skips older ones.
		this.bitmap = bitmap;
		mSendService.execute(new mThread());
	}

	// 摄像机链接改变，这里若异常则finish掉这个界面
	@Override
	public void callBackConnectionInfo(int info) {
		// Only these seven codes close the screen; every other value is ignored.
		if (info == 2 || info == 7 || info == 11 || info == 8 || info == 5
				|| info == 12 || info == 9) {
			Message msg = mHandle.obtainMessage();
			msg.what = DISCONNECTED;
			mHandle.sendMessage(msg);
		}
	}

	/**
	 * The remaining callbacks from CameraCallBackInterface are left empty; this screen ignores
	 * their data.
	 */
	@Override
	public void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {

	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, int channel,
			int mode, int authtype, int encryp, int keyformat, int defkey,
			String key1, String key2, String key3, String key4, int key1_bits,
			int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {

	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac, int security,
			int dbm0, int dbm1, int mode, int channel, int bEnd, byte[] ssidByte) {

	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {

	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {

	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees a frame that arrived but was never drawn, since the view it would go into is gone.
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Registered on playHolder with RGB_565 format; all three callbacks are empty, so surface
	 * events cause no action.
	 */
	private class surfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
