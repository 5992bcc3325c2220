/*
 * Infrared air-conditioner remote screen built on IRDeviceBaseActivity, which supplies
 * deviceModel, irdev, learingModel, coolState, isIrmote and command sending. onCreate loads the
 * layout, prepares a popup offering brand-based learning or manual learning, and adds
 * AirMainFragment. Each key press passes through irbtnClickListener, which turns the power
 * button's tag into a command code, decides whether that code can be sent to this remote box, and
 * shows a "sending" tip. callbackSuccess and callbackFail update that tip, and on success the
 * power state is saved in the "CONFIG" preferences, keyed by remote address plus "airPowerOn",
 * before the tip fades out one second later.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.AirDevice;
import com.zalnelin.ismartandroid2.ui.fragment.AirMainFragment;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

public class AirDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private AirMainFragment mMainFragment;
	private SharedPreferences sharedPreferences;
	private String spfString;
	private TextView mainTitle;
	private PopupWindow popupWindow;
	private View popLayout;
	private Button popBtn;
	private int popupX;
	private TextView popLocation;
	private TextView brandSelectButton,manualBtn;
	private LinearLayout linNotif;
	/**
	 * Found lazily in the fragment's views by init_tipmessage; it stays null until the first key
	 * press.
	 */
	private TextView airCommandTip;/** 提示 */
	/**
	 * View id of the power key, learned the first time a key tagged 100 is pressed; -1 until then.
	 */
	private int airPowerID = -1;/** 电源键ID */
	/**
	 * Numeric tag of the last pressed key; callbackSuccess treats 100 as a power-off command.
	 */
	private int pressTag = -1;
	private ImageButton powerBtn;
	/**
	 * True when the pressed code is considered sendable; only then are the sending, success and
	 * failure tips shown.
	 */
	private boolean isNotStudyCmd = false;
	private String devicetype;
	/**
	 * Holds the delayed fade-out runnables, which onDestroy removes.
	 */
	private Handler tipHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_air);
		// Relies on super.onCreate having loaded deviceModel.
		devicetype=deviceModel.getDevicetype();
		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
		createIRView();
		cloudsStudy();
		init_tabcontent();
	}
	
	@Override
	public void onServiceConnected(){
		super.onServiceConnected();	
		GLog.v("LZP", "onServiceConnected");
		// The fragment only receives the air status once the service is bound and irdev exists.
		if(irdev != null)
			mMainFragment.setAirStatus((AirDevice)irdev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BrandActivity is started with request code 1, and a result code of 1 from it switches
		// the base class into re-study mode.
		if(resultCode==1){
			setReStudyMode(true);
		}
	}
	
	/**
	 * 云学习
	 */
	private void cloudsStudy() {
		if(sharedPreferences == null)
			sharedPreferences=getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		popBtn = (Button)findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		mainTitle = (TextView)findViewById(R.id.mainTitle);
		// The cloud-learning flag is kept per remote address under the address plus "cloud",
		// defaulting to true.
		spfString=deviceModel.getRcdeviceaddr()+"cloud";
		cloudsStudy=sharedPreferences.getBoolean(spfString, true);
		Bitmap mBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Places the popup so that its right edge sits 10 px from the screen edge. For example, a
		// 1080 px screen and a 300 px wide background gives x = 770. The bitmap is decoded only to
		// measure its width and is recycled straight away.
		popupX=width-mBitmap.getWidth()-10;
		mBitmap.recycle();
		popBtn.setOnClickListener(this);
		// The popup and its two option views are built only once.
		if(popupWindow==null){
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popLayout = mLayoutInflater.inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView)popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView)popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);
			popupWindow = new PopupWindow(popLayout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
			// A background drawable together with outside touchability lets a touch outside the
			// popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
				}
			});
		}
	}
	
	/**
	 * 显示POP
	 */
	private void showPopWindown(){
		if(popupWindow!=null){
			if(!popupWindow.isShowing()){
				int[] location=new int[2];
				popLocation.getLocationOnScreen(location);
				// The popup is aligned vertically with popLocation's on-screen position; a second
				// press on popBtn dismisses it instead.
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
			}else{
				popupWindow.dismiss();
			}
		}
	}
	
	private void init_tabcontent() {
		// transaction is a field inherited from the base class.
		transaction = getSupportFragmentManager().beginTransaction();
		if(mMainFragment == null){
			mMainFragment=new AirMainFragment();
			mMainFragment.setDeviceAc(this);
		}
		transaction.add(R.id.container, mMainFragment);
		transaction.commit();
	}
	
	public void showReDialog(String btn){
		reStudyKey(btn);
	}
	
	@Override
	public void irbtnClickListener(View target){
		init_tipmessage();
		// A tag of 100 marks the power key. Tags have to parse as integers here.
		if(Integer.parseInt(target.getTag().toString())==100){
			airPowerID=target.getId();
		}
		if(airPowerID!=-1){
			if(target.getId()==airPowerID){
				int powerStatus=((AirDevice) irdev).getAirPowerStatus();
				// When the power status is 0 and the screen is not learning, the power key sends a
				// temperature code: temp + 100 in mode 5, otherwise temp + 200. For example, 26
				// degrees in mode 5 gives 126 and in other modes gives 226. In every other case
				// the tag goes back to 100.
				if(powerStatus==0&&!learingModel){
					int temp = ((AirDevice) irdev).getAirTemperature();
					int model = ((AirDevice) irdev).getAirMode();
					if(5==model){
						target.setTag(temp+100);
					}else{
						target.setTag(temp+200);
					}
					GLog.v("LZP", target.getTag().toString());
				}else{
					target.setTag(100);
				}
			}
		}
		// Recorded before super sends the command, so the callbacks can read it.
		pressTag=Integer.parseInt(target.getTag().toString());
		checkIsStudyCmd(target.getTag().toString());
		if(airCommandTip != null&&isNotStudyCmd){
			airCommandTip.setText(R.string.send_command_status_sending);
			doStartAnimation(R.anim.air_cmd_alpha_in);
		}
		super.irbtnClickListener(target);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.popBtn:
				showPopWindown();
				break;
			case R.id.pop_location:
				// Leaves manual learning and restores the normal title and the popup button.
				learingModel=false;
				popBtn.setVisibility(v.VISIBLE);
				popLocation.setVisibility(v.INVISIBLE);
				popupWindow.dismiss();
				ConvertUtils.hideNotification(linNotif);
				mainTitle.setText(deviceModel.getName());
				break;
			case R.id.radio_brand_select:
				// Brand selection needs an IR remote box in the room. All current extras are
				// forwarded along with the device type.
				if(isIrmote){
					Intent intent = new Intent(this,BrandActivity.class);
					intent.putExtra("deviceType", devicetype);
					Bundle bundle = this.getIntent().getExtras();
					intent.putExtras(bundle);
					startActivityForResult(intent,1);
				}else{
					Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.radio_manual:
				// Enters manual learning mode, swaps the popup button for popLocation and shows
				// the notification bar.
				learingModel=true;
				popBtn.setVisibility(v.GONE);
				popLocation.setVisibility(v.VISIBLE);
				popupWindow.dismiss();
				ConvertUtils.showNotification(linNotif, -1, 0, true);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending fade-outs are removed so that none of them runs after the activity is destroyed.
		tipHandler.removeCallbacksAndMessages(null);
		if(popupWindow!=null && popupWindow.isShowing())
			popupWindow.dismiss();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the chosen learning method for this remote under spfString and mirrors it in
		// cloudsStudy.
		if(isChecked){
			SharedPreferences.Editor editor=sharedPreferences.edit();
			switch (buttonView.getId()) {
				case R.id.radio_brand_select:
					editor.putBoolean(spfString, true);
					cloudsStudy=true;
					break;
				case R.id.radio_manual:
					editor.putBoolean(spfString, false);
					cloudsStudy=false;
					break;
			}
		editor.commit();
		}
	}
	
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		super.callbackSuccess(dataPacket);
		// Skips the whole update when the tip already reads "success", so the power preference is
		// not rewritten a second time.
		if (airCommandTip != null && !getResources().getString(R.string.send_command_status_success).equals(airCommandTip.getText().toString())) {
			if(airCommandTip != null &&isNotStudyCmd)
				airCommandTip.setText(R.string.send_command_status_success);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			// pressTag 100 is saved as power off (0) with the off image; any other code is saved
			// as on (1).
			if(100==pressTag){
				editor.putInt(deviceModel.getRcdeviceaddr()+"airPowerOn", 0);
				if(powerBtn!= null )
					powerBtn.setImageResource(R.drawable.zq_public_switch_btn_bg_off);
			}else{
				editor.putInt(deviceModel.getRcdeviceaddr()+"airPowerOn", 1);
				if(powerBtn!= null )
				powerBtn.setImageResource(R.drawable.zq_public_switch_btn_bg);
			}
			editor.commit();
			tipHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// By the time this runs, one second later, the fragment or tip may be gone,
					// hence the re-check.
					if (mMainFragment != null && airCommandTip != null)
						doStartAnimation(R.anim.air_cmd_alpha_out);
				}
			}, 1000);
		}
	}
	@Override
	protected void callbackFail(Packet dataPacket) {
		super.callbackFail(dataPacket);
		if (airCommandTip != null &&isNotStudyCmd)
			airCommandTip.setText(R.string.send_command_status_failed);
	}
	
	/**
	 * 初始化控件
	 */
	public void init_tipmessage() {
		// Views are looked up through the fragment's host activity, and only once the fragment
		// exists.
		if (mMainFragment != null) {
			if(airCommandTip==null)
				airCommandTip=(TextView) mMainFragment.getActivity().findViewById(R.id.airCommandTip);
			if(powerBtn==null){
				powerBtn=(ImageButton) mMainFragment.getActivity().findViewById(R.id.power_on_btn);
			}
		}
	}
	
	/**
	 * 检测是否存在
	 *
	 * @param tag
	 */
	public void checkIsStudyCmd(String tag) {
		// Tags below 100 are shifted by 200 in cool state and by 100 otherwise; for example, tag
		// 25 while cooling becomes "225". A stored code also has to match the current remote box.
		// Otherwise isExistHxwCMD decides. When irdev is null, the previous value is kept.
		if(tag==null||tag.equals("")){
			isNotStudyCmd=false;
		}else{
			if(Integer.parseInt(tag)<100){
				tag=(Integer.parseInt(tag)+(coolState?200:100))+"";
			}
			if (irdev != null) {
				isNotStudyCmd = irdev.isExistCMD(tag);
				if (isNotStudyCmd) {
					isNotStudyCmd = irdev.isCodeMatchCurrentIremoteBox(tag);
				} else {
					isNotStudyCmd = irdev.isExistHxwCMD();
				}
			}
		}
	}
	
	/**
	 * 加载动画
	 * 
	 * @param id
	 */
	private void doStartAnimation(int id) {
		Animation mAnimation = AnimationUtils.loadAnimation(this, id);
		LinearInterpolator lin = new LinearInterpolator();
		mAnimation.setInterpolator(lin);
		// Keeps the tip at the animation's final alpha once the animation ends.
		mAnimation.setFillAfter(true);
		airCommandTip.startAnimation(mAnimation);
	}
}
