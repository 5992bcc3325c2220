/*
 * Shows a TV-box infrared remote as two swipeable pages: the main controls and a number pad. A
 * radio group and a ViewPager are kept in step, each driving the other. A popup menu opened from
 * popBtn lets the user pick a brand, which starts BrandActivity for a result, or switch to manual
 * learning mode. pop_location is tapped to leave that mode. Entering and leaving learning mode
 * toggles the shared learingModel flag, the notification bar, the title and the alpha of every
 * remote button through setAlpha.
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

public class TVBoxIRDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {

	private RadioGroup radioGroup;
	private RadioButton radio_tv_main;
	private RadioButton radio_tv_nums;
	private ViewPager viewPager;
	private View view1, view2;
	private LinearLayout linNotif;
	private TextView brandSelectButton;
	private TextView manualBtn;

	private Button popBtn;
	private String devicetype;
	private DeviceModel devices;
	private TextView mainTitle;

	private SharedPreferences sharedPreferences;
	private String spfString;

	private PopupWindow popupWindow;
	private View popLayout;
	private TextView popLocation;
	private int popupX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before createIRView and cloudsStudy because both look up views with
		// findViewById. cloudsStudy also reads the inherited deviceModel.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irdevice);
		super.createIRView();
		cloudsStudy();
		// The device must arrive as the "deviceinfo" serializable extra. If there are no extras or
		// no such entry, this line or the next throws.
		devices = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");// 查询红外设备传过来的数据
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		radioGroup.setVisibility(View.VISIBLE);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Page order matters: view1 is page 0 and view2 is page 1. The radio listener and
		// onPageSelected both hard-code these indexes.
		view1 = inflater.inflate(R.layout.device_tx_box_ir_main_layout, null);
		view2 = inflater.inflate(R.layout.device_tv_nums_fragment_content, null);
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity is destroyed so that its window is not left
		// attached to a finished activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}

	// 事件监听
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked radio to a page index. When onPageSelected clicks a radio, this
			// calls setCurrentItem with the page that is already current, so the two listeners do
			// not loop.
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

	// 初始化云学习模块
	private void cloudsStudy() {
		// Creates the preference store lazily on first use, under the private "CONFIG" file.
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		}
		// 获取弹出框
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);

		// The per-device key is the remote's address followed by "cloud". For example, address 12
		// gives "12cloud". The flag defaults to true when the key has never been written.
		spfString = String.valueOf(deviceModel.getRcdeviceaddr()) + "cloud";

		cloudsStudy = sharedPreferences.getBoolean(spfString, true);

		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		// 屏幕宽度
		int width = this.getResources().getDisplayMetrics().widthPixels;
		// The bitmap is decoded only to measure its width and is recycled right away. For example,
		// a 1080 px wide screen and a 200 px bitmap give popupX = 1080 - 200 - 10 = 870.
		popupX = width - mBitmap.getWidth() - 10;
		mBitmap.recycle();
		popBtn.setOnClickListener(this);

		// The popup and its two options are built only once, so calling this again keeps the first
		// window and its listeners.
		if (popupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popLayout = mLayoutInflater.inflate(R.layout.cloud_study_pop_window, null);

			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);

			// The final true makes the popup focusable. The empty BitmapDrawable background is
			// what lets PopupWindow dismiss on an outside touch.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
				}
			});
		}

	}

	private void showPopWindown() {

		// Acts as a toggle: a shown popup is dismissed, otherwise it opens at popupX, level with
		// the top of popLocation on screen.
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				final int[] location = new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
			} else {
				popupWindow.dismiss();
				
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// popBtn and pop_location are never visible together: radio_manual hides popBtn and shows
		// pop_location, and the pop_location case reverses this.
		case R.id.popBtn:
			showPopWindown();
			break;
		// 关闭学习模式
		case R.id.pop_location:
			// Leaves learning mode. It restores the title to the device name and returns the
			// buttons to their normal alpha.
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			ConvertUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			
			break;
		case R.id.radio_brand_select:
			// Brand selection is allowed only when the room has an IR remote. Otherwise a toast is
			// shown. The intent carries all of this activity's extras plus deviceType, with
			// request code 1.
			if (isIrmote) {

				Intent intent = new Intent(TVBoxIRDeviceActivity.this, BrandActivity.class);
				intent.putExtra("deviceType", devicetype);
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);

			} else {
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.radio_manual:
			// Enters learning mode. It shows the notification bar and calls setAlpha(true) on
			// every remote button.
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			ConvertUtils.showNotification(linNotif, -1f, 0f, true);
			setAlpha(true);
			break;
		default:
			break;
		}

	}
	private void setAlpha(boolean enSet){
		
		// Covers every control on both pages. true is passed when entering learning mode and false
		// when leaving it.
		ImageButton powerOnBtn = (ImageButton) view1.findViewById(R.id.power_on_btn);
		super.setAlphe(powerOnBtn, enSet);
		ImageButton tvChannelPrevBtn = (ImageButton) view1.findViewById(R.id.tv_channel_prev_btn);
		super.setAlphe(tvChannelPrevBtn, enSet);
		ImageButton tvChannelNextBtn = (ImageButton) view1.findViewById(R.id.tv_channel_next_btn);
		super.setAlphe(tvChannelNextBtn, enSet);
		ImageButton tvSoundReducedBtn = (ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn);
		super.setAlphe(tvSoundReducedBtn, enSet);
		ImageButton tvSoundAddBtn = (ImageButton) view1.findViewById(R.id.tv_sound_add_btn);
		super.setAlphe(tvSoundAddBtn, enSet);
		ImageButton tvOkBtn = (ImageButton) view1.findViewById(R.id.tv_ok_btn);
		super.setAlphe(tvOkBtn, enSet);
		ImageButton sound_weaken_btn = (ImageButton) view1.findViewById(R.id.sound_weaken_btn);
		super.setAlphe(sound_weaken_btn, enSet);
		ImageButton sound_enhance_btn = (ImageButton) view1.findViewById(R.id.sound_enhance_btn);
		super.setAlphe(sound_enhance_btn, enSet);
		ImageButton channel_prev_btn = (ImageButton) view1.findViewById(R.id.channel_prev_btn);
		super.setAlphe(channel_prev_btn, enSet);
		ImageButton channel_next_btn = (ImageButton) view1.findViewById(R.id.channel_next_btn);
		super.setAlphe(channel_next_btn, enSet);
		ImageButton public_menu_btn = (ImageButton) view1.findViewById(R.id.public_menu_btn);
		super.setAlphe(public_menu_btn, enSet);
		ImageButton public_return_btn = (ImageButton) view1.findViewById(R.id.public_return_btn);
		super.setAlphe(public_return_btn, enSet);
		ImageButton tv_guide_btn_a = (ImageButton) view1.findViewById(R.id.tv_guide_btn_a);
		super.setAlphe(tv_guide_btn_a, enSet);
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
		// channel_prev_btn and channel_next_btn are looked up again in view2. Each page is a
		// separately inflated tree, so these calls reach a different button from the earlier
		// lookups in view1.
		ImageButton channelPrevBtn = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
		super.setAlphe(channelPrevBtn, enSet);
		ImageButton number0 = (ImageButton) view2.findViewById(R.id.number_0);
		super.setAlphe(number0, enSet);
		ImageButton channelNextBtn = (ImageButton) view2.findViewById(R.id.channel_next_btn);
		super.setAlphe(channelNextBtn, enSet);
	}

	/**
	 * ViewPage的联动处理。当页面发生改变的时候将页面与RadioGroup联动处理。
	 */

	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Only pages 0 and 1 exist. performClick checks the matching radio, which also fires
		 * checkedChangeListener.
		 */
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				radio_tv_main.performClick();
				break;
			case 1:
				radio_tv_nums.performClick();
				break;
			}
		}
	}
}
