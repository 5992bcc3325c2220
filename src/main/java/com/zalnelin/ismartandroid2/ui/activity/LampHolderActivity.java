/*
 * Shows and controls one lamp-holder device, which is passed in as a serialized DeviceModel under
 * "deviceinfo". When the service connects, a LampHolderDevice is built and asked for status.
 * Replies arrive through callbackSuccess or callbackFail, and both feed dataDencoder, which
 * updates the on state, the two countdown timers, the hint rows and the banner. Tapping the
 * control area toggles the device. The timing button opens OutletTiMingActivity with the current
 * timers turned into clock times. Status polling stops in onPause, and the device timer is
 * cancelled in onDestroy.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.LampHolderDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;
import com.zalnelin.ismartandroid2.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public class LampHolderActivity extends BaseControlActivity implements View.OnClickListener {
	private LampHolderDevice deviceSend ;
	private TextView textTitle;
	private ImageView imgSignal;
	private ImageButton imbBack;
	private Button btnTiming;
	private LinearLayout linNotif;
	private ImageView imgBg;
	private LinearLayout linControl;
	/**
	 * Seconds until the timed switch-on, or -1 when no timer is set; stopTime means the same for
	 * switch-off. Only dataDencoder changes either value.
	 */
	private int startTime = -1;
	private int stopTime = -1;
	private DeviceModel deviceModel ;
	private LinearLayout openPowerLy;
	private LinearLayout closePowerLy;
	private TextView openPowerText,closePowerText;
	/**
	 * The last "HH:mm" strings shown in the hint rows, written by updateTimingHint.
	 */
	private String openTime,closeTime;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lamp_holder_activity);
		// The launching intent must carry extras with "deviceinfo"; the title and the device type
		// check below read it at once.
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		textTitle = (TextView) findViewById(R.id.mainTitle);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		imbBack = (ImageButton) findViewById(R.id.backBtn);
		btnTiming = (Button) findViewById(R.id.timing_Btn);
		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
		linControl = (LinearLayout) findViewById(R.id.lin_control);
		imgBg = (ImageView) findViewById(R.id.imgBg);
		//设置名称
		textTitle.setText(deviceModel.getName());

		
		imbBack.setOnClickListener(this);
		btnTiming.setOnClickListener(this);
		linControl.setOnClickListener(this);
		// LIGHTCONTROL devices get their own background image; other types keep the layout's
		// default.
		if(deviceModel.getDevicetype().equals("LIGHTCONTROL")){
			imgBg.setBackgroundResource(R.drawable.zq_light_light_control);
		}
                openPowerLy = (LinearLayout) findViewById(R.id.open_power_layout);
                openPowerLy.setOnClickListener(this);
                closePowerLy = (LinearLayout) findViewById(R.id.close_power_layout);
                closePowerLy.setOnClickListener(this);
                openPowerText = (TextView) findViewById(R.id.open_power_text);
                closePowerText = (TextView) findViewById(R.id.close_power_text);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.timing_Btn:
			String startTimestr = intToTime(startTime);
			String stopTimestr = intToTime(stopTime);
			Intent intent = new Intent(this, OutletTiMingActivity.class);
			Bundle bundle = new Bundle();
			// A null time string means no timer, so each flag follows its string; for example,
			// startTime -1 gives isOpen false and a null "starttime".
			bundle.putBoolean("isOpen", startTimestr == null ? false : true);
			bundle.putBoolean("isClose", stopTimestr == null ? false : true);
			bundle.putString("starttime", startTimestr);
			bundle.putString("closetime", stopTimestr);
			bundle.putSerializable("deviceinfo", deviceModel);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.lin_control:
			InteractionUtils.vibrator(LampHolderActivity.this);
			// deviceSend is created only in onServiceConnected, so this tap depends on the service
			// having connected first.
			deviceSend.toggleON();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// deviceSend exists only once onServiceConnected has run. onPause checks the same.
		if (deviceSend != null) {
			deviceSend.cancleTimer();
		}
	}
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// An existing device is reused when the service reconnects, so the activity keeps one
		// device object, but polling restarts on every connect.
		if(deviceSend == null){
			deviceSend = new LampHolderDevice((iSmartApplication)getApplication(), mSeqH, deviceModel);
		}
		deviceSend.startStatus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (deviceSend != null) {
			// In this class startStatus is called only from onServiceConnected, so polling stays
			// stopped after a pause until the service connects again.
			deviceSend.stopStatus();
		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		// dataDencoder reads bytes 0 to 10, so shorter payloads are dropped without changing the
		// screen or the signal icon.
		if (dataPacket.getData() == null || dataPacket.getData().length < 11) {
			return;
		}
		dataDencoder(dataPacket, true);
		imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
	}

	
	@Override
	protected void callbackFail(Packet dataPacket) {
		dataDencoder(dataPacket, false);
		// A failure shows the signal lookup for level 0.
		imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
	}

	/**
	 * Turns a countdown in seconds into the clock time at which it ends, as "HH:mm". Negative
	 * input means no timer and gives null. For example, 5400 seconds at 10:15 gives "11:45".
	 */
	private String intToTime(int time){
		String s = null;
		if (time < 0) {
			return null;
		}
		// 延时开/关好的时间
		Calendar c = Calendar.getInstance();
		// 当前时间
		long currenTime = c.getTimeInMillis();
		long temp = Long.valueOf(Integer.toString(time * 1000));
		// 设置好的时间
		long setTime = currenTime + temp;
		Date startDate = new Date();
		startDate.setTime(setTime);
		s = TimeUtil.formatDate(startDate, "HH:mm");
		return s;
	}
	
	/**
	 * On success, byte 0 is the on flag (1 means on). Bytes 1-4 hold the switch-on countdown and
	 * byte 5 must be 0x01 for it to count. Bytes 6-9 hold the switch-off countdown and byte 10
	 * must be 0x02. A countdown whose marker differs becomes -1. On failure the device is marked
	 * off, the banner is shown and both timers are cleared. Either way the hint rows and the
	 * control background are refreshed.
	 */
	private void dataDencoder(Packet dataPacket,boolean isOk) {
		byte[] data = dataPacket.getData();
		if (isOk) {
			deviceSend.setIsON(data[0] == 1);
			byte[] opendata = new byte[4];
			byte[] closedata = new byte[4];
			System.arraycopy(data, 1, opendata, 0, 4);
			System.arraycopy(data, 6, closedata, 0, 4);
			startTime = ConvertUtils.byteToInt2(opendata);
			stopTime = ConvertUtils.byteToInt2(closedata);
			if (0X01 != data[5]) {
				startTime = -1;
			}
			if (0X02 != data[10]) {
				stopTime = -1;
			}
			hideNotification();
		} else {
			deviceSend.setIsON(false);
			showNotification(-1, 0, true);
			startTime = -1;
			stopTime = -1;
		}
		updateTimingHint(startTime,stopTime);
		//更新背景色
		if(deviceSend.isON()){
			linControl.setBackgroundColor(Color.rgb(230, 230, 230));
		} else{
			linControl.setBackgroundColor(Color.rgb(142, 142, 142));
		}
	}
	
	/**
	 * Slides the banner vertically by fractions of its own height over one second, then sets its
	 * final visibility. It returns early when the banner is already in the requested state, so
	 * repeated failures don't replay the slide. For example, (-1, 0, true) slides the banner in
	 * from one full height above.
	 */
	private void showNotification(float fromYValue,float toYValue,boolean isShow){
		if(isShow && linNotif.getVisibility() == View.VISIBLE){
			//本来显示，不做任何操作
			return;
		}
		if(!isShow && linNotif.getVisibility() == View.GONE){
			//本来不显示不做任何操作
			return;
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
		TranslateAnimation.RELATIVE_TO_SELF, 0,
		TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
		TranslateAnimation.RELATIVE_TO_SELF, toYValue);
		translateAnimation.setDuration(1000);
		translateAnimation.initialize(2, 2, 30, 30);
		linNotif.startAnimation(translateAnimation);
		if(isShow){
			linNotif.setVisibility(View.VISIBLE);
		}else{
			linNotif.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Slides the banner from 0 up to -1 of its height and hides it, but only while it is visible.
	 */
	private void hideNotification(){
		if(linNotif.getVisibility() == View.VISIBLE){
			showNotification(0, -1, false);
		}
	}

        /**
         * Uses the same countdown-to-clock conversion as intToTime. A row is hidden when its value
         * is -1; otherwise it shows the time followed by the open or close label, for example 600
         * seconds at 09:00 gives "09:10" plus the label.
         */
        private void updateTimingHint(int starttime,int closetime){
	  final Calendar c = Calendar.getInstance();  
	  long time = c.getTimeInMillis();  
	  
	  if(starttime!=-1)
	  {   
	    Long temp = Long.valueOf(Integer.toString(starttime * 1000));
	    Long time1 = time + temp;       
	    openTime = TimeUtil.formatDate(parseDate(time1), "HH:mm");
	    openPowerLy.setVisibility(View.VISIBLE);
	    openPowerText.setText(openTime+getResources().getString(R.string.open_outlet));
	  }else{
	    openPowerLy.setVisibility(View.GONE);
	  }
	  if(closetime!=-1)
	  { 
	    Long temp = Long.valueOf(Integer.toString(closetime * 1000));
	    Long time2 = time + temp;
	    closeTime = TimeUtil.formatDate(parseDate(time2), "HH:mm");
	    closePowerLy.setVisibility(View.VISIBLE);
	    closePowerText.setText(closeTime+getResources().getString(R.string.close_outlet));
	  }else{
	    closePowerLy.setVisibility(View.GONE);
	  }
	}
	/**
	 * Wraps epoch milliseconds in a Date; a null argument throws when it is unboxed.
	 */
	public Date parseDate(Long millis) {
		Date date = new Date();
		date.setTime(millis);
		return date;
	}
}
