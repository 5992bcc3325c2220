/*
 * Screen for controlling one warm/white light or a group of them, chosen by the device type passed
 * in the intent extras. When the control service connects, it builds a list of light devices and
 * starts status polling on the first one. The brightness and warmth seek bars push new levels to
 * every device while the user drags. Replies arrive through callbackSuccess/callbackFail, which
 * update the device state, the signal icon, the failure banner, the seek bars and the background
 * tint. Shaking the phone or tapping the control area toggles every light, based on the first
 * light's state.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.aidl.ICallback;
import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.devices.YWLightDevice;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.LightGroupManager;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.model.LightGroupModel;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.utils.Constant;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.utils.InteractionUtils;
import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class YWLightActivity extends BaseControlActivity implements
		View.OnClickListener {

	private DeviceModel deviceModel;
	private SeekBar lightSeekbar;
	private iSmartApplication isapp;
	private SeekBar yellowSeekbar;
	public ImageView imgSignal;
	private LinearLayout controlLin;
	private LinearLayout controlRel;
	private LinearLayout notificationLy;

	private int yellow = 0; // 暖色
	private int white = 0; // 冷色

	private ShakeListener mShakeListener = null;

	private boolean isUserTouch = false;
	private boolean isLongClick = false;
	/**
	 * Set in init when the device type is the group type; onServiceConnected uses it to decide
	 * whether to load group members or wrap the single device.
	 */
	private boolean isLightGroup = false;

	/**
	 * Holds either the single device or each group member that still exists. Entry 0 decides the
	 * toggle direction and is the only entry polled at connect, so order matters.
	 */
	private List<YWLightDevice> lightGroupsModel = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ywlight);
		isapp = (iSmartApplication) getApplication();
		mShakeListener = new ShakeListener(getApplicationContext(), isapp);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// The listener is stopped first so further shakes during the 800 ms pause cannot
				// toggle the lights again.
				mShakeListener.stop();
				InteractionUtils.vibrator(getApplicationContext());
				boolean isOn = false;
				// The direction comes from the first light only, so a mixed group ends up all off
				// or all on.
				if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
					isOn = lightGroupsModel.get(0).isON();
				}
				for (YWLightDevice rgbDevice : lightGroupsModel) {
					if (isOn) {
						rgbDevice.setOFF();
					} else {
						rgbDevice.setON();
					}
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The null check matters because onDestroy clears mShakeListener; a
						// pending run after destroy then does nothing. Unlike onServiceConnected,
						// this restarts polling on every device.
						if (mShakeListener != null) {
							mShakeListener.start();
							for (YWLightDevice rgbDevice : lightGroupsModel) {
								rgbDevice.startStatus();
							}
						} else {
							return;
						}
					}
				}, 800);
			}
		});
		init();
	}
	
	private void init() {
		// The intent must carry extras with a serializable "deviceinfo"; without them, getExtras
		// or getSerializable yields null and the later calls throw.
		Bundle bundle = this.getIntent().getExtras();
		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		Button timingBtn = (Button) findViewById(R.id.timingBtn);
		timingBtn.setVisibility(View.INVISIBLE);

		lightSeekbar = (SeekBar) findViewById(R.id.seekBar);
		yellowSeekbar = (SeekBar) findViewById(R.id.yellowseekBar);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		controlLin = (LinearLayout) findViewById(R.id.layout_content);
		controlRel = (LinearLayout) findViewById(R.id.rgb_light_rel);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

		deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");

		lightSeekbar.setOnSeekBarChangeListener(bright);
		yellowSeekbar.setOnSeekBarChangeListener(yellowbar);

		mainTitle.setText(deviceModel.getName());

		backBtn.setOnClickListener(this);
		controlRel.setOnClickListener(this);
		timingBtn.setOnClickListener(this);

		// For a group, the otherwise invisible timing button becomes an Edit button, and onClick
		// routes it to LightGroupEditActivity.
		if (deviceModel.getDevicetype().equals("YWLIGHT_GROUP")) {
			isLightGroup = true;
			timingBtn.setText(R.string.edit);
			timingBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Blends brightness into alpha and warmth into the blue channel. For example, brightness 50 of
	 * 100 gives alpha 127, and warmth 100 of 100 gives warm 90, so blue is 0xFF-90=165. At
	 * brightness 0, the gray default stays, and an off light always gets the dark color.
	 */
	private int getCurrentBgColor(boolean isOpen) {
		int gray = 0x66;
		float yellowProgress = (float) yellowSeekbar.getProgress();
		float percentYell = yellowProgress / yellowSeekbar.getMax();
		int warm = (int) (90.0f * percentYell);
		int color = Color.rgb(gray, gray, gray);
		
		int seekBarPro = lightSeekbar.getProgress();
		if (seekBarPro > 0) {
			int a = (seekBarPro * 255)
					/ lightSeekbar.getMax();
			color = Color.argb(a, 0xFF, 0xF1, 0xFF - warm); 
		}

		if (!isOpen) {
			color = Color.argb(0xFF, 0x35, 0x35, 0x35); 
		}

		return color;
	}

	SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int light, boolean touch) {
			// Every device stores the raw progress when it is above zero. When the user is not
			// dragging, the loop breaks after the first device, so programmatic setProgress calls
			// only update entry 0.
			for (YWLightDevice ywLightDevice : lightGroupsModel) {
				if (light > 0) {
					GLog.d("sky", "ontouch yellow progress:" + light
							+ "  seekbar maxvalue: " + seekBar.getMax());
					ywLightDevice.setYellowBarProTmp(light);
				}
				GLog.d("sky", "coming on yellowbar");
				if (isUserTouchYellow) {
					GLog.d("sky", "coming on ChangeYellowBar");
					// Sends the new warmth together with the current brightness, so each command
					// carries both levels.
					ywLightDevice.setStatusColor(light, yellowSeekbar);
					ywLightDevice.setLightNumPerc(lightSeekbar.getProgress(),
							lightSeekbar);
					ywLightDevice.changeLight(true);
					controlLin.setBackgroundColor(getCurrentBgColor(true)); // 设置colorbar背景色
				} else {
					break;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Polling stops while dragging so status replies cannot move the bar under the finger;
			// onStopTrackingTouch restarts it on every device.
			isUserTouchYellow = true;
			InteractionUtils.vibrator(getApplicationContext());
			for (YWLightDevice ywLightDevice : lightGroupsModel) {
				ywLightDevice.stopStatus();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isUserTouchYellow = false;
			InteractionUtils.vibrator(getApplicationContext());
			for (YWLightDevice ywLightDevice : lightGroupsModel) {
				ywLightDevice.startStatus();
			}
		}
	};

	/**
	 * These flags are read by both listeners and by setResultSeekBarProgpress to tell user drags
	 * from programmatic updates.
	 */
	private boolean isUserTouchYellow = false;
	private boolean isUserTouchBright = false;

	SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int light, boolean touch) {
			GLog.d("sky", "coming on bright");
			for (YWLightDevice ywLightDevice : lightGroupsModel) {
				// Mirrors the warmth listener, sending the current warmth with the dragged
				// brightness value.
				if (light > 0) {
					GLog.d("sky", "ontouch light progress:" + light);
					ywLightDevice.setSeekbarProTmp(light);// 用户可操作数值
				}
				if (isUserTouchBright) {
					GLog.d("sky", "coming on bright");
					ywLightDevice.setStatusColor(
							yellowSeekbar.getProgress(), yellowSeekbar);
					ywLightDevice.setLightNumPerc(light, lightSeekbar);
					ywLightDevice.changeLight(true);  //change on
					controlLin.setBackgroundColor(getCurrentBgColor(true)); // 设置colorbar背景色
				} else {
					break;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isUserTouchBright = true;
			InteractionUtils.vibrator(getApplicationContext());
			for (YWLightDevice ywLightDevice : lightGroupsModel) 
				ywLightDevice.stopStatus();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isUserTouchBright = false;
			InteractionUtils.vibrator(getApplicationContext());
			for (YWLightDevice ywLightDevice : lightGroupsModel) {
				ywLightDevice.startStatus();
			}
		}
	};

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// The list is built only when empty, so a repeated connect keeps the existing devices and
		// only restarts polling.
		if (lightGroupsModel == null || lightGroupsModel.size() == 0) {
			if (isLightGroup) {
				List<LightGroupModel> lightGroup = LightGroupManager
						.getInstance().getByMain(deviceModel.getRcdeviceaddr());
				for (LightGroupModel model : lightGroup) {
					DeviceModel device = DeviceManager.getInstance()
							.getDeviceByMac(model.getMemberAddr());
					// Members whose device record no longer exists are removed from the stored
					// group instead of being shown.
					if (device == null) {
						LightGroupManager.getInstance().deleteByMainAndMember(
								deviceModel.getRcdeviceaddr(),
								model.getMemberAddr());
					} else {
						// Each member gets its own sequence byte and callback, which posts replies
						// to mHandler as message 1 for success and 2 for failure.
						final byte mSeqH = mControlService.getSeqH();
						mControlService.registerCallback(mSeqH, new ICallback.Stub() {
							@Override
							public void callbackSuccess(Packet dataPacket)
									throws RemoteException {
								mHandler.sendMessage(mHandler.obtainMessage(1, dataPacket));
							}
							@Override
							public void callbackFail(Packet dataPacket)
									throws RemoteException {
								mHandler.sendMessage(mHandler.obtainMessage(2,dataPacket));
							}
						});
						lightGroupsModel.add(new YWLightDevice(isapp, mSeqH,
									device, this));
						GLog.v("LZP", "mSeqH:" + mSeqH);
					}
				}
			} else {
				// A single light reuses the mSeqH inherited from the base activity instead of
				// registering its own callback.
				YWLightDevice rgbDevice = new YWLightDevice(isapp, mSeqH,
						deviceModel, getApplicationContext());
				rgbDevice.seqH = mSeqH;
				lightGroupsModel.add(rgbDevice);
			}
		}
		// only the first device polls its status
		for (YWLightDevice rgbDevice : lightGroupsModel) {
			rgbDevice.startStatus();
			break;
		}
		mShakeListener.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mShakeListener.stop();
		// Clearing the listener field also disarms the delayed shake runnable.
		mShakeListener.setOnShakeListener(null);
		mShakeListener = null;
	}

	/**
	 * Returns early when the banner is already in the target visibility, so repeated calls do not
	 * replay the slide. Showing slides from -1 to 0 of its own height, and hiding slides from 0 to
	 * -1.
	 */
	private void showNotification(float startY, float toY, boolean isShow) {
		if (isShow && notificationLy.getVisibility() == View.VISIBLE) {
			return;
		} else if (!isShow && notificationLy.getVisibility() == View.GONE) {
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, startY,
				TranslateAnimation.RELATIVE_TO_SELF, toY);

		animation.setDuration(1000);
		animation.initialize(2, 2, 30, 30);
		notificationLy.startAnimation(animation);
		if (isShow) {
			notificationLy.setVisibility(View.VISIBLE);
		} else {
			notificationLy.setVisibility(View.GONE);
		}
	}

	private void hideNotification() {
		if (notificationLy.getVisibility() == View.VISIBLE) {
			showNotification(0, -1, false);
		}
	}

	private boolean isAlreadStopQuery = false;
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		// Finds the device whose address matches the packet's source MAC, case-insensitively.
		// Packets from unknown sources are ignored.
		for (YWLightDevice ywLightDevice : lightGroupsModel) {
			String mac = ConvertUtils.boxAddrByteArrayToString(
					dataPacket.getSrcMac()).toUpperCase();
			GLog.d("sky", "seq-fail--->" + dataPacket.getSeq());
			if (ywLightDevice.getDeviceModel().getRcdeviceaddr()
					.equalsIgnoreCase(mac)) {
				callbackSet(true, dataPacket);
				// On the first matched reply, polling stops on every other device, so only the
				// replying device keeps polling. The flag is set only when some other device
				// exists.
				if (!isAlreadStopQuery) {
					for (YWLightDevice otherDevice : lightGroupsModel) {
						if (!otherDevice.getDeviceModel().getRcdeviceaddr()
								.equalsIgnoreCase(mac)) {
							otherDevice.stopStatus();
							isAlreadStopQuery = true;
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		// Same matching as callbackSuccess, but the reply is applied as a failure.
		for (YWLightDevice ywLightDevice : lightGroupsModel) {
			String mac = ConvertUtils.boxAddrByteArrayToString(
					dataPacket.getSrcMac()).toUpperCase();
			GLog.d("sky", "seq-fail--->" + dataPacket.getSeq());
			if (ywLightDevice.getDeviceModel().getRcdeviceaddr()
					.equalsIgnoreCase(mac)) {
				callbackSet(false, dataPacket);
				if (!isAlreadStopQuery) {
					for (YWLightDevice otherDevice : lightGroupsModel) {
						if (!otherDevice.getDeviceModel().getRcdeviceaddr()
								.equalsIgnoreCase(mac)) {
							otherDevice.stopStatus();
							isAlreadStopQuery = true;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Feeds the packet data to every device in the list, not just the sender. Success shows the
	 * packet's signal level and hides the banner; failure shows signal 0 and slides the banner in.
	 */
	private void callbackSet(boolean isOk, Packet dataPacket) {
		GLog.d("sky", "return data:" + dataPacket.getData());
		for (YWLightDevice ywLightDevice : lightGroupsModel) {
			ywLightDevice.newYWLightStatus(dataPacket.getData(), isOk);
			if (isOk) {
				imgSignal.setImageResource(Constant.signalDrawble(dataPacket
						.getSignal()));
				hideNotification();
			} else {
				imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
				showNotification(-1, 0, true);
			}
			setResultSeekBarProgpress();
		}
	}

	private void setResultSeekBarProgpress() {
		// Skipped while a bar is being dragged, so replies never fight the finger. Each device
		// sets both bars in turn, so the last device's values remain.
		if (!isUserTouch && !isUserTouchYellow && !isUserTouchBright) {
			for (YWLightDevice rgbDevice : lightGroupsModel) {
				int brightProgress = rgbDevice.getBrightSeekBarProgress(lightSeekbar);
				int colorProgress = rgbDevice.getColorSeekBarProgress(yellowSeekbar);
				yellowSeekbar.setProgress(colorProgress);
				lightSeekbar.setProgress(brightProgress);
				int color = getCurrentBgColor(rgbDevice.isON());
				controlLin.setBackgroundColor(color);
			}
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		Bundle bundle = null;
		switch (view.getId()) {
		case R.id.backBtn:
			gotoMainActivity();
			break;

		case R.id.timingBtn:
			if (!isLightGroup) {
				intent = new Intent(YWLightActivity.this,
						RGBLightTimingActivity.class);
			} else {
				intent = new Intent(YWLightActivity.this,
						LightGroupEditActivity.class);
				intent.putExtra("isOtherControlPage", true);
			}
			bundle = new Bundle();
			bundle.putSerializable("deviceinfo", deviceModel);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rgb_light_rel:
			GLog.d("sky", "click on off");
			boolean isOn = false;
			// An empty list leaves isOn false, so the loop does nothing; otherwise all lights go
			// opposite to the first.
			if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
				isOn = lightGroupsModel.get(0).isON();
			}
			for (YWLightDevice rgbDevice : lightGroupsModel) {
				if (isOn) {
					rgbDevice.setOFF();
				} else {
					rgbDevice.setON();
				}
			}
			InteractionUtils.vibrator(getApplicationContext());
			break;
		default:
			break;
		}

	}

	/**
	 * 跳转到主页
	 */
	private void gotoMainActivity() {
		Intent mainIntent = new Intent(YWLightActivity.this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity and drops the activities above it.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops on every device while the screen is not in front.
		for (YWLightDevice rgbDevice : lightGroupsModel) {
			rgbDevice.stopStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
