/*
 * Drives an air-conditioner remote screen: mode radio buttons, wind-speed and wind-direction
 * buttons, a circular temperature control and a power button each forward their view to the
 * hosting AirDeviceActivity's irbtnClickListener. Per-device values (cool flag, temperature, power
 * status) are read from the "CONFIG" shared preferences under keys built from the device's
 * rcdevice address. The handlers use ac without a null check, so setDeviceAc must run before user
 * input arrives. setAirStatus needs onCreateView to have run and mirrors a reported AirDevice
 * state into the UI, using isInitClick so that checking a mode radio from code does not send a
 * command.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.devices.AirDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.activity.AirDeviceActivity;
import com.zalnelin.ismartandroid2.ui.widge.CircularTouch;
import com.zalnelin.ismartandroid2.utils.GLog;

public class AirMainFragment extends Fragment implements
		View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String KEY_CONTENT = "AirMainFragment";

	/**
	 * String resource ids in the order auto, low, min, high; setAirStatus indexes it by speed
	 * minus one and onClick by the raw speed.
	 */
	private int[] airWindSpeedArr;
	/**
	 * String resource ids in the order auto, up, min, down, indexed by the direction value or its
	 * successor.
	 */
	private int[] airWindDirectionArr;
	private String mContent = "???";
	public AirDeviceActivity ac;
	private RadioButton BtnCool;
	private RadioButton BtnHot;
	private RadioButton BtnAuto;
	private RadioButton BtnWind;
	private RadioButton BtnDehuminifier;
	private Button air_wind_btn;
	private Button air_wind_direction_btn;
	private TextView wind_direction_auto_text,wind_speed_auto_text,air_mode_auto_text;
	private LinearLayout mode_text_group;
	private CircularTouch circularTouch;
	/**
	 * Preference key for the stored temperature, built in onCreateView as the device address plus
	 * "temp".
	 */
	public String tempNumKey;
	private String coolKey,pointLocationX,pointLocationY;
	private DeviceModel device;
	private SharedPreferences sharedPreferences;
	private AirDevice airDevice;
	private ImageButton powerBtn;
	iSmartApplication isapp;
	public void setDeviceAc(AirDeviceActivity ac) {
		this.ac = ac;
	}
	/**
	 * Maps airMode 1 to 5 onto Auto, Cool, Dehumidifier, Wind and Heat; only Heat clears
	 * ac.coolState, and any other value falls back to Auto.
	 */
	public void setAirStatus(AirDevice airDevice) {
		this.airDevice = airDevice;
		isInitClick = true;
		switch (airDevice.getAirMode()) {
		case 1:
			ac.coolState = true;
			BtnAuto.setChecked(true);
			break;
		case 2:
			ac.coolState = true;
			BtnCool.setChecked(true);
			break;
		case 3:
			ac.coolState = true;
			BtnDehuminifier.setChecked(true);
			break;
		case 4:
			ac.coolState = true;
			BtnWind.setChecked(true);
			break;
		case 5:
			ac.coolState = false;
			BtnHot.setChecked(true);
			break;
		default:
			ac.coolState = true;
			BtnAuto.setChecked(true);
			break;
		}
		// CompoundButton only notifies when the checked state changes, so if the target radio was
		// already checked the listener never cleared the flag; resetting here keeps it from
		// swallowing the next real tap.
		isInitClick = false;
		// Speed is expected in 1..4, e.g. speed 2 shows airWindSpeedArr[1], the low label.
		wind_speed_auto_text.setText(airWindSpeedArr[airDevice.getAirWindSpeed()-1]);
		// When auto direction is on the auto label wins; otherwise the direction value itself,
		// expected in 0..3, picks the label.
		if(airDevice.getAirWindDirectionAutoStatus()==1){
			wind_direction_auto_text.setText(airWindDirectionArr[0]);
		}else{
			wind_direction_auto_text.setText(airWindDirectionArr[airDevice.getAirWindDirection()]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		airWindSpeedArr = new int[] { R.string.wind_speed_auto, R.string.wind_speed_low,R.string.wind_speed_min, R.string.wind_speed_high };
		airWindDirectionArr = new int[] { R.string.wind_direction_auto, R.string.wind_direction_up,R.string.wind_direction_min, R.string.wind_direction_down };
		// The device extra must be present, since onCreateView builds every preference key from
		// it.
		device = (DeviceModel) getActivity().getIntent().getExtras()
				.getSerializable("deviceinfo");
	}

	/**
	 * Set true only around programmatic checks in setAirStatus; onCheckedChanged consumes it once.
	 */
	private boolean isInitClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isapp= (iSmartApplication) getActivity().getApplication();
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.device_air_main_fragment, container, false);
		circularTouch = (CircularTouch) root.findViewById(R.id.circularTouch);
		BtnCool = (RadioButton) root.findViewById(R.id.radio_cool_btn);
		BtnHot = (RadioButton) root.findViewById(R.id.air_mode_warm_btn);
		BtnAuto = (RadioButton) root.findViewById(R.id.air_mode_auto_btn);
		BtnWind = (RadioButton) root.findViewById(R.id.air_mode_wind_btn);
		BtnDehuminifier = (RadioButton) root
				.findViewById(R.id.air_mode_dehuminifier_btn);
		mode_text_group=(LinearLayout)root.findViewById(R.id.mode_text_group);
		air_wind_btn = (Button) root.findViewById(R.id.air_wind_speed_btn);
		air_wind_direction_btn = (Button) root
				.findViewById(R.id.air_wind_direction_btn);
		wind_direction_auto_text=(TextView)root.findViewById(R.id.wind_direction_auto_text);
		wind_speed_auto_text=(TextView)root.findViewById(R.id.wind_speed_auto_text);
		air_mode_auto_text=(TextView)root.findViewById(R.id.air_mode_auto_text);
		powerBtn = (ImageButton) root.findViewById(R.id.power_on_btn);
		sharedPreferences = getActivity().getSharedPreferences("CONFIG",
				getActivity().MODE_PRIVATE);
		// Prefixing with the device address keeps each air conditioner's stored values separate
		// within the shared "CONFIG" file.
		coolKey = device.getRcdeviceaddr() + "cool";
		tempNumKey = device.getRcdeviceaddr() + "temp";
		pointLocationX=device.getRcdeviceaddr() + "x";
		pointLocationY=device.getRcdeviceaddr() + "y";
		powerBtn.setOnLongClickListener(AirMainFragment.this);
		BtnCool.setOnCheckedChangeListener(this);
		BtnHot.setOnCheckedChangeListener(this);
		BtnAuto.setOnCheckedChangeListener(this);
		BtnWind.setOnCheckedChangeListener(this);
		BtnDehuminifier.setOnCheckedChangeListener(this);
		air_wind_btn.setOnClickListener(this);
		air_wind_direction_btn.setOnClickListener(this);
		// Restores the last cool state for this device, defaulting to true when nothing is stored.
		if (ac != null) {
			ac.coolState = sharedPreferences.getBoolean(coolKey, true);
			boolean coolState = ac.coolState;
		}
		int [] pointLocation={sharedPreferences.getInt(pointLocationX, -1),sharedPreferences.getInt(pointLocationY, -1)};
		// Shows the saved temperature, or 23 when none has been saved yet.
		circularTouch.setTemperature(sharedPreferences.getInt(
				tempNumKey, 23));
		circularTouch.setOnListener(new CircularTouch.OnListener() {

			@Override
			public boolean OnLongClickListener(View view) {
				ac.irbtnClickListener(view);
				return true;
			}

			@Override
			public void OnClickListener(View view) {
				ac.irbtnClickListener(view);
				// After sending the command, the tapped view's tag is saved as the new
				// temperature, so that tag must parse as an integer.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(tempNumKey,
						Integer.parseInt(view.getTag().toString()));
				GLog.v("CircularTouch", " point.x:"+circularTouch.getLocation()[0]+" point.y:"+circularTouch.getLocation()[1]);
				editor.commit();
			}
		});
		// Any positive stored value shows the switched-on image; absent or zero shows the off
		// image.
		int powerStatus = sharedPreferences.getInt(device.getRcdeviceaddr()+"airPowerOn", 0);
		if(powerStatus>0){
			powerBtn.setImageResource(R.drawable.zq_public_switch_btn_bg);
		}else{
			powerBtn.setImageResource(R.drawable.zq_public_switch_btn_bg_off);
		}
		return root;
	}

	/**
	 * Only a long press on the power button sends its command.
	 */
	@Override
	public boolean onLongClick(View view) {
		ac.irbtnClickListener(view);
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored; only the newly checked radio drives the update.
		if (isChecked) {
			int clickNumber=-1;
			// clickNumber is the child index in mode_text_group, so the label views must sit in
			// the order auto, cool, dehumidifier, wind, warm.
			switch (buttonView.getId()) {
			case R.id.air_mode_auto_btn:
				clickNumber=0;
				ac.coolState = true;
				air_mode_auto_text.setText(R.string.air_mode_auto);				
				break;
			case R.id.radio_cool_btn:
				clickNumber=1;
				ac.coolState = true;
				air_mode_auto_text.setText(R.string.air_mode_cool);				
				break;
			case R.id.air_mode_dehuminifier_btn:
				clickNumber=2;
				ac.coolState = true;
				air_mode_auto_text.setText(R.string.air_mode_dehuminifier);				

				break;
			case R.id.air_mode_wind_btn:
				clickNumber=3;
				ac.coolState = true;
				air_mode_auto_text.setText(R.string.air_mode_wind);				
				break;
			case R.id.air_mode_warm_btn:
				clickNumber=4;
				ac.coolState = false;
				air_mode_auto_text.setText(R.string.air_mode_warm);				
				break;
			}
			// Resets every mode label to black before the chosen one is highlighted red.
			for(int i=0;i<mode_text_group.getChildCount();i++){
				TextView textView=(TextView)mode_text_group.getChildAt(i);
				textView.setTextColor(getResources().getColor(R.color.black));
			}
			TextView textView=(TextView)mode_text_group.getChildAt(clickNumber);
			textView.setTextColor(getResources().getColor(R.color.title_red));
			// A programmatic check from setAirStatus updates the labels but stops here without
			// sending a command.
			if (isInitClick) {
				isInitClick = false;
				return;
			}
			// In learning mode the radio is unchecked again, yet the view is still passed to the
			// activity below.
			if(ac.isLearingModel()){
				buttonView.setChecked(false);
			}
			ac.irbtnClickListener(buttonView);
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch writes a command code into the view's tag and advances the label before the
		// activity reads it; if airDevice is null the tag is left as it was.
		switch (view.getId()) {
		case R.id.air_wind_speed_btn:
			if (airDevice != null) {
				int speedStatus = airDevice.getAirWindSpeed();
				// Speed 4 wraps to tag 102 with the auto label; otherwise e.g. speed 2 gives tag
				// 104 and label airWindSpeedArr[2].
				if (speedStatus == 4) {
					view.setTag(99 + 3);
					wind_speed_auto_text.setText(airWindSpeedArr[0]);
				} else {
					view.setTag(102 + speedStatus);
					wind_speed_auto_text.setText(airWindSpeedArr[speedStatus]);
				}
			}
			break;
		case R.id.air_wind_direction_btn:
			if (airDevice != null) {
				// Direction 3 wraps to tag 109 with the auto label, auto status 1 gives tag 108
				// with label index 1, and otherwise e.g. direction 1 gives tag 107 with label
				// index 2.
				if (airDevice.getAirWindDirection() == 3) {
					view.setTag(108 + 1);
					wind_direction_auto_text.setText(airWindDirectionArr[0]);

				} else if (airDevice.getAirWindDirectionAutoStatus() == 1) {
					view.setTag(108 - 0);
					wind_direction_auto_text.setText(airWindDirectionArr[1]);
				} else {
					view.setTag(108 - airDevice.getAirWindDirection());
					wind_direction_auto_text.setText(airWindDirectionArr[airDevice.getAirWindDirection()+1]);
				}
			}
			break;
		}
		ac.irbtnClickListener(view);
	}
}
