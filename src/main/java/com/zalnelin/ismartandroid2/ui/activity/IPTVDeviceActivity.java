/*
 * Drives the IPTV remote screen. It has a two-page ViewPager, holding the main keys and a number
 * pad, kept in step with a two-button RadioGroup. It also has a popup that chooses between
 * brand-based code selection and manual learning. onCreate must call setContentView, then
 * createIRView and cloudsStudy, before it builds the pages, because cloudsStudy looks up views in
 * the content layout and reads the inherited deviceModel. Taps on the menu button, the popup
 * anchor and the two popup options all reach onClick, which switches learingModel, popup and
 * notification visibility, and the marking of every remote key through setAlpha.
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
 * IPTV红外转发模式
 * 
 */
public class IPTVDeviceActivity extends IRDeviceBaseActivity implements OnClickListener {

	/**
	 * Device read from the launching intent under "deviceinfo"; its type is passed on to
	 * BrandActivity.
	 */
	private DeviceModel devices;
	private String devicetype;
	private RadioGroup radioGroup;
	private RadioButton radio_tv_main, radio_tv_nums;
	private ViewPager viewPager;
	/**
	 * Pages 0 and 1 of the ViewPager; setAlpha looks the remote keys up in these views, not in the
	 * activity layout.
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
	 * Per-device preference key: the remote address with "cloud" appended.
	 */
	private String spfString;
	/**
	 * Screen x of the popup, worked out once in cloudsStudy.
	 */
	private int popupX;

	/**
	 * Throws if the intent has no extras or no "deviceinfo" entry, since both are dereferenced
	 * without checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irdevice);
		// cloudsStudy needs the content view set above, and the inherited deviceModel must already
		// be non-null here or it throws.
		createIRView();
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
		view1 = mLi.inflate(R.layout.activity_iptvdevice, null);
		view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		// Page order matters: index 0 must be view1 and index 1 view2, to match the radio buttons
		// and both switch statements.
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
		 * Keeps the tabs in step with swipes. The round trip of swipe, radio click and
		 * setCurrentItem stops after one pass, because by then the target page and button are
		 * already current.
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
		// A tab tap moves the pager to its page; any other id is ignored.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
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
		// The popup is dismissed before the activity's window goes away, so it is not left
		// attached to a dead window.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
		// View references are cleared only after super.onDestroy; nothing may use them afterwards.
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}

	/**
	 * Loads the per-device flag into the inherited cloudsStudy field, works out the popup
	 * position, wires the click listeners and builds the popup. The null checks stop a repeat call
	 * from creating a second preferences handle or popup.
	 */
	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString = deviceModel.getRcdeviceaddr() + "cloud";
		// Reads true when this device's key has never been stored.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);
		// The image is decoded only for its width and recycled straight after. Example: a
		// 1080-pixel-wide screen and a 300-pixel-wide image give popupX = 1080 - 300 - 10 = 770,
		// which is 310 pixels from the right edge.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		int width = getResources().getDisplayMetrics().widthPixels;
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
			// A focusable popup sized to its content. The background drawable, together with
			// setOutsideTouchable, lets a touch outside dismiss it.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			// 添加pop窗口关闭事件
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
		}
	}

	/**
	 * Toggles the popup: shows it at popupX and the anchor's on-screen top, or hides it if it is
	 * already showing. Does nothing if cloudsStudy has not built it.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] location = new int[2];
				popLocation.getLocationOnScreen(location);
				// NO_GRAVITY makes x and y offsets from the screen's top-left corner.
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
		// Tapping the anchor leaves manual learning: it clears learingModel, restores the menu
		// button and the device-name title, hides the notification bar and undoes the key marking.
		case R.id.pop_location:
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			ConvertUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			break;
		// Opens brand selection only when isIrmote is set, passing all original extras plus the
		// device type under request code 1; otherwise it shows a toast.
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
		// Enters manual learning: sets learingModel, swaps the menu button for the anchor, shows
		// the notification bar and marks every key.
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
	 * Passes each remote key to the inherited setAlphe with the same flag, 15 keys from page 0 and
	 * 12 from page 1.
	 */
	private void setAlpha(boolean enSet) {
		ImageButton powerOnBtn = (ImageButton) view1.findViewById(R.id.power_on_btn);
		super.setAlphe(powerOnBtn, enSet);
		ImageButton zq_tv_home_btn = (ImageButton) view1.findViewById(R.id.zq_tv_home_btn);
		super.setAlphe(zq_tv_home_btn, enSet);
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
		ImageButton public_pause_btn = (ImageButton) view1.findViewById(R.id.public_pause_btn);
		super.setAlphe(public_pause_btn, enSet);
		ImageButton public_play_btn = (ImageButton) view1.findViewById(R.id.public_play_btn);
		super.setAlphe(public_play_btn, enSet);
		ImageButton public_return_btn = (ImageButton) view1.findViewById(R.id.public_return_btn);
		super.setAlphe(public_return_btn, enSet);
		ImageButton sound_off_btn = (ImageButton) view1.findViewById(R.id.sound_off_btn);
		super.setAlphe(sound_off_btn, enSet);

		// The number pad keys are looked up in view2, even where an id such as channel_prev_btn
		// also exists in view1, so the pad's own buttons are the ones affected.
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
