/*
 * Shows five protection settings of a power control device (over voltage, under voltage, over
 * load, under load and load lost), each as a threshold and an on/off switch. Once the service
 * connects, a device object starts querying the hardware. Each reply from the matching address is
 * decoded into one shared OverLoadData record, which reloadData draws on screen. Tapping a row
 * opens PowerControlParamsSetingActivity with that record and a type code from 1 to 5, and the
 * entered value comes back through onActivityResult; flipping a switch uses the same type codes.
 * Both paths end in sendValue, which edits the shared record and sends it whole, so nothing can be
 * sent before the first reply has filled that record.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.PowerControlCaculatorDevice;
import com.zalnelin.ismartandroid2.devices.PowerControlCaculatorDevice.OverLoadData;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.Switch.OnCheckedChangeListener;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

public class PowerControlElecSupeviseActivity extends BaseControlActivity implements
		OnClickListener, OnCheckedChangeListener {

	/**
	 * Read from the launching intent; its remote address is matched against the source of each
	 * reply and is also used to build the device.
	 */
	private DeviceModel deviceModel;
	private Switch overloadLessSwitch;
	private RelativeLayout overloadOver;
	private Switch overloadOverSwitch;
	private Switch pressLessSwitch;
	private RelativeLayout pressOver;
	private Switch pressOverSwitch;
	private TextView pressLessText;
	private TextView pressOverText;
	private TextView overloadOverText;
	private TextView overloadLessText;
	private TextView uselessText;
	private Switch uselessSwitch;
	private RelativeLayout useless;
	private RelativeLayout overloadLess;
	private RelativeLayout pressLess;
	/**
	 * Stays null until the service first connects; after that it is created once and reused on
	 * later reconnects.
	 */
	private PowerControlCaculatorDevice device;
	/**
	 * Null until the first matching reply arrives; after that the same object is decoded into,
	 * shown, handed to the edit screen and sent back by sendValue.
	 */
	private OverLoadData overloadData;
	private LinearLayout notificationLy;
	/**
	 * Keeps callbackFail from showing the notification again on every failure; a matching reply
	 * clears it.
	 */
	private boolean isShowNotification = false;
	private ImageView loadingImg;//loading图标
	private LinearLayout mainContent;//内容布局
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_elec_supevise);
		// The launching intent has to carry the device model under deviceinfo, since getExtras()
		// is dereferenced directly.
		deviceModel=(DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		loadingImg=(ImageView)findViewById(R.id.progress_loading);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
	    LinearInterpolator lin = new LinearInterpolator();
	    operatingAnim.setInterpolator(lin);
	    loadingImg.setAnimation(operatingAnim);
	    
		mainContent=(LinearLayout) findViewById(R.id.mainContent);
		// Content stays hidden behind the spinning loading image until callbackSuccess accepts a
		// reply.
		mainContent.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting_supervise);
		
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		Button editBtn = (Button)findViewById(R.id.editBtn);
		// This screen has no edit action, so the title bar's button is hidden.
		editBtn.setVisibility(View.INVISIBLE);
		
		pressOver = (RelativeLayout)findViewById(R.id.press_over);
		pressOver.setOnClickListener(this);
		pressLess = (RelativeLayout)findViewById(R.id.press_less);
		pressLess.setOnClickListener(this);
		overloadOver = (RelativeLayout)findViewById(R.id.overload_more);
		overloadOver.setOnClickListener(this);
		overloadLess = (RelativeLayout)findViewById(R.id.overload_less);
		overloadLess.setOnClickListener(this);
		useless = (RelativeLayout)findViewById(R.id.useless);
		useless.setOnClickListener(this);
		
		pressOverSwitch = (Switch)findViewById(R.id.vibratorBtnpress_over);
		pressOverSwitch.setOnCheckedChangeListener(this);
		pressLessSwitch = (Switch)findViewById(R.id.vibratorBtnpress_less);
		pressLessSwitch.setOnCheckedChangeListener(this);
		overloadOverSwitch = (Switch)findViewById(R.id.vibratorBtnoverload_more);
		overloadOverSwitch.setOnCheckedChangeListener(this);
		overloadLessSwitch = (Switch)findViewById(R.id.vibratorBtnoverload_less);
		overloadLessSwitch.setOnCheckedChangeListener(this);
		uselessSwitch = (Switch)findViewById(R.id.vibratorBtnuseless);
		uselessSwitch.setOnCheckedChangeListener(this);
		
		pressOverText = (TextView)findViewById(R.id.text_number_press_over);
		pressLessText = (TextView)findViewById(R.id.text_number_one_press_less);
		overloadOverText = (TextView)findViewById(R.id.text_number_two_overload_more);
		overloadLessText =  (TextView)findViewById(R.id.text_number_three_overload_less);
		uselessText = (TextView)findViewById(R.id.text_number_four_useless);
	}
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Building the device only once keeps its setup from repeating when the service
		// reconnects, while querying restarts every time because onPause stops it.
		if(device==null){
			device = new PowerControlCaculatorDevice(this, deviceModel);
			device.setSeqH(mSeqH);
			device.setDeviceType(DeviceDefines.DEVICE_POWER_CONTROL_VER2);
			device.setDeviceVersion(Constant.getDeviceVersion(deviceModel.getDevicetype(), deviceModel.getDeviceversion()));
			device.setDeviceMac(ConvertUtils.boxAddrStringToByteArray(deviceModel.getRcdeviceaddr()));
		}
		device.startQuery(2);
	}
	@Override
	public void onPause() {
		super.onPause();
		if (device != null) {
			device.stopQuery();
		}
	}
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		// Any reply, even one from another device, clears the error notification; only a reply
		// whose source matches this device's address updates the screen.
		ConvertUtils.hideNotification(notificationLy);
		String deviceMac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac());
		if (deviceMac.equalsIgnoreCase(deviceModel.getRcdeviceaddr()))
		{
			mainContent.setVisibility(View.VISIBLE);
			loadingImg.clearAnimation();
			loadingImg.setVisibility(View.GONE);
			isShowNotification=false;
			// The record comes from the device once and is then filled in place by
			// explainOverLoadData on each reply.
			if (overloadData == null) {
				overloadData = device.getOverLoadData();
			}
			OverLoadData overloadDataTemp = device.explainOverLoadData(overloadData, dataPacket.getData());
			// A null result leaves the screen as it was; otherwise the shared record, not the
			// returned one, is redrawn.
			if (overloadDataTemp != null) {
				reloadData(overloadData);
			} 
		}
	}
	@Override
	protected void callbackFail(Packet dataPacket) {
		// Shows the notification and stops the spinner only on the first failure since the last
		// matching reply.
		if (!isShowNotification) {
			ConvertUtils.showNotification(notificationLy, -1, 0, true);
			isShowNotification = true;
			loadingImg.clearAnimation();
			loadingImg.setVisibility(View.GONE);
		}
	}
	/**
	 * Stored values are thousandths of the shown unit, so a stored 230000 appears as 230 volts.
	 */
	private void reloadData(OverLoadData overloadData) {
		pressOverText.setText(overloadData.OverVolVal/1000+"V");
		pressLessText.setText(overloadData.UnderVolVal/1000+"V");
		overloadOverText.setText(overloadData.OverLoadVal/1000+"W");
		overloadLessText.setText(overloadData.UnderLoadVal/1000+"W");
		uselessText.setText(overloadData.LoadLoseVal/1000+"W");
		// A switch is on only when both low bits of its Set byte are set: 0x03 turns it on, while
		// 0x01 or 0x02 leave it off.
		if ((overloadData.OverVolSet & 0x03) == 0x03) {
			pressOverSwitch.setChecked(true);
		}else{
			pressOverSwitch.setChecked(false);
		}
		if ((overloadData.UnderVolSet & 0x03) == 0x03) {
			pressLessSwitch.setChecked(true);
		}else{
			pressLessSwitch.setChecked(false);
		}
		if ((overloadData.OverLoadSet & 0x03) == 0x03) {
			overloadOverSwitch.setChecked(true);
		}else{
			overloadOverSwitch.setChecked(false);
		}
		if ((overloadData.UnderLoadSet & 0x03) == 0x03) {
			overloadLessSwitch.setChecked(true);
		}else{
			overloadLessSwitch.setChecked(false);
		}
		if ((overloadData.LoadLoseSet & 0x03) == 0x03) {
			uselessSwitch.setChecked(true);
		}else{
			uselessSwitch.setChecked(false);
		}
	}
	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so even the back button builds one that goes
		// unused. Each row puts its type code in both the type extra and the request code, which
		// onActivityResult later passes to sendValue as the type. temp is "max" for the two over
		// rows and "min" for the others.
		Intent inten = new Intent(this, PowerControlParamsSetingActivity.class);
		inten.putExtra("value", overloadData);
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.press_over:
				inten.putExtra("temp","max");
				inten.putExtra("type", 1);
				startActivityForResult(inten, 1);
				break;
			case R.id.press_less:
				inten.putExtra("temp","min");
				inten.putExtra("type", 2);
				startActivityForResult(inten, 2);
				break;
			case R.id.overload_more:
				inten.putExtra("temp","max");
				inten.putExtra("type", 3);
				startActivityForResult(inten, 3);
				break;
			case R.id.overload_less:
				inten.putExtra("temp","min");
				inten.putExtra("type", 4);
				startActivityForResult(inten, 4);
				break;
			case R.id.useless:
				inten.putExtra("temp","min");
				inten.putExtra("type", 5);
				startActivityForResult(inten, 5);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resuletCode, Intent intent) {
		super.onActivityResult(requestCode, resuletCode, intent);
		// A confirmed value also turns that protection on, since isChecked is passed as true; a
		// cancelled edit sends nothing. The value arrives already multiplied by 1000.
		if (resuletCode == RESULT_OK) {
			long value=intent.getLongExtra("value", 0);
			sendValue(requestCode,value,true);
		}
	}

	/**
	 * Does nothing until both the record and the device exist, so edits made before the first
	 * reply are dropped.
	 */
	private void sendValue(int type,long value,boolean isChecked){
		if (overloadData != null && device != null) {
			// Clearing bit 1 of every Set byte while keeping bit 0 means only the item named by
			// type goes out with bit 1 set; for example, an untouched item at 0x03 becomes 0x01.
			// An unknown type, such as 0 from an unmatched switch, still masks all five bytes and
			// sends the record.
			overloadData.OverVolSet = (byte) (overloadData.OverVolSet & 0x01);
			overloadData.UnderVolSet = (byte) (overloadData.UnderVolSet & 0x01);
			overloadData.OverLoadSet = (byte) (overloadData.OverLoadSet & 0x01);
			overloadData.UnderLoadSet = (byte) (overloadData.UnderLoadSet & 0x01);
			overloadData.LoadLoseSet = (byte) (overloadData.LoadLoseSet & 0x01);
			// The targeted item becomes 3 when switched on and 2 when switched off, matching the
			// 0x03 test in reloadData.
			int temp=2;
			if (isChecked) {
				temp=3;
			}
			switch (type) {
				case 1:
					overloadData.OverVolSet = (byte)temp;
					// A value of 0 comes from a switch toggle and keeps the stored threshold.
					if (value != 0) {
						overloadData.OverVolVal=value;
					}
					break;
				case 2:
					overloadData.UnderVolSet = (byte)temp;
					if (value != 0) {
						overloadData.UnderVolVal=value;
					}
					break;
				case 3:
					overloadData.OverLoadSet = (byte)temp;
					if (value != 0) {
						overloadData.OverLoadVal=value;
					}
					break;
				case 4:
					overloadData.UnderLoadSet = (byte)temp;
					if (value != 0) {
						overloadData.UnderLoadVal=value;
					}
					break;
				case 5:
					overloadData.LoadLoseSet = (byte)temp;
					if (value != 0) {
						overloadData.LoadLoseVal=value;
					}
					break;

			}
			// The whole record goes out in one command, carrying all five thresholds and Set
			// bytes.
			device.sendSetOverload(overloadData);
		}
	}
	@Override
	public void onCheckedChanged(Switch switchView, boolean isChecked) {
		// type stays 0 for any switch not listed, and sendValue then changes no single item.
		int type=0;
		switch (switchView.getId()) {
			case R.id.vibratorBtnpress_over:
				type=1;
				break;
			case R.id.vibratorBtnpress_less:
				type=2;
				break;
			case R.id.vibratorBtnoverload_more:
				type=3;
				break;
			case R.id.vibratorBtnoverload_less:
				type=4;
				break;
			case R.id.vibratorBtnuseless:
				type=5;
				break;
		}
		// Passing 0 as the value changes only the on/off state, never the threshold.
		sendValue(type,0,isChecked);
	}

}
