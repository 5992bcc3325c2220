/*
 * Drives one RGB light, or a group of lights moved in step, from a two-page screen: a brightness
 * page with an on/off area, and a colour page with a colour wheel, a white button, a preset button
 * and a save button. Seek-bar drags, wheel touches, shakes and preset results become
 * setStatusColor and changeLightNum calls on every RGBLightDevice in lightGroupsModel, which is
 * filled once the control service connects. Device replies come back through callbackSuccess or
 * callbackFail and are matched by source MAC. callbackSet then updates the signal icon, the error
 * banner, the seek bar and the colour swatch. Status updates are stopped with stopStatus while the
 * user interacts and restarted with startStatus when the gesture ends.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ViewPagerAdapter;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.RGBLightDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.ColorManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.LightGroupManager;
import com.zalnelin.ismartandroid2.model.ColorModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.LightGroupModel;
import com.zalnelin.ismartandroid2.ui.widge.ColorDialog;
import com.zalnelin.ismartandroid2.ui.widge.ScrollViewForLight;
import com.zalnelin.ismartandroid2.ui.widge.ShakeListener;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;

import java.util.ArrayList;
import java.util.List;

public class RGBLightActivity extends BaseControlActivity implements
		View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * callbackSet sets this from the reply packet's signal value, and shows the zero-signal image
	 * when a reply fails.
	 */
	public ImageView imgSignal;
	private SeekBar seekBar;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private RadioButton radioBrightnes;
	private RadioButton radioColor;
	private ShakeListener mShakeListener;// 摇动
	private LinearLayout notificationLy;

	private ImageView colorPickerCircle; // 调色盘
	private ImageView colorPickerWhite; // 白色按钮
	private ImageView lightCurrentColor; // 当前控制色
	private LinearLayout controlLin;
	private RelativeLayout controlRel;
	private ScrollViewForLight scrollView;
	private iSmartApplication isapp;
	/**
	 * ARGB value of the wheel pixel under the last touch; 0 means no usable colour, and the click
	 * and long-click handlers then do nothing.
	 */
	private int pixelColor;
	private DeviceModel deviceModel;
	/**
	 * Devices this screen controls: one entry for a single light, or one per known member for a
	 * group. Every command loop below iterates over it.
	 */
	private List<RGBLightDevice> lightGroupsModel = new ArrayList<RGBLightDevice>();

	/**
	 * Last colour sent to or reported by the lights, read by the save button. White is stored as
	 * 255 whenever white is active, even though the value sent is RGBLightDevice.whitefixfull.
	 */
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	private int white = 0;
	/**
	 * True during a seek-bar drag or a wheel press. While set, onProgressChanged sends brightness
	 * and setResultSeekBarProgpress leaves the seek bar alone, so device replies cannot move it
	 * under the finger.
	 */
	private boolean isUserTouch = false;
	/**
	 * Set only by onLongClick; ACTION_MOVE sends colours only while it is true, and
	 * scrollView.setIsTouch is always passed its inverse.
	 */
	private boolean isLongClick = false;
	private boolean isLightGroup = false;
	/**
	 * Read by the delayed shake restart, which must not restart the listener or status after
	 * onPause.
	 */
	private boolean isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_rgblight);

		Bundle bundle = getIntent().getExtras();
		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		Button timingBtn = (Button) findViewById(R.id.timingBtn);
		timingBtn.setVisibility(View.INVISIBLE);

		isapp = (iSmartApplication) getApplication();

		// The launching intent must carry extras holding a "deviceinfo" DeviceModel; it is
		// dereferenced for the title a few lines below.
		deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		radioBrightnes = (RadioButton) findViewById(R.id.radio_brightness);
		radioColor = (RadioButton) findViewById(R.id.radio_color);

		seekBar = (SeekBar) findViewById(R.id.seekBar);

		// Created here but not started until onResume and onServiceConnected call start().
		mShakeListener = new ShakeListener(this.getApplicationContext(), isapp);

		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

		mainTitle.setText(deviceModel.getName());
		// This runs before the group listener is attached below, so it only checks the button and
		// does not move the pager.
		radioBrightnes.performClick(); // 默认点击亮度调整

		backbtn.setOnClickListener(this);
		timingBtn.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		seekBar.setOnSeekBarChangeListener(osbcl);

		LayoutInflater mLi = LayoutInflater.from(this);
		// Page 0 is the brightness page and page 1 the colour page; onPageSelected and
		// checkedChangeListener both rely on this order.
		View view1 = mLi.inflate(R.layout.device_rgblight_light_fragment_content, null);
		View view2 = mLi.inflate(R.layout.device_rgblight_color_fragment_content, null);
		ImageButton savebtn = (ImageButton) view2.findViewById(R.id.color_save);
		ImageButton imgbtn = (ImageButton) view2.findViewById(R.id.light_preinstall);

		controlLin = (LinearLayout) view1.findViewById(R.id.layout_content);
		controlRel = (RelativeLayout) view1.findViewById(R.id.rgb_light_rel);
		scrollView = (ScrollViewForLight) view2.findViewById(R.id.scrollView);
		colorPickerWhite = (ImageView) view2.findViewById(R.id.colorPickerWhite);
		colorPickerCircle = (ImageView) view2.findViewById(R.id.colorPickerCircle);
		lightCurrentColor = (ImageView) view2.findViewById(R.id.lightCurrentColorMask);

		controlRel.setOnClickListener(this);
		// The wheel gets touch, click and long-click listeners. onTouch runs first and returns
		// false, so it records pixelColor before the click or long-click handler reads it.
		colorPickerCircle.setOnTouchListener(this);
		colorPickerWhite.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		imgbtn.setOnClickListener(this);
		colorPickerCircle.setOnClickListener(this);
		colorPickerCircle.setOnLongClickListener(this);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);

		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		// The pager and the radio group keep each other in sync: swiping clicks the matching radio
		// button, and checking a button moves the pager.
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

		// 摇动
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Stopped first, so further shakes are ignored until the delayed restart 800 ms
				// later.
				mShakeListener.stop();
				int rgb[] = null;
				if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
					// Only the first device picks the shake colour, from the current brightness;
					// every device is then given that same colour.
					rgb = lightGroupsModel.get(0).ShakeChangeLightColor(seekBar.getProgress());
				}
				if (rgb == null) {
					// 没有可控制的灯
					mShakeListener.start();
					return;
				}
				red = rgb[0];
				green = rgb[1];
				blue = rgb[2];
				white = 0;
				for (RGBLightDevice device : lightGroupsModel) {
					// Status is stopped before sending, and the delayed task below restarts it, so
					// a status reply cannot overwrite the new colour in between.
					device.stopStatus();
					device.setStatusColor(red, green, blue, white);
					device.changeLightNum(seekBar.getProgress(), true);
				}
				lightCurrentColor.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
				InteractionUtils.vibrator(getApplicationContext());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// onDestroy sets mShakeListener to null, and this check skips the delayed
						// restart when the screen is already gone or paused.
						if (mShakeListener != null && !isPaused) {
							mShakeListener.start();
							for (RGBLightDevice device : lightGroupsModel) {
								device.startStatus();
							}
						}
					}
				}, 800);
			}
		});

		// 如果是组群号则就是多个灯光同步信号
		if (deviceModel.getDevicetype().equals("RGBLIGHT_GROUP")) {
			isLightGroup = true;
			timingBtn.setText(R.string.edit);
			timingBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops all status updates and the shake listener while the screen is hidden; onResume
		// restarts only the shake listener.
		isPaused = true;
		for (RGBLightDevice device : lightGroupsModel) {
			device.stopStatus();
		}
		mShakeListener.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		GLog.d("sky", "RGBLightActivity " + deviceModel.getDevicetype() + " " + deviceModel.getRcdeviceaddr());

		mShakeListener.start();
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();

		// The empty check keeps a reconnecting service from adding the same devices a second time.
		if (lightGroupsModel == null || lightGroupsModel.size() == 0) {
			if (isLightGroup) {
				List<LightGroupModel> list = LightGroupManager.getInstance().getByMain(deviceModel.getRcdeviceaddr());
				for (LightGroupModel lig : list) {
					DeviceModel dm = DeviceManager.getInstance().getDeviceByMac(lig.getMemberAddr());
					if (dm == null) {
						// A member whose MAC is no longer a known device is removed from the group
						// store and skipped.
						LightGroupManager.getInstance().deleteByMainAndMember(deviceModel.getRcdeviceaddr(), lig.getMemberAddr());
						continue;
					}
					// Each group member gets its own sequence high byte and callback. Replies
					// reach mHandler as CALLBACK_MSG_CONTROL_SUCCESS or CALLBACK_MSG_CONTROL_FAIL,
					// and onDestroy unregisters them by the same seqH.
					byte mSeqH = mControlService.getSeqH();
					mControlService.registerCallback(mSeqH, new ICallback.Stub() {
						@Override
						public void callbackSuccess(Packet dataPacket) throws RemoteException {
							mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_MSG_CONTROL_SUCCESS, dataPacket));
						}

						@Override
						public void callbackFail(Packet dataPacket) throws RemoteException {
							mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_MSG_CONTROL_FAIL, dataPacket));
						}
					});
					lightGroupsModel.add(new RGBLightDevice(isapp, mSeqH, dm, this));
					GLog.v("RGBLight", "mSeqH:" + mSeqH);

				}
			} else {
				// A single light reuses the activity's own mSeqH instead of a new one. seqH is
				// copied onto the device so that onDestroy unregisters that value.
				RGBLightDevice rlight = new RGBLightDevice(isapp, this.mSeqH, deviceModel, this.getApplicationContext());
				rlight.seqH = this.mSeqH;
				lightGroupsModel.add(rlight);

			}
		}

		// 只启动第一个设备的状态查询
		for (RGBLightDevice device : lightGroupsModel) {
			device.startStatus();
			break;
		}
		mShakeListener.start();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.colorPickerCircle:
			int x = (int) event.getX();
			int y = (int) event.getY();
			ImageView tempImageView = (ImageView) view;
			Bitmap tempBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap();
			int width = tempBitmap.getWidth();
			int height = tempBitmap.getHeight();
			// The wheel centre is the bitmap centre, and the active disc radius is 50 pixels less
			// than half the height. For example, a 400×400 bitmap gives centre (200,200) and
			// r=150; a touch at (380,200) gives 180²=32400 > 22500 and is rejected as outside.
			Point P = new Point(width / 2, height / 2);
			int r = P.y - 50;
			if (((x - P.x) * (x - P.x) + (y - P.y) * (y - P.y)) > r * r) {
				// 点击外圆
				restartStatusOnTouchEnd(event);
				// Each rejection clears the touch state. If the rejected event ends the gesture,
				// restartStatusOnTouchEnd first resumes status that an earlier ACTION_DOWN
				// stopped.
				pixelColor = 0;
				isUserTouch = false;
				isLongClick = false;
				scrollView.setIsTouch(!isLongClick);
				break;
			}
			if (x < 0 || y < 0 || x > width || y > height) {
				// 点击位置超过bitmap的尺寸后会拋出越界异常
				restartStatusOnTouchEnd(event);
				pixelColor = 0;
				isUserTouch = false;
				isLongClick = false;
				scrollView.setIsTouch(!isLongClick);
				break;
			}
			// Touch coordinates are used directly as bitmap pixel coordinates.
			pixelColor = tempBitmap.getPixel(x, y);
			GLog.v("RGBLight", "pixelColor:" + pixelColor);
			// A channel sum of 0 means a pure black pixel, which is treated as no colour.
			if ((Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor)) <= 0) {
				// 点击后无颜色
				restartStatusOnTouchEnd(event);
				pixelColor = 0;
				isUserTouch = false;
				isLongClick = false;
				scrollView.setIsTouch(!isLongClick);
				break;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 用户按下
				isUserTouch = true;
				for (RGBLightDevice device : lightGroupsModel) {
					device.stopStatus();
				}
				GLog.d("tag", "action down");
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging changes the colour only after a long press, and isFastDoubleFired
				// throttles how often a colour is sent.
				if (isLongClick) {
					if (!InteractionUtils.isFastDoubleFired()) {
						red = Color.red(pixelColor);
						green = Color.green(pixelColor);
						blue = Color.blue(pixelColor);
						white = 0;
						for (RGBLightDevice device : lightGroupsModel) {
							device.setStatusColor(red, green, blue, white);
							device.changeLightNum(seekBar.getProgress(), true);
						}
						lightCurrentColor.setBackgroundColor(pixelColor);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// 交互结束
				GLog.d("tag", "ACTION_UP");
				isUserTouch = false;
				isLongClick = false;
				scrollView.setIsTouch(!isLongClick);
				for (RGBLightDevice device : lightGroupsModel) {
					device.startStatus();
				}

				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the wheel's click and long-click
		// listeners still fire.
		return false;
	}

	/**
	 * Restarts status only for the end-of-gesture actions, so a rejected DOWN or MOVE does not
	 * restart it mid-gesture.
	 */
	private void restartStatusOnTouchEnd(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			for (RGBLightDevice device : lightGroupsModel) {
				device.startStatus();
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.colorPickerCircle:
			// pixelColor was set by onTouch during the same press. Returning true consumes the
			// long click, and Android then does not also deliver a click for this press.
			if (pixelColor != 0) {
				// 按下位置有颜色
				isLongClick = true;
				scrollView.setIsTouch(!isLongClick);
				InteractionUtils.vibrator(getApplicationContext());
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.timingBtn:
			Intent intent;
			// A single light opens its timing screen. A group opens the group editor and this
			// screen finishes, so it is rebuilt when opened again.
			if (!isLightGroup) {
				intent = new Intent(this, RGBLightTimingActivity.class);
			} else {
				intent = new Intent(this, EditLightGroupActivity.class);
				intent.putExtra("isOtherControlPage", true);

			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceinfo", deviceModel);
			intent.putExtras(bundle);
			startActivity(intent);
			if (isLightGroup) {
				finish();
			}
			break;
		case R.id.colorPickerCircle:
			if (pixelColor != 0) {
				InteractionUtils.vibrator(getApplicationContext());
				red = Color.red(pixelColor);
				green = Color.green(pixelColor);
				blue = Color.blue(pixelColor);
				white = 0;
				for (RGBLightDevice device : lightGroupsModel) {
					device.setStatusColor(red, green, blue, white);
					device.changeLightNum(seekBar.getProgress(), true);
				}
				lightCurrentColor.setBackgroundColor(pixelColor);
			}
			break;
		case R.id.colorPickerWhite:
			if (!InteractionUtils.isFastDoubleFired()) {

				for (RGBLightDevice device : lightGroupsModel) {
					// White is sent as RGB zero plus RGBLightDevice.whitefixfull, but the local
					// white field records 255.
					device.setStatusColor(0, 0, 0, RGBLightDevice.whitefixfull);
					device.changeLightNum(seekBar.getProgress(), true);
				}

				red = 0;
				green = 0;
				blue = 0;
				white = 255;

				lightCurrentColor.setBackgroundColor(Color.WHITE);
				InteractionUtils.vibrator(getApplicationContext());
			}
			break;
		case R.id.light_preinstall:
			startActivityForResult(new Intent(this, ColorDialog.class), 1);
			break;
		case R.id.color_save:

			// tem becomes the largest of the four components. For example, red=200, green=50,
			// blue=120 and white=0 give tem=200, so perc=200/RGBLightDevice.redfixfull. With white
			// set, perc is white/whitefixfull instead.
			int tem = 0;
			if (red > green) {
				tem = red;
			} else {
				tem = green;
			}

			if (tem <= blue) {
				tem = blue;
			}

			if (tem <= white) {
				tem = white;
			}

			if (tem > 0) {
				int oderid = 0;
				// The colour at index 0 of getAllColor is deleted before the new one is added with
				// order 7, so the count of stored colours stays the same; this needs at least one
				// stored colour.
				List<ColorModel> list = ColorManager.getInstance().getAllColor();
				oderid = Integer.valueOf(list.get(0).getId());
				ColorManager.getInstance().deleteColorById(oderid);

				float perc = 0;
				if (white > 0) {
					perc = (float) white / RGBLightDevice.whitefixfull;
				} else {
					perc = (float) tem / RGBLightDevice.redfixfull;

				}

				ColorModel cm = new ColorModel();
				cm.setRed(red);
				cm.setGreen(green);
				cm.setBlue(blue);
				cm.setWhite(white);
				cm.setPerc(perc + "");
				cm.setOrders(7);
				ColorManager.getInstance().addColor(cm);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rgb_light_rel:
			boolean isOpen = false;
			// The first device's on state decides the action for all of them: if it is on, every
			// device is turned off, otherwise every device is turned on.
			if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
				isOpen = lightGroupsModel.get(0).isON();
			}
			for (RGBLightDevice device : lightGroupsModel) {
				if (isOpen) {
					device.setOFF();
				} else {
					device.setON();
				}
			}
			InteractionUtils.vibrator(getApplicationContext());
			break;
		}
	}

	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public PageOnPageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				radioBrightnes.performClick();
				break;
			case 1:
				radioColor.performClick();
				break;
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_brightness:
				viewPager.setCurrentItem(0);
				break;

			case R.id.radio_color:
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};

	SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

			if (progress > 0) {
				for (RGBLightDevice device : lightGroupsModel) {
					device.setSeekbarProTmp(progress);
				}
			}

			if (isUserTouch) {
				// 交互中
				for (RGBLightDevice device : lightGroupsModel) {
					device.changeLightNum(progress, true);
				}
				controlLin.setBackgroundColor(getCurrentBgColor(true));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 开始点击改变位置
			isUserTouch = true;
			InteractionUtils.vibrator(getApplicationContext());
			for (RGBLightDevice device : lightGroupsModel) {
				device.stopStatus();
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isUserTouch = false;
			// 停止点击改变位置
			InteractionUtils.vibrator(getApplicationContext());
			for (RGBLightDevice device : lightGroupsModel) {
				device.startStatus();
			}
		}
	};

	// 获取当前背景色
	private int getCurrentBgColor(boolean onOff) {
		// Grey rises with brightness: for progress 50, num=(int)(50×1.7)=85, giving
		// rgb(187,187,187); progress 0 keeps rgb(102,102,102). An off light always gets
		// rgb(53,53,53).
		int color = Color.rgb(102, 102, 102);
		int p = seekBar.getProgress();
		if (p > 0) {
			// 背景颜色随着亮度而改变
			int num = (int) (p * 1.7F);
			color = Color.rgb(num + 102, num + 102, num + 102);
		}
		if (!onOff) {
			// 开关关闭背景颜色
			color = Color.rgb(53, 53, 53);
		}
		return color;
	}

	private void setResultSeekBarProgpress() {
		// Skipped while the user is dragging or touching, so device replies don't fight the
		// finger.
		if (!isUserTouch) {
			// 获取当前亮度，将子背景颜色也随着改变
			int p = 0;
			// Each pass overwrites p, so the last device's progress wins; with no devices the bar
			// is set to 0.
			for (RGBLightDevice device : lightGroupsModel) {
				p = device.getSeekBarProgress(seekBar);
			}
			seekBar.setProgress(p);
			int backColor = 0;
			// Likewise the last device's on state picks the background, and an empty list leaves
			// backColor at 0.
			for (RGBLightDevice device : lightGroupsModel) {
				backColor = getCurrentBgColor(device.isON());
			}
			controlLin.setBackgroundColor(backColor);
			changeCurrentColorStatus();
		}
	}

	private void changeCurrentColorStatus() {
		// 改变状态下的当前颜色
		for (RGBLightDevice device : lightGroupsModel) {
			RGBLightDevice.RgbLightStatus mstatus = device.status;
			// Devices with no status yet are skipped. A later device overrides an earlier one's
			// colour, and a device reporting all zeros resets the colour and ends the loop.
			if (mstatus == null) {
				continue;
			}

			if (mstatus.white > 0) {
				red = 0;
				green = 0;
				blue = 0;
				white = 255;
				lightCurrentColor.setBackgroundColor(Color.WHITE);
			} else if (mstatus.red != 0 || mstatus.green != 0 || mstatus.blue != 0) {

				red = mstatus.red;
				green = mstatus.green;
				blue = mstatus.blue;
				white = 0;

				lightCurrentColor.setBackgroundColor(Color.rgb(mstatus.red, mstatus.green, mstatus.blue));
			} else {
				lightCurrentColor.setBackgroundColor(0xe2e2e2);
				red = 0;
				green = 0;
				blue = 0;
				white = 0;
				break;
			}
		}
	}

	/**
	 * 隐藏或显示异常提示状态框
	 * 
	 * @param fromYDelta 开始位置
	 * @param toYDelta 结束位置
	 * @param isShow 是否显示
	 */
	private void showNotification(float fromYDelta, float toYDelta, boolean isShow) {
		// 如果是显示并且已经显示的 ， 或者是隐藏但是已经隐藏的
		if (isShow && notificationLy.getVisibility() == LinearLayout.VISIBLE//
				|| !isShow && notificationLy.getVisibility() == LinearLayout.GONE) {
			// Returning early avoids replaying the slide animation when the banner is already in
			// the requested state.
			return;
		}
		// 设置动画
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF,
				toYDelta);

		// Offsets are fractions of the banner's own height, so -1 to 0 slides it down from one
		// full height above into place, and 0 to -1 slides it back up.
		animation.setDuration(1000);
		animation.initialize(2, 2, 30, 30);
		notificationLy.startAnimation(animation);
		// 设置位置
		if (isShow) {
			notificationLy.setVisibility(LinearLayout.VISIBLE);
		} else {
			notificationLy.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * 隐藏异常框
	 */
	private void hideNotification() {
		// 如果是显示则隐藏
		if (notificationLy.getVisibility() == LinearLayout.VISIBLE) {
			showNotification(0.0f, -1.0f, false);
		}
	}

	/**
	 * 当向服务发送请求后的反馈处理
	 * 
	 * @param isOk 是否成功更改
	 * @param dataPacket 反馈数据
	 */
	private void callbackSet(boolean isOk, Packet dataPacket) {

		// Every device parses the same reply data, not only the device that sent it. The signal
		// icon and banner are then set once per device, all from the same isOk result.
		for (RGBLightDevice device : lightGroupsModel) {
			device.newRgbLightStatus(dataPacket.getData(), isOk);
			if (isOk) {
				// 设置信号强度
				imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
				// 如果有通知则去掉
				hideNotification();
			} else {
				imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
				showNotification(-1.0f, 0.0f, true);
			}
		}

		setResultSeekBarProgpress();
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		// The reply's source MAC is compared with each device address, ignoring case. The first
		// match calls callbackSet once, and replies from any other address are ignored.
		for (RGBLightDevice device : lightGroupsModel) {
			GLog.d("tag", "seq-Success--->" + dataPacket.getSeq());
			String macServer = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();

			if (device.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(macServer)) {
				callbackSet(true, dataPacket);
				break;
			}
		}

	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		// Same MAC matching as callbackSuccess, but the matching reply is handled as a failure.
		for (RGBLightDevice device : lightGroupsModel) {
			GLog.d("tag", "seq-Success--->" + dataPacket.getSeq());
			String macServer = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();

			if (device.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(macServer)) {
				callbackSet(false, dataPacket);
				break;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ColorDialog's colour is accepted only with result code 1 and data present; the request
		// code is not checked. The locals shadow the colour fields, hence the this. prefixes
		// below.
		if (resultCode == 1 && data != null) {
			int red = data.getIntExtra("red", 0);
			int green = data.getIntExtra("green", 0);
			int blue = data.getIntExtra("blue", 0);
			int white = data.getIntExtra("white", 0);

			for (RGBLightDevice device : lightGroupsModel) {
				device.setStatusColor(red, green, blue, white);
				device.changeLightNum(seekBar.getProgress(), true);
			}

			// Mirrors the white button: any white value is recorded as white=255 with the RGB
			// fields cleared.
			if (white > 0) {
				this.red = 0;
				this.green = 0;
				this.blue = 0;
				this.white = 255;
				lightCurrentColor.setBackgroundColor(Color.WHITE);
			} else {
				this.red = red;
				this.green = green;
				this.blue = blue;
				this.white = 0;
				lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaching and nulling the listener makes any pending delayed shake restart do nothing.
		mShakeListener.setOnShakeListener(null);
		mShakeListener = null;

		// Each device's timer is cancelled and its reply callback unregistered by the same seqH it
		// was registered with.
		for (RGBLightDevice device : lightGroupsModel) {
			device.cancleTimer();
			mControlService.unregisterCallback(device.seqH);

		}
	}

}
