/*
 * Drives a two-page infrared remote screen for a TV or TV box, built on IRDeviceBaseActivity.
 * onCreate reads the device from the launching intent and sets up a cloud-learning popup. It then
 * inflates a main key page and a number page into a ViewPager and keeps the pager and a RadioGroup
 * tab bar in step both ways. Each remote key is wired for long press, which hands the view to the
 * superclass irbtnClickListener. The popup offers brand selection, which opens BrandActivity, or
 * manual learning, which sets the inherited learingModel flag, a notification bar and the keys'
 * look through setAlpha until the user taps pop_location.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ViewPagerAdapter;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

/**
 *  <li>Module:TV控制</li>
 * 	<li>Description: tv view</li>
 */
public class TVDeviceActivity extends IRDeviceBaseActivity implements
		View.OnLongClickListener, View.OnClickListener {

	/**
	 * view1 is the main key page at index 0 and view2 the number page at index 1. setAlpha looks
	 * buttons up in both, so they must be inflated before any click can reach it.
	 */
	private View view1, view2;
	private ViewPager viewPager; //对应的viewPager
	private RadioButton radio_tv_main, radio_tv_nums;
	private RadioButton cloudBtn;
	/**
	 * Device read from the "deviceinfo" intent extra; its type is kept in devicetype and passed on
	 * to BrandActivity.
	 */
	private DeviceModel devices;
	private String devicetype;

	private View popLayout;//弹出框布局
	private PopupWindow popupWindow;
	private Button popBtn;
	private TextView popLocation;
	private TextView brandSelectButton, manualBtn;//云学习
	private SharedPreferences sharedPreferences;
	/**
	 * Preference key for this remote's cloud-learning flag: the inherited deviceModel's remote
	 * address followed by "cloud", so each address gets its own key in the CONFIG preferences.
	 */
	private String spfString;
	private ImageButton jd_back;
	private LinearLayout linNotif;
	private LinearLayout jd_home; 	
	private LinearLayout tv_src;
	private LinearLayout tv_effect;
	private TextView mainTitle;
	/**
	 * Left edge of the popup, set once in cloudsStudy from the screen width and read by
	 * showPopWindown.
	 */
	private int popupX;//弹出框水平位置
	
	
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The content view must be set first, because cloudsStudy and the findViewById calls
			// below search this layout.
			setContentView(R.layout.device_tv);
			// 初始化父类控件
			super.createIRView();
			
			// 初始化云学习
			cloudsStudy();
			// 获取指定设备
		   devices = (DeviceModel)getIntent().getExtras().getSerializable("deviceinfo");
			// The intent must carry a Serializable "deviceinfo" extra; if the extras are missing,
			// the lookup just above throws NullPointerException before anything is shown.
			devicetype =devices.getDevicetype();
		    Glog.V("LZP", devices.toString());
			radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
			radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
			radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			// 绑定切换事件
			radioGroup.setOnCheckedChangeListener(checkedChangeListener);

			mainTitle = (TextView) findViewById(R.id.mainTitle);
			
			// 载入layout_00XX布局
			LayoutInflater mLi = LayoutInflater.from(this);
			view1 = mLi.inflate(R.layout.device_tv_main_fragment_content, null);
			view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);
			tv_src = (LinearLayout) view1.findViewById(R.id.tv_src);
			tv_effect = (LinearLayout) view1.findViewById(R.id.zq_tv_effect);

			//最后一个Return键处理
			jd_back = (ImageButton) view1.findViewById(R.id.sound_off_btn);
			// The LinearLayout holding the home button is toggled, not the button itself; the
			// button's parent must be a LinearLayout or this cast fails.
			jd_home = (LinearLayout) view1.findViewById(R.id.zq_tv_home_btn).getParent();
			//TVBOX设备与普通电视主界面切换
			if (deviceModel.getDevicetype().equals("TVBOX")) {
				jd_home.setVisibility(View.VISIBLE);
				tv_src.setVisibility(View.INVISIBLE);
				tv_effect.setVisibility(View.GONE);
				jd_back.setImageResource(R.drawable.zq_public_back_btn);
				LinearLayout zq_tv_back = (LinearLayout) view1.findViewById(R.id.zq_tv_back);
				zq_tv_back.setVisibility(View.INVISIBLE);
			} else {
				// Any other type keeps the source row and the mute image, and shows the underline
				// and channel rows on the number page.
				tv_src.setVisibility(View.VISIBLE);
				tv_effect.setVisibility(View.GONE);
				jd_back.setImageResource(R.drawable.zq_public_mute_btn_bg);
				RelativeLayout xiahuaxian = (RelativeLayout) view2.findViewById(R.id.tv_xiahuaxian);
				xiahuaxian.setVisibility(View.VISIBLE);
				RelativeLayout channel = (RelativeLayout) view2.findViewById(R.id.tv_channel);
				channel.setVisibility(View.VISIBLE);
			}

			// Listeners are attached before the pages go into the adapter; each call touches only
			// its own page, so their order does not matter.
			pagerOne(view1);
			pagerTwo(view2);

			// 每个页面的view数据
			ArrayList<View> views = new ArrayList<View>();
			// List order fixes the page indices, 0 for view1 and 1 for view2, which both the tab
			// listener and PageOnPageChangeListener rely on.
			views.add(view1);
			views.add(view2);

			// 填充ViewPager的数据适配器
			viewPager.setAdapter(new ViewPagerAdapter(views));
			viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
			
			linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
			
     }
	
	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long press as consumed. The default case returns false, so
		// unlisted ids are left to normal click handling; this includes public_return_btn, which
		// pagerOne also registers.
		boolean cmdLongClick = true;
		switch (v.getId()) {
			case R.id.power_on_btn:        // 电源
			case R.id.sound_off_btn:       // 静音
			case R.id.tv_ok_btn:           // 确认
			case R.id.tv_channel_prev_btn: // 节目上
			case R.id.tv_channel_next_btn: // 节目下
			case R.id.tv_sound_reduced_btn:// 音量-
			case R.id.tv_sound_add_btn:    // 音量+
			case R.id.public_menu_btn:     // 信息
			case R.id.public_effect_btn:   // 影音
			case R.id.public_setting_btn:  // 设置
			case R.id.tv_return_btn_a:     // 返回
			case R.id.channel_prev_btn:    // +
			case R.id.channel_next_btn:    // -
			case R.id.sound_weaken_btn:    // 减小
			case R.id.sound_enhance_btn:   // 增强
			case R.id.zq_tv_home_btn:      // HOME
				
			/* 移到二 ..Start.. */
			case R.id.number_1:            // 数字1
			case R.id.number_2:            // 数字2
			case R.id.number_3:            // 数字3
			case R.id.number_4:            // 数字4
			case R.id.number_5:            // 数字5
			case R.id.number_6:            // 数字6
			case R.id.number_7:            // 数字7
			case R.id.number_8:            // 数字8
			case R.id.number_9:            // 数字9
			case R.id.number_0:            // 数字0
			/* 移到二 ..End.. */
				String command = v.getTag().toString();
				// Every listed key must carry a tag, since getTag().toString() just above throws
				// NullPointerException on a missing one; the send itself is left to the superclass
				// irbtnClickListener, which receives the view.
				super.irbtnClickListener(v);
				break;
			default:
				cmdLongClick = false;
				break;
		}
		return cmdLongClick;
	}
	
	/**
	 * Registers this activity as long-click listener on each key of the main page. The buttons are
	 * looked up in the page view passed in, not in the activity layout, because the pages are
	 * inflated separately.
	 */
	private void pagerOne(View view) {
		ImageButton powerOnBtn        = (ImageButton) view.findViewById(R.id.power_on_btn);
		ImageButton soundOffBtn       = (ImageButton) view.findViewById(R.id.sound_off_btn);
		ImageButton tvChannelPrevBtn  = (ImageButton) view.findViewById(R.id.tv_channel_prev_btn);
		ImageButton tvChannelNextBtn  = (ImageButton) view.findViewById(R.id.tv_channel_next_btn);
		ImageButton tvSoundReducedBtn = (ImageButton) view.findViewById(R.id.tv_sound_reduced_btn);
		ImageButton tvSoundAddBtn     = (ImageButton) view.findViewById(R.id.tv_sound_add_btn);
		ImageButton tvOkBtn           = (ImageButton) view.findViewById(R.id.tv_ok_btn);
		ImageButton publicMenuBtn     = (ImageButton) view.findViewById(R.id.public_menu_btn);
		ImageButton publicEffectBtn   = (ImageButton) view.findViewById(R.id.public_effect_btn);
		ImageButton publicSettingBtn  = (ImageButton) view.findViewById(R.id.public_setting_btn);
		ImageButton tvReturnBtn       = (ImageButton) view.findViewById(R.id.tv_return_btn_a);
		
		// 电源
		powerOnBtn.setOnLongClickListener(this);
		// 静音
		soundOffBtn.setOnLongClickListener(this);
		// 节目上
		tvChannelPrevBtn.setOnLongClickListener(this);
		// 节目下
		tvChannelNextBtn.setOnLongClickListener(this);
		// 音量-
		tvSoundReducedBtn.setOnLongClickListener(this);
		// 音量+
		tvSoundAddBtn.setOnLongClickListener(this);
		// 确认
		tvOkBtn.setOnLongClickListener(this);
		// 信息
		publicMenuBtn.setOnLongClickListener(this);
		// 影音
		publicEffectBtn.setOnLongClickListener(this);
		// 设置
		publicSettingBtn.setOnLongClickListener(this);
		// 返回
		tvReturnBtn.setOnLongClickListener(this);
		
		// +
		ImageButton tvCHAdd  = (ImageButton) view.findViewById(R.id.channel_prev_btn);
		tvCHAdd.setOnLongClickListener(this);
		
		// -
		ImageButton tvCHRed  = (ImageButton) view.findViewById(R.id.channel_next_btn);
		tvCHRed.setOnLongClickListener(this);
		
		// 减小
		ImageButton tvSouWek  = (ImageButton) view.findViewById(R.id.sound_weaken_btn);
		tvSouWek.setOnLongClickListener(this);
		
		// 增强
		ImageButton soundEnhance  = (ImageButton) view.findViewById(R.id.sound_enhance_btn);
		soundEnhance.setOnLongClickListener(this);
		
		// HOME
		ImageButton backHome  = (ImageButton) view.findViewById(R.id.zq_tv_home_btn);
		backHome.setOnLongClickListener(this);

		// 返回
		ImageButton back  = (ImageButton) view.findViewById(R.id.public_return_btn);
		back.setOnLongClickListener(this);
	}

	/**
	 * Same wiring for the number page: digits 0 to 9 and the two channel keys. The
	 * channel_prev_btn and channel_next_btn ids are also looked up on the main page, and each page
	 * resolves its own copy.
	 */
	private void pagerTwo(View view) {
		ImageButton number1       = (ImageButton) view.findViewById(R.id.number_1);
		ImageButton number2       = (ImageButton) view.findViewById(R.id.number_2);
		ImageButton number3       = (ImageButton) view.findViewById(R.id.number_3);
		ImageButton number4       = (ImageButton) view.findViewById(R.id.number_4);
		ImageButton number5       = (ImageButton) view.findViewById(R.id.number_5);
		ImageButton number6       = (ImageButton) view.findViewById(R.id.number_6);
		ImageButton number7       = (ImageButton) view.findViewById(R.id.number_7);
		ImageButton number8       = (ImageButton) view.findViewById(R.id.number_8);
		ImageButton number9       = (ImageButton) view.findViewById(R.id.number_9);
		ImageButton channelPrevBtn  = (ImageButton) view.findViewById(R.id.channel_prev_btn);
		ImageButton number0       = (ImageButton) view.findViewById(R.id.number_0);
		ImageButton channelNextBtn  = (ImageButton) view.findViewById(R.id.channel_next_btn);
		
		number1.setOnLongClickListener(this); 
		number2.setOnLongClickListener(this); 
		number3.setOnLongClickListener(this); 
		number4.setOnLongClickListener(this); 
		number5.setOnLongClickListener(this); 
		number6.setOnLongClickListener(this); 
		number7.setOnLongClickListener(this); 
		number8.setOnLongClickListener(this); 
		number9.setOnLongClickListener(this); 
		channelPrevBtn.setOnLongClickListener(this); 
		number0.setOnLongClickListener(this); 
		channelNextBtn.setOnLongClickListener(this); 
		
	}

	/*
	 * 选项卡切换事件
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Tab to page: radio_tv_main shows page 0 and radio_tv_nums page 1; other ids are
			// ignored.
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

	/*
	 * 页卡切换监听
	 */
	public class PageOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		// 页卡滑动状态
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page to tab: performClick on the matching radio button checks it, which runs
			// checkedChangeListener and sets the same page again, so swiping and tapping stay in
			// step.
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
	}

	@Override
	protected void onDestroy() {
		// Nulls the views this class holds so that they are not referenced after destruction.
		super.onDestroy();
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}
	
	
	/**
	 * 初始化云学习相关参数
	 */
	private void cloudsStudy() {
		// Preferences are opened once and reused on later calls.
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		}
		popBtn = (Button)findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString = deviceModel.getRcdeviceaddr() + "cloud";
		// A missing key reads as true, so a remote with no stored value starts with cloud learning
		// on; the result goes to the inherited cloudsStudy field.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);
		
		// The bitmap is decoded only to measure its width and is recycled right after. Example: a
		// 1080-pixel screen and a 300-pixel image give popupX = 1080 - 300 - 10 = 770.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
		popupX = screenWidth - mBitmap.getWidth() - 10;
		mBitmap.recycle();
		
		popBtn.setOnClickListener(this);
		
		// The popup is built only once per activity, so repeated calls keep the same popup and its
		// listeners.
		if (popupWindow == null) {
			LayoutInflater lInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = lInflater.inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);

			// 创建弹出窗口
			popupWindow = new PopupWindow(popLayout,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());//这个只有加上了，点击空白处才能够消失。
			popupWindow.setAnimationStyle(R.style.scaleStyle);
		    // Together with the background set above, a touch outside the popup dismisses it.
		    popupWindow.setOutsideTouchable(true);
			// popupWindow隐藏时为其设置一个回调
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					
				}
			});
		}
	}
	
	/**
	 * 显示弹出窗口
	 */
	private void showPopWindown() {
		// Acts as a toggle: it shows the popup at popupX, level with popLocation on screen, or
		// dismisses it if it is already showing.
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] location = new int[2];
				// getLocationOnScreen fills x at index 0 and y at index 1; only y is used, because
				// x comes from popupX.
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			// 遥控器的设备信息菜单按钮
			case R.id.popBtn:
				// The menu button opens or closes the popup.
				showPopWindown();
				break;
			// 遥控界面上面的云学习功能
			case R.id.pop_location:
				// Leaves manual learning: clears learingModel, restores the menu button and hides
				// pop_location. It also closes the popup and notification, puts the device name
				// back in the title and calls setAlpha(false); radio_manual below does the
				// reverse.
				learingModel = false;
				popBtn.setVisibility(View.VISIBLE);
				popLocation.setVisibility(View.INVISIBLE);
				popupWindow.dismiss();
				ConvertUtils.hideNotification(linNotif);
				mainTitle.setText(deviceModel.getName());
				setAlpha(false);
				break;
			case R.id.radio_brand_select:
				// Brand selection needs the inherited isIrmote flag; without it only a toast
				// appears. Otherwise BrandActivity receives the device type plus every extra of
				// this activity's intent, including deviceinfo, and is started with request code
				// 1.
				if (!isIrmote) {
					Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, BrandActivity.class);
					intent.putExtra("deviceType", devicetype);
					Bundle extra = getIntent().getExtras();
					intent.putExtras(extra);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.radio_manual:
				// Enters manual learning: sets learingModel, swaps the menu button for
				// pop_location, closes the popup, shows the notification bar and calls
				// setAlpha(true).
				learingModel = true;
				popBtn.setVisibility(View.GONE);
				popLocation.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
				ConvertUtils.showNotification(linNotif, -1.0F, 0.0F, true);
				setAlpha(true);
				break;
			default:
				break;
		}
	}
	
	
	
	
	
	/**
	 * Passes enSet to the superclass setAlphe for each key wired by pagerOne and pagerTwo, looking
	 * each one up in view1 or view2. It is called with true on entering manual learning and false
	 * on leaving it.
	 */
	private void setAlpha(boolean enSet) {
		ImageButton powerOnBtn        = (ImageButton) view1.findViewById(R.id.power_on_btn);
		super.setAlphe(powerOnBtn, enSet);
		
		ImageButton soundOffBtn       = (ImageButton) view1.findViewById(R.id.sound_off_btn);
		super.setAlphe(soundOffBtn, enSet);
		
		ImageButton tvChannelPrevBtn  = (ImageButton) view1.findViewById(R.id.tv_channel_prev_btn);
		super.setAlphe(tvChannelPrevBtn, enSet);
		
		ImageButton tvChannelNextBtn  = (ImageButton) view1.findViewById(R.id.tv_channel_next_btn);
		super.setAlphe(tvChannelNextBtn, enSet);
		
		ImageButton tvSoundReducedBtn = (ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn);
		super.setAlphe(tvSoundReducedBtn, enSet);
		
		ImageButton tvSoundAddBtn     = (ImageButton) view1.findViewById(R.id.tv_sound_add_btn);
		super.setAlphe(tvSoundAddBtn, enSet);
		
		ImageButton tvOkBtn           = (ImageButton) view1.findViewById(R.id.tv_ok_btn);
		super.setAlphe(tvOkBtn, enSet);
		
		ImageButton publicMenuBtn     = (ImageButton) view1.findViewById(R.id.public_menu_btn);
		super.setAlphe(publicMenuBtn, enSet);
		
		ImageButton publicEffectBtn   = (ImageButton) view1.findViewById(R.id.public_effect_btn);
		super.setAlphe(publicEffectBtn, enSet);
		
		ImageButton publicSettingBtn  = (ImageButton) view1.findViewById(R.id.public_setting_btn);
		super.setAlphe(publicSettingBtn, enSet);
		
		ImageButton tvReturnBtn       = (ImageButton) view1.findViewById(R.id.tv_return_btn_a);
		super.setAlphe(tvReturnBtn, enSet);
		
		// +
		ImageButton tvCHAdd  = (ImageButton) view1.findViewById(R.id.channel_prev_btn);
		super.setAlphe(tvCHAdd, enSet);
		
		// -
		ImageButton tvCHRed  = (ImageButton) view1.findViewById(R.id.channel_next_btn);
		super.setAlphe(tvCHRed, enSet);
		
		// 减小
		ImageButton tvSouWek  = (ImageButton) view1.findViewById(R.id.sound_weaken_btn);
		super.setAlphe(tvSouWek, enSet);
		
		// 增强
		ImageButton soundEnhance  = (ImageButton) view1.findViewById(R.id.sound_enhance_btn);
		super.setAlphe(soundEnhance, enSet);

		// HOME
		ImageButton backHome  = (ImageButton) view1.findViewById(R.id.zq_tv_home_btn);
		super.setAlphe(backHome, enSet);

		// 返回
		ImageButton back  = (ImageButton) view1.findViewById(R.id.public_return_btn);
		super.setAlphe(back, enSet);
		
		/* 数字view btnon*/ 
		ImageButton number1       = (ImageButton) view2.findViewById(R.id.number_1);
		super.setAlphe(number1, enSet);
		
		ImageButton number2       = (ImageButton) view2.findViewById(R.id.number_2);
		super.setAlphe(number2, enSet);
		
		ImageButton number3       = (ImageButton) view2.findViewById(R.id.number_3);
		super.setAlphe(number3, enSet);
		
		ImageButton number4       = (ImageButton) view2.findViewById(R.id.number_4);
		super.setAlphe(number4, enSet);
		
		ImageButton number5       = (ImageButton) view2.findViewById(R.id.number_5);
		super.setAlphe(number5, enSet);
		
		ImageButton number6       = (ImageButton) view2.findViewById(R.id.number_6);
		super.setAlphe(number6, enSet);
		
		ImageButton number7       = (ImageButton) view2.findViewById(R.id.number_7);
		super.setAlphe(number7, enSet);
		
		ImageButton number8       = (ImageButton) view2.findViewById(R.id.number_8);
		super.setAlphe(number8, enSet);
		
		ImageButton number9       = (ImageButton) view2.findViewById(R.id.number_9);
		super.setAlphe(number9, enSet);
		
		ImageButton channelPrevBtn  = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
		super.setAlphe(channelPrevBtn, enSet);
		
		ImageButton number0       = (ImageButton) view2.findViewById(R.id.number_0);
		super.setAlphe(number0, enSet);
		
		ImageButton channelNextBtn  = (ImageButton) view2.findViewById(R.id.channel_next_btn);
		super.setAlphe(channelNextBtn, enSet);
	
	}	
	
}
