/*
 * Builds a DVD remote-control screen on top of IRDeviceBaseActivity. onCreate inflates a main key
 * page and a number-key page and routes long presses on their image buttons to the base class's
 * irbtnClickListener. It puts the main page into a ViewPager whose radio group is kept in step
 * with page changes. A popup opened from popBtn offers brand selection, which starts BrandActivity
 * for a result, or manual learning, which sets learingModel, shows a notification bar and passes
 * the key buttons to setAlpha; tapping pop_location leaves learning mode again. cloudsStudy must
 * run before any click on popBtn, since it creates the popup and computes its x position.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

public class DVDDeviceActivity extends IRDeviceBaseActivity implements
		View.OnLongClickListener, View.OnClickListener {
	private TextView mainTitle;

	private ViewPager viewPager;
	private RadioButton radio_tv_main;
	private RadioButton radio_tv_nums;
	private View view1;
	private View view2;
	private String devicetype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_dvd);
		createIRView();
		// cloudsStudy looks up popBtn and pop_location and reads deviceModel, so it has to come
		// after setContentView.
		cloudsStudy();
        

		devicetype = deviceModel.getDevicetype();
		Glog.V("LZP", deviceModel.toString());
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		// The radio group stays hidden, but its listener is still attached because onPageSelected
		// drives it with performClick.
		radioGroup.setVisibility(View.GONE);
		LayoutInflater mLi = LayoutInflater.from(this);
		// Both pages are inflated with no parent, so they are not yet in the activity's hierarchy
		// and their buttons can only be found through the page views themselves.
		view1 = mLi.inflate(R.layout.dvd_device_mian_layout, null);
		view2 = mLi.inflate(R.layout.device_dvd_nums_fragment_content, null);
		pagerOne(view1);
		pagerTwo(view2);
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
	}

	/**
	 * Registers this activity as long-click listener on the fifteen control buttons of the main
	 * page, so every press lands in onLongClick. A button id missing from the layout makes
	 * findViewById return null and the listener call throw.
	 */
	private void pagerOne(View view) {
		ImageButton powerOnBtn = (ImageButton) view
				.findViewById(R.id.power_on_btn);
		ImageButton soundOffBtn = (ImageButton) view
				.findViewById(R.id.sound_off_btn);
		ImageButton dvdOpenBtn = (ImageButton) view
				.findViewById(R.id.dvd_open_btn_a);
		ImageButton dvdStopBtn = (ImageButton) view
				.findViewById(R.id.dvd_stop_btn_a);
		ImageButton dvdRewindBtn = (ImageButton) view
				.findViewById(R.id.dvd_rewind_btn_a);
		ImageButton dvdFastforwardBtn = (ImageButton) view
				.findViewById(R.id.dvd_fastforward_btn_a);
		ImageButton dvdPlayBtn = (ImageButton) view
				.findViewById(R.id.dvd_play_btn_a);
		ImageButton dvdSoundBtnWeaken = (ImageButton) view
				.findViewById(R.id.dvd_sound_btn_weaken_a);
		ImageButton dvdSoundBtnEnhance = (ImageButton) view
				.findViewById(R.id.dvd_sound_btn_enhance_a);
		ImageButton dvdPrevBtn = (ImageButton) view
				.findViewById(R.id.dvd_prev_btn_a);
		ImageButton dvdNextBtn = (ImageButton) view
				.findViewById(R.id.dvd_next_btn_a);

		ImageButton publicMenuBtn = (ImageButton) view
				.findViewById(R.id.public_menu_btn);
		ImageButton publicEffectBtn = (ImageButton) view
				.findViewById(R.id.public_effect_btn);
		ImageButton publicSettingBtn = (ImageButton) view
				.findViewById(R.id.public_setting_btn);

		powerOnBtn.setOnLongClickListener(this);
		soundOffBtn.setOnLongClickListener(this);
		dvdOpenBtn.setOnLongClickListener(this);
		dvdStopBtn.setOnLongClickListener(this);
		dvdRewindBtn.setOnLongClickListener(this);
		dvdFastforwardBtn.setOnLongClickListener(this);
		dvdPlayBtn.setOnLongClickListener(this);
		dvdSoundBtnWeaken.setOnLongClickListener(this);
		dvdSoundBtnEnhance.setOnLongClickListener(this);
		dvdPrevBtn.setOnLongClickListener(this);
		dvdNextBtn.setOnLongClickListener(this);
		publicMenuBtn.setOnLongClickListener(this);
		publicEffectBtn.setOnLongClickListener(this);
		publicSettingBtn.setOnLongClickListener(this);

		ImageButton publicReturnBtn = (ImageButton) view
				.findViewById(R.id.public_return_btn);
		publicReturnBtn.setOnLongClickListener(this);
	}

	/**
	 * Registers long-click handling on the ten digit buttons 0 to 9 of the number page, which
	 * onLongClick handles the same way as the main keys.
	 */
	private void pagerTwo(View view) {
		ImageButton number0 = (ImageButton) view.findViewById(R.id.number_0);
		ImageButton number1 = (ImageButton) view.findViewById(R.id.number_1);
		ImageButton number2 = (ImageButton) view.findViewById(R.id.number_2);
		ImageButton number3 = (ImageButton) view.findViewById(R.id.number_3);
		ImageButton number4 = (ImageButton) view.findViewById(R.id.number_4);
		ImageButton number5 = (ImageButton) view.findViewById(R.id.number_5);
		ImageButton number6 = (ImageButton) view.findViewById(R.id.number_6);
		ImageButton number7 = (ImageButton) view.findViewById(R.id.number_7);
		ImageButton number8 = (ImageButton) view.findViewById(R.id.number_8);
		ImageButton number9 = (ImageButton) view.findViewById(R.id.number_9);
		number0.setOnLongClickListener(this);
		number1.setOnLongClickListener(this);
		number2.setOnLongClickListener(this);
		number3.setOnLongClickListener(this);
		number4.setOnLongClickListener(this);
		number5.setOnLongClickListener(this);
		number6.setOnLongClickListener(this);
		number7.setOnLongClickListener(this);
		number8.setOnLongClickListener(this);
		number9.setOnLongClickListener(this);
	}

	/**
	 * Every id registered in pagerOne and pagerTwo falls through to one branch that hands the view
	 * to the base class and returns true, which consumes the long press so no ordinary click
	 * follows. Any other id returns false and the event continues normally.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean isCommonCode = false;
		switch (v.getId()) {
		case R.id.dvd_open_btn_a:
		case R.id.dvd_stop_btn_a:
		case R.id.dvd_rewind_btn_a:
		case R.id.dvd_fastforward_btn_a:
		case R.id.dvd_play_btn_a:
		case R.id.power_on_btn:
		case R.id.sound_off_btn:
		case R.id.dvd_sound_btn_weaken_a:
		case R.id.dvd_sound_btn_enhance_a:
		case R.id.dvd_prev_btn_a:
		case R.id.dvd_next_btn_a:
		case R.id.public_menu_btn:
		case R.id.public_effect_btn:
		case R.id.public_setting_btn:
		case R.id.public_return_btn:
		case R.id.number_0:
		case R.id.number_1:
		case R.id.number_2:
		case R.id.number_3:
		case R.id.number_4:
		case R.id.number_5:
		case R.id.number_6:
		case R.id.number_7:
		case R.id.number_8:
		case R.id.number_9:
			// Each of these buttons must carry a tag in its layout; with no tag getTag() is null
			// and toString() throws before the base handler runs.
			String tag = v.getTag().toString();
			super.irbtnClickListener(v);
			isCommonCode = true;
			break;

		default:
			break;
		}
		return isCommonCode;
	}

	/**
	 * Mirrors swipes onto the radio group: page 0 clicks radio_tv_main and page 1 clicks
	 * radio_tv_nums. performClick checks the button, which fires checkedChangeListener, which then
	 * sets the pager to that same index. Other indexes are ignored.
	 */
	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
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

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Reverse direction of PageOnPageChangeListener: checking radio_tv_main shows page 0 and
	 * radio_tv_nums shows page 1; any other id leaves the pager alone.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_tv_main:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_tv_nums:
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}

	/**
	 * Popup state shared by cloudsStudy, showPopWindown and onClick; the popup and its two option
	 * views are built once, in cloudsStudy.
	 */
	private PopupWindow popupWindow;
	private Button popBtn;
	private TextView popLocation;
	private View popLayout;
	private TextView brandSelectButton;
	private TextView manualBtn;
	/**
	 * Per-device preference key, the remote address with "cloud" appended; an address "A1" gives
	 * the key "A1cloud".
	 */
	private String spfString;
	private SharedPreferences sharedPreferences;

	/**
	 * 智能学习部分
	 */
	private void cloudsStudy() {
		// 初始化sharedPreferences对象
		if (sharedPreferences == null) {
			// The private "CONFIG" preferences are opened only once, on the first call.
			sharedPreferences = getSharedPreferences(
					"CONFIG", Context.MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);

		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString = deviceModel.getRcdeviceaddr() + "cloud";
		// With nothing stored under this device's key the flag defaults to true.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.zq_equipment_bg_1);
		// The bitmap is decoded only to measure its width, then recycled. popupX is the screen
		// width minus that width minus 10 pixels; a 1080-pixel screen and a 300-pixel image give
		// 770.
		int width = getResources().getDisplayMetrics().widthPixels;
		popupX = width - mBitmap.getWidth() - 10;
		mBitmap.recycle();
		popBtn.setOnClickListener(this);
		// 设置popwindown
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView) popLayout
					.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);

			// Focusable popup sized to its content. A background drawable is set so that outside
			// touches and the back key can dismiss it.
			popupWindow = new PopupWindow(popLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
	 * Left edge of the popup in screen pixels, computed once in cloudsStudy.
	 */
	private int popupX;

	/**
	 * Toggles the popup: when hidden it opens at popupX, level with pop_location's top on screen;
	 * when showing it is dismissed. It does nothing if cloudsStudy has not created the popup.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] position = new int[2];
				popLocation.getLocationOnScreen(position);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY,
						popupX, position[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	private LinearLayout linNotif;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		// Leaves manual learning: popBtn comes back, the exit control is hidden, the notification
		// closes, the device name returns to the title and the buttons are passed to setAlpha with
		// false.
		case R.id.pop_location:
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();

			// 恢复原来可点击的模式
			ConvertUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			// 恢复自定义按键方式
			setAlpha(false);
			break;
		case R.id.radio_brand_select: // 品牌选择
			// Brand selection runs only when the base class reports an IR remote in this room. The
			// new screen receives devicetype plus every extra this activity was started with,
			// under request code 1; otherwise a short toast explains why nothing opens.
			if(isIrmote){
			Intent intent = new Intent(this, BrandActivity.class);
			intent.putExtra("deviceType", devicetype);
			Bundle bundle = getIntent().getExtras();
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			}else {
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
				
			}
			break;
		case R.id.radio_manual: // 手动学习
			// Enters manual learning: popBtn is hidden and pop_location becomes the visible
			// control that leaves this mode again.
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			ConvertUtils.showNotification(linNotif, -1, 0, true);
			// 将所有的按钮设置成学习过的样子

			setAlpha(true);
			break;
		}
	}

	/**
	 * Finds each key button in the main page on every call and passes it with the flag to the base
	 * class's setAlphe; onClick passes true on entering manual learning and false on leaving it.
	 */
	private void setAlpha(boolean alpha) {
		ImageButton power_on_btn = (ImageButton) view1
				.findViewById(R.id.power_on_btn);
		super.setAlphe(power_on_btn, alpha);
		ImageButton in_out_dvd = (ImageButton) view1
				.findViewById(R.id.in_out_dvd);
		super.setAlphe(in_out_dvd, alpha);
		ImageButton tv_ok_btn = (ImageButton) view1
				.findViewById(R.id.tv_ok_btn);
		super.setAlphe(tv_ok_btn, alpha);
		ImageButton tv_sound_reduced_btn = (ImageButton) view1
				.findViewById(R.id.tv_sound_reduced_btn);
		super.setAlphe(tv_sound_reduced_btn, alpha);
		ImageButton tv_sound_add_btn = (ImageButton) view1
				.findViewById(R.id.tv_sound_add_btn);
		super.setAlphe(tv_sound_add_btn, alpha);
		ImageButton tv_channel_prev_btn = (ImageButton) view1
				.findViewById(R.id.tv_channel_prev_btn);
		super.setAlphe(tv_channel_prev_btn, alpha);
		ImageButton tv_channel_next_btn = (ImageButton) view1
				.findViewById(R.id.tv_channel_next_btn);
		super.setAlphe(tv_channel_next_btn, alpha);
		ImageButton public_menu_btn = (ImageButton) view1
				.findViewById(R.id.public_menu_btn);
		super.setAlphe(public_menu_btn, alpha);
		ImageButton public_effect_btn = (ImageButton) view1
				.findViewById(R.id.public_effect_btn);
		super.setAlphe(public_effect_btn, alpha);
		ImageButton public_setting_btn = (ImageButton) view1
				.findViewById(R.id.public_setting_btn);
		super.setAlphe(public_setting_btn, alpha);
		ImageButton public_return_btn = (ImageButton) view1
				.findViewById(R.id.public_return_btn);
		super.setAlphe(public_return_btn, alpha);
		ImageButton dvd_pause = (ImageButton) view1
				.findViewById(R.id.dvd_pause);
		ImageButton dvd_start = (ImageButton) view1.findViewById(R.id.dvd_start);
		ImageButton dvd_stop = (ImageButton) view1.findViewById(R.id.dvd_stop);
		super.setAlphe(dvd_pause, alpha);
		super.setAlphe(dvd_start, alpha);
		super.setAlphe(dvd_stop, alpha);
		ImageButton sound_off_btn = (ImageButton) view1
				.findViewById(R.id.sound_off_btn);
		super.setAlphe(sound_off_btn, alpha);
		ImageButton dvd_sound_btn_weaken_a = (ImageButton) view1
				.findViewById(R.id.dvd_sound_btn_weaken_a);
		super.setAlphe(dvd_sound_btn_weaken_a, alpha);
		ImageButton dvd_sound_btn_enhance_a = (ImageButton) view1
				.findViewById(R.id.dvd_sound_btn_enhance_a);
		super.setAlphe(dvd_sound_btn_enhance_a, alpha);
		ImageButton dvd_prev_btn_a = (ImageButton) view1
				.findViewById(R.id.dvd_prev_btn_a);
		super.setAlphe(dvd_prev_btn_a, alpha);
		ImageButton dvd_next_btn_a = (ImageButton) view1
				.findViewById(R.id.dvd_next_btn_a);
		super.setAlphe(dvd_next_btn_a, alpha);
	}
}
