/*
 * Shows a projector's infrared remote screen and lets the user switch to a manual learning mode or
 * pick a brand through a popup. onCreate builds the shared IR view, then cloudsStudy prepares the
 * popup and reads a per-device flag from the CONFIG preferences, and only after that reads the
 * device extras. A radio group and a ViewPager are wired to each other so that each follows the
 * other's selection. onClick drives the mode: the manual entry sets learingModel, swaps the two
 * title-bar controls, shows a notification bar and calls setAlpha(true), and tapping pop_location
 * undoes each of these steps.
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
import android.util.DisplayMetrics;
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

/**
 * Also acts as the click listener for the popup button, the pop_location label and both popup
 * entries, telling them apart by view id in onClick.
 */
public class ProjectorIRDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {

	private RadioGroup radioGroup;
	private RadioButton radio_tv_main, radio_tv_nums;
	private ViewPager viewPager;
	/**
	 * Both pages are inflated in onCreate; setAlpha looks up buttons in each of them, so neither
	 * may be null when the mode changes.
	 */
	private View view1, view2;
	private TextView mainTitle;
	
	/**
	 * Notification bar that is shown on entering manual learning and hidden again on leaving it.
	 */
	private LinearLayout linNotif;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irdevice);
		// cloudsStudy keys its preference on the inherited deviceModel, not on devices, which is
		// only assigned two lines below.
		createIRView();
		cloudsStudy();
		// The activity must be started with extras holding a DeviceModel under "deviceinfo"; with
		// no extras at all, this line throws a NullPointerException.
		devices = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton)findViewById(R.id.radio_tv_nums);		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		LayoutInflater mLi = LayoutInflater.from(this);		
		view1 = mLi.inflate(R.layout.device_prohector_ir_main_layout, null);
		view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);		
		// Only view1 is handed to the adapter; view2 is kept so that setAlpha can reach its number
		// buttons.
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view references after the base teardown has run.
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}
	
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked radio button to a pager index: main is 0 and nums is 1; any other
			// id leaves the pager as it is.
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

	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int packIndexState) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * performClick checks the matching radio button, which fires checkedChangeListener, and
		 * that sets the pager to this same index, so both controls stay in step.
		 */
		public void onPageSelected(int index) {
			switch (index) {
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
	 * Opened lazily on the first cloudsStudy call from the private "CONFIG" file.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Per-device preference key, the remote address followed by "cloud".
	 */
	private String spfString;
	
	private Button popBtn;
	private TextView popLocation;
	private TextView brandSelectButton,manualBtn;//radio_manual
	private View popLayout;
	private PopupWindow popupWindow;	
	/**
	 * Fixed x position of the popup, computed once in cloudsStudy.
	 */
	private int popupX;
	
	
	private DeviceModel devices;
	/**
	 * Device type from the intent, passed on to BrandActivity as "deviceType".
	 */
	private String devicetype ;

	/**
	 * Prepares the popup and its trigger controls, and reads the stored flag for this device into
	 * the inherited cloudsStudy field.
	 */
	private void cloudsStudy() {	
		if(sharedPreferences == null){
			sharedPreferences =getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString = deviceModel.getRcdeviceaddr()+"cloud";
		// For an address "A1" the key is "A1cloud"; when no value is stored yet the flag defaults
		// to true.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);
		Bitmap mBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mScreenWidth=dm.widthPixels;
		// Right-aligns the popup using the background image width: a 1080-pixel screen and a
		// 300-pixel bitmap give 1080 - 300 - 10 = 770.
		popupX=mScreenWidth - mBitmap.getWidth() - 10;
		// The bitmap was decoded only to measure its width, so it is freed at once.
		mBitmap.recycle();
		popBtn.setOnClickListener(this);
		// The popup is built only once; later calls reuse the same window and listeners.
		if (popupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popLayout=mLayoutInflater.inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton=(TextView)popLayout.findViewById(R.id.radio_brand_select);
			manualBtn=(TextView)popLayout.findViewById(R.id.radio_manual);			
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);			
			// The final true makes the window focusable, so it takes input while open.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
			// The background drawable together with outside-touchable lets a touch outside the
			// popup close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);			
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
				}
			});
		}
	}
	
	/**
	 * popupWindow触发器
	 */
	private void showPopWindown(){
		// Toggles the popup: opens it when hidden and closes it when shown.
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {			
				int[] location = new int[2];					
				popLocation.getLocationOnScreen(location);			
				// The x position is fixed, while y follows the current on-screen top of
				// pop_location.
				popupWindow.showAtLocation(popLocation,Gravity.NO_GRAVITY,popupX,location[1]);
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
			
		case R.id.pop_location:
			// Leaves manual learning: restores popBtn, hides the label, closes the popup and
			// notification, resets the title and lifts the alpha change.
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			// popupWindow is set by cloudsStudy in onCreate, so it exists here.
			popupWindow.dismiss();
			ConvertUtils.hideNotification(linNotif);				
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			break;
			
		case R.id.radio_brand_select:
			// Brand selection opens only when the inherited isIrmote flag is true; otherwise a
			// toast reports that the room has no IR remote.
			if(isIrmote==true){
			Intent intent=new Intent(ProjectorIRDeviceActivity.this, BrandActivity.class);
			intent.putExtra("deviceType", devicetype);

			// Forwards this activity's own extras, including "deviceinfo", alongside deviceType,
			// and starts BrandActivity with request code 1.
			Bundle bundle = getIntent().getExtras(); 				
			intent.putExtras(bundle);		
			startActivityForResult(intent,1);
			}
			else{
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}
			
			
			
			
			break;
			
		case R.id.radio_manual:
			// Enters manual learning, mirroring the pop_location branch step for step with the
			// opposite values.
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);				
			popupWindow.dismiss();
			ConvertUtils.showNotification(linNotif,-1,0,true);			
			setAlpha(true);
			break;
			

		default:
			break;
		}
	}
	
	/**
	 * Applies the inherited setAlphe with the same flag to every button on both pages: true while
	 * in manual learning, false after leaving it.
	 */
	private void setAlpha(boolean alpha){
		
		//页面1控件
		// 开 关
		ImageButton power_on_btn = (ImageButton) view1.findViewById(R.id.power_on_btn);
		super.setAlphe(power_on_btn, alpha);
		// 频道减
		ImageButton tv_channel_prev_btn = (ImageButton) view1.findViewById(R.id.tv_channel_prev_btn);
		super.setAlphe(tv_channel_prev_btn, alpha);
		// 频道加
		ImageButton tv_channel_next_btn = (ImageButton) view1.findViewById(R.id.tv_channel_next_btn);
		super.setAlphe(tv_channel_next_btn, alpha);
		// 声音减
		ImageButton tv_sound_reduced_btn = (ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn);
		super.setAlphe(tv_sound_reduced_btn, alpha);
		// 声音加
		ImageButton tv_sound_add_btn = (ImageButton) view1.findViewById(R.id.tv_sound_add_btn);
		super.setAlphe(tv_sound_add_btn, alpha);
		//确定
		ImageButton tv_ok_btn = (ImageButton) view1.findViewById(R.id.tv_ok_btn);
		super.setAlphe(tv_ok_btn, alpha);
		//声音减弱
		ImageButton sound_weaken_btn=(ImageButton)view1.findViewById(R.id.sound_weaken_btn);
		super.setAlphe(sound_weaken_btn, alpha);
		//声音加强
		ImageButton sound_enhance_btn=(ImageButton)view1.findViewById(R.id.sound_enhance_btn);
		super.setAlphe(sound_enhance_btn, alpha);
		//焦距减
		ImageButton focus_minus_btn=(ImageButton)view1.findViewById(R.id.focus_minus_btn);
		super.setAlphe(focus_minus_btn, alpha);
		//焦距加
		ImageButton focus_plus_btn=(ImageButton)view1.findViewById(R.id.focus_plus_btn);
		super.setAlphe(focus_plus_btn, alpha);
		//下键
		ImageButton projector_image_minus=(ImageButton)view1.findViewById(R.id.projector_image_minus);
		super.setAlphe(projector_image_minus, alpha);
		//菜单
		ImageButton public_menu_btn=(ImageButton)view1.findViewById(R.id.public_menu_btn);
		super.setAlphe(public_menu_btn, alpha);
		//上键
		ImageButton projector_image_plus=(ImageButton)view1.findViewById(R.id.projector_image_plus);
		super.setAlphe(projector_image_plus, alpha);
		//电脑
		ImageButton public_computer_btn=(ImageButton)view1.findViewById(R.id.public_computer_btn);
		super.setAlphe(public_computer_btn, alpha);
		//视频
		ImageButton public_video_btn=(ImageButton)view1.findViewById(R.id.public_video_btn);
		super.setAlphe(public_video_btn, alpha);
		//A
		ImageButton tv_source_btn_a=(ImageButton)view1.findViewById(R.id.tv_source_btn_a);
		super.setAlphe(tv_source_btn_a, alpha);
		//静音
		ImageButton public_mute_btn=(ImageButton)view1.findViewById(R.id.public_mute_btn);
		super.setAlphe(public_mute_btn, alpha);
		
		//页面2控件
		// 1 
		ImageButton numberBtn1 = (ImageButton) view2.findViewById(R.id.number_1);
		// The number pad belongs to view2, which was inflated in onCreate, so these lookups work
		// even though only view1 is in the pager.
		super.setAlphe(numberBtn1, alpha);
		//2 
		ImageButton numberBtn2 = (ImageButton) view2.findViewById(R.id.number_2);
		super.setAlphe(numberBtn2, alpha);
		//3 
		ImageButton numberBtn3 = (ImageButton) view2.findViewById(R.id.number_3);
		super.setAlphe(numberBtn3, alpha);
		//4 
		ImageButton numberBtn4 = (ImageButton) view2.findViewById(R.id.number_4);
		super.setAlphe(numberBtn4, alpha);
		//5
		ImageButton numberBtn5 = (ImageButton) view2.findViewById(R.id.number_5);
		super.setAlphe(numberBtn5, alpha);
		//6
		ImageButton numberBtn6 = (ImageButton) view2.findViewById(R.id.number_6);
		super.setAlphe(numberBtn6, alpha);
		//7
		ImageButton numberBtn7 = (ImageButton) view2.findViewById(R.id.number_7);
		super.setAlphe(numberBtn7, alpha);
		//8 
		ImageButton numberBtn8 = (ImageButton) view2.findViewById(R.id.number_8);
		super.setAlphe(numberBtn8, alpha);
		// 9
		ImageButton numberBtn9 = (ImageButton) view2.findViewById(R.id.number_9);
		super.setAlphe(numberBtn9, alpha);
		// 频道减
		ImageButton channelPrevBtn1 = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
		super.setAlphe(channelPrevBtn1, alpha);
		// 0 
		ImageButton numberBtn0 = (ImageButton) view2.findViewById(R.id.number_0);
		super.setAlphe(numberBtn0, alpha);
		// 频道加
		ImageButton channelNextBtn1 = (ImageButton) view2.findViewById(R.id.channel_next_btn);
		super.setAlphe(channelNextBtn1, alpha);
	}
}
