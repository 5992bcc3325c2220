/*
 * Drives the fan remote screen. It uses the same two-page pager and tab pairing as the TV remotes,
 * but page 0 holds fan controls and the number pad hides its zero key. Setup order in onCreate is
 * fixed: the content view, then createIRView, then cloudsStudy, which reads the inherited
 * deviceModel and looks up views in that layout, and only after that the pages. All popup and
 * learning-mode taps pass through onClick. onClick keeps learingModel, the visibility of the menu
 * button and anchor, the notification bar and the key marking consistent with one another.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ViewPagerAdapter;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

/**
 * 
 * 风扇红外转发
 * 
 */
public class IRFunDeviceMainActivity extends IRDeviceBaseActivity implements OnClickListener {

	/**
	 * Taken from the "deviceinfo" extra; supplies the type forwarded to brand selection.
	 */
	private DeviceModel devices;
	private String devicetype;
	private RadioGroup radioGroup;
	private RadioButton radio_tv_main, radio_tv_nums;
	private ViewPager viewPager;
	/**
	 * view1 is the fan control page and view2 the shared number pad layout.
	 */
	private View view1, view2;
	private TextView mainTitle;
	private SharedPreferences sharedPreferences;
	private PopupWindow popupWindow;
	private Button popBtn;
	private LinearLayout linNotif;
	private View popLayout;

	private TextView popLocation;
	private TextView brandSelectButton;
	private TextView manualBtn;
	/**
	 * Key under which this device's cloud flag is kept in the "CONFIG" preferences.
	 */
	private String spfString;
	private int popupX;

	/**
	 * Fails with an exception when the launching intent carries no extras or no "deviceinfo".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irdevice);
		createIRView();
		// Must follow setContentView, because cloudsStudy finds popBtn and pop_location in that
		// layout.
		cloudsStudy();
		devices = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		radioGroup.setVisibility(View.VISIBLE);

		mainTitle = (TextView) findViewById(R.id.mainTitle);
		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.fun_device_main_layout, null);
		view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);
		// The zero key is hidden but still laid out, so the other keys keep their places; setAlpha
		// still passes it along.
		ImageButton number0 = (ImageButton) view2.findViewById(R.id.number_0);
		number0.setVisibility(View.INVISIBLE);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		// Index 0 is the fan page and index 1 the pad, matching the tab ids handled in both
		// switches.
		viewPager.setAdapter(new ViewPagerAdapter(views));

		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);

	}

	/**
	 * 界面滑动事件
	 */
	public class PageOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Checks the tab for the swiped page; clicking a tab that is already checked does not
		 * uncheck it, so the two listeners do not loop.
		 */
		@Override
		public void onPageSelected(int currentPage) {
			switch (currentPage) {
			case 0:
				radio_tv_main.performClick();
				break;
			case 1:
				radio_tv_nums.performClick();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 事件监听事件
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the two tab ids move the pager.
			switch (checkedId) {
			case R.id.radio_tv_main:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_tv_nums:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The view fields are nulled after the framework teardown.
		super.onDestroy();
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}

	/**
	 * Shared setup for learning mode: the cached preferences, the stored flag, the popup x
	 * position and a single popup instance whose two options report to onClick.
	 */
	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString = deviceModel.getRcdeviceaddr() + "cloud";
		// Without a stored value the flag starts true.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Example: with a 720-pixel-wide screen and a 200-pixel-wide image, popupX is 720 - 200 -
		// 10 = 510.
		popupX = width - mBitmap.getWidth() - 10;
		mBitmap.recycle();
		popBtn.setOnClickListener(this);
		if (popupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popLayout = mLayoutInflater.inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);
			// The final true makes the popup focusable; its background drawable lets outside
			// touches close it.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
		}
	}

	/**
	 * Each call flips the popup between shown and hidden; the y position tracks wherever the
	 * anchor currently sits on screen.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] location = new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		// Leaves manual learning and returns the title to the device name.
		case R.id.pop_location:
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			ConvertUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			break;
		// Without isIrmote, a toast replaces the launch. Otherwise BrandActivity gets the original
		// extras plus "deviceType", started with request code 1.
		case R.id.radio_brand_select:
			if (isIrmote) {
				Intent intent = new Intent(this, BrandActivity.class);
				intent.putExtra("deviceType", devicetype);
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}
			break;
		// Starts manual learning, hiding the menu button, showing the anchor and notification bar,
		// and marking all keys.
		case R.id.radio_manual:
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			ConvertUtils.showNotification(linNotif, -1F, 0f, true);
			setAlpha(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the same flag to 13 controls on the fan page, including the three wind RadioButtons,
	 * and to all 12 pad keys.
	 */
	private void setAlpha(boolean enSet) {
		ImageButton powerOnBtn = (ImageButton) view1.findViewById(R.id.power_on_btn);
		super.setAlphe(powerOnBtn, enSet);
		ImageButton fun_cool_mode = (ImageButton) view1.findViewById(R.id.fun_cool_mode);
		super.setAlphe(fun_cool_mode, enSet);
		ImageButton fun_anion = (ImageButton) view1.findViewById(R.id.fun_anion);
		super.setAlphe(fun_anion, enSet);
		ImageButton fun_mode = (ImageButton) view1.findViewById(R.id.fun_mode);
		super.setAlphe(fun_mode, enSet);
		ImageButton fan_moving_btn = (ImageButton) view1.findViewById(R.id.fan_moving_btn);
		super.setAlphe(fan_moving_btn, enSet);
		ImageButton fun_sleep = (ImageButton) view1.findViewById(R.id.fun_sleep);
		super.setAlphe(fun_sleep, enSet);
		ImageButton public_light_btn = (ImageButton) view1.findViewById(R.id.public_light_btn);
		super.setAlphe(public_light_btn, enSet);
		ImageButton public_timing_btn = (ImageButton) view1.findViewById(R.id.public_timing_btn);
		super.setAlphe(public_timing_btn, enSet);
		ImageButton fun_wind_speed_a = (ImageButton) view1.findViewById(R.id.fun_wind_speed_a);
		super.setAlphe(fun_wind_speed_a, enSet);
		ImageButton public_wind_count_btn = (ImageButton) view1.findViewById(R.id.public_wind_count_btn);
		super.setAlphe(public_wind_count_btn, enSet);
		RadioButton fan_wind1_btn = (RadioButton) view1.findViewById(R.id.fan_wind1_btn);
		super.setAlphe(fan_wind1_btn, enSet);
		RadioButton fan_wind2_btn = (RadioButton) view1.findViewById(R.id.fan_wind2_btn);
		super.setAlphe(fan_wind2_btn, enSet);
		RadioButton fan_wind3_btn = (RadioButton) view1.findViewById(R.id.fan_wind3_btn);
		super.setAlphe(fan_wind3_btn, enSet);

		// Pad keys come from view2, so ids repeated across pages resolve to the pad's own buttons.
		ImageButton number1 = (ImageButton) view2.findViewById(R.id.number_1);
		super.setAlphe(number1, enSet);
		ImageButton number2 = (ImageButton) view2.findViewById(R.id.number_2);
		super.setAlphe(number2, enSet);
		ImageButton number3 = (ImageButton) view2.findViewById(R.id.number_3);
		super.setAlphe(number3, enSet);
		ImageButton number4 = (ImageButton) view2.findViewById(R.id.number_4);
		super.setAlphe(number4, enSet);
		ImageButton number5 = (ImageButton) view2.findViewById(R.id.number_5);
		super.setAlphe(number5, enSet);
		ImageButton number6 = (ImageButton) view2.findViewById(R.id.number_6);
		super.setAlphe(number6, enSet);
		ImageButton number7 = (ImageButton) view2.findViewById(R.id.number_7);
		super.setAlphe(number7, enSet);
		ImageButton number8 = (ImageButton) view2.findViewById(R.id.number_8);
		super.setAlphe(number8, enSet);
		ImageButton number9 = (ImageButton) view2.findViewById(R.id.number_9);
		super.setAlphe(number9, enSet);
		ImageButton channelPrevBtn = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
		super.setAlphe(channelPrevBtn, enSet);
		ImageButton number0 = (ImageButton) view2.findViewById(R.id.number_0);
		super.setAlphe(number0, enSet);
		ImageButton channelNextBtn = (ImageButton) view2.findViewById(R.id.channel_next_btn);
		super.setAlphe(channelNextBtn, enSet);
	}

}
