/*
 * Edits one timer record of one curtain, handed over by CurtainTimmingActivity as curtain index,
 * 1-based timer number, record table and 4-byte header. The hour and minute wheels, the position
 * seek bar and the weekday picker each update a field. The save button writes those fields into a
 * full header-plus-table copy and sends it. A progress dialog then waits for the device callback,
 * which either closes the screen or reports failure.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.zalnelin.ismartandroid2.ui.widge.OnWheelChangedListener;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Date;

public class CurtainTimmingEditActivity extends CurtainSecondJenerationControlActivity
		implements View.OnClickListener, OnWheelChangedListener, SeekBar.OnSeekBarChangeListener {

	private LinearLayout notificationLy;
	private int hour;
	private int minus;
	private TextView weekChoose;
	private int curtain;
	private int alert;
	/**
	 * Replaced whole by callbackSuccess when the edited curtain answers.
	 */
	private volatile byte[] alertTimming;
	private volatile byte[] headInfo;
	private ProgressDialog progressDialog; // 配置中
	/**
	 * Weekday byte of the timer; only its low 7 bits are sent.
	 */
	private byte weekly;
	private byte location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_timming_edit);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.curtain_data_choose);
		relative.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.timming_edit);
		Button finishBtn = (Button) findViewById(R.id.editBtn);
		finishBtn.setOnClickListener(this);

		WheelView hours = (WheelView) findViewById(R.id.hour);
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getResources().getString(R.string.hours).toString());
		hours.addChangingListener(this);

		WheelView mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getResources().getString(R.string.mins).toString());
		mins.setCyclic(true);
		mins.addChangingListener(this);
		weekChoose = (TextView) findViewById(R.id.data_standard);
		SeekBar seekbar = (SeekBar) findViewById(R.id.seekClothBar);
		seekbar.setOnSeekBarChangeListener(this);

		Bundle bundle = getIntent().getExtras();
		curtain = bundle.getInt("curtain");
		alert = bundle.getInt("alert");
		alertTimming = bundle.getByteArray("alertTimming");
		headInfo = bundle.getByteArray("headInfo");
		// Timer number alert maps to record alert - 1, so alert 2 reads its weekday from byte 8 +
		// 3 = 11.
		weekly = alertTimming[(alert - 1) * 8 + 3];
		weekChoose.setText(getWeeklyInfo((byte) -1, weekly));
		location = alertTimming[(alert - 1) * 8 + 1];
		seekbar.setProgress(location);

		byte[] tBytes = new byte[4];
		System.arraycopy(alertTimming, (alert - 1) * 8 + 4, tBytes, 0, 4);
		long timeLong = ConvertUtils.byteToTimeUTC(tBytes);
		// The stored UTC seconds are shown as local hours and minutes, matching the list screen.
		Date mydate = new Date(timeLong * 1000);
		// 获取时
		hour = mydate.getHours();
		hours.setCurrentItem(hour);

		// 获取分
		minus = mydate.getMinutes();
		mins.setCurrentItem(minus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// Header and table go into one array, so every record offset gains 4. For alert 2 the
			// record sits at 12: position at 13, repeat at 14, weekdays at 15, time at 16 to 19.
			byte[] sendTimming = new byte[headInfo.length + alertTimming.length];
			System.arraycopy(headInfo, 0, sendTimming, 0, headInfo.length);
			System.arraycopy(alertTimming, 0, sendTimming, 4, alertTimming.length);
			sendTimming[(alert - 1) * 8 + 1 + 4] = location;
			// No weekday chosen gives a repeat byte of 1, any chosen weekday gives -1 (0xFF).
			if (((weekly) & (0x7f)) == 0) {
				sendTimming[(alert - 1) * 8 + 2 + 4] = 1;
			} else {
				sendTimming[(alert - 1) * 8 + 2 + 4] = -1;
			}
			sendTimming[(alert - 1) * 8 + 3 + 4] = (byte) ((weekly) & (0x7f));
			// The wheel values are turned into a time by getZeroZoneTime and written as 4 bytes
			// over the record's time field.
			byte[] tempByte = ConvertUtils.UTCTimeToByteArr(getZeroZoneTime(hour, minus));
			System.arraycopy(tempByte, 0, sendTimming, (alert - 1) * 8 + 4 + 4, 4);
			sendCurtainTimmingCMD(curtain, sendTimming);
			// The dialog cannot be dismissed by the user; only a callback for this device closes
			// it.
			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.setting_curtain_alert),
					getResources().getString(R.string.please_wait), true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			break;
		case R.id.curtain_data_choose:
			Intent chooseIntent = new Intent(this, CurtainAlertWeekChooseActivity.class);
			chooseIntent.putExtra("weekly", weekly);
			// Request code 1 marks the weekday picker; onActivityResult reads the new weekday byte
			// for it.
			startActivityForResult(chooseIntent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				weekly = data.getByteExtra("weekly", (byte) 0);
				weekChoose.setText(getWeeklyInfo((byte) -1, weekly));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the hour and minute wheels are handled; both just store their new index as the value.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.hour:
			hour = newValue;
			GLog.v("LZP", "hour:" + hour);
			break;
		case R.id.mins:
			minus = newValue;
			GLog.v("LZP", "minus:" + minus);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The seek bar progress is kept as the position byte and written on save.
		location = (byte) progress;
		GLog.v("LZP", "onProgressChanged:" + location);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		super.callbackSuccess(dataPacket);
		int number = isCurrentDevice(dataPacket);
		if (number != -1) {
			// If a save is pending, any success for this device closes the dialog and the screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				finish();
			}
			callbackSet(true, dataPacket);
			byte[] data = dataPacket.getData();
			// The stored table is refreshed only when the reply comes from the curtain being
			// edited.
			if (number == curtain) {
				GLog.v("LZP", "指定的窗帘");
				headInfo = new byte[4];
				System.arraycopy(data, 0, headInfo, 0, 4);
				alertTimming = new byte[data.length - 4];
				System.arraycopy(data, 4, alertTimming, 0, data.length - 4);
			}
		}

	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		super.callbackFail(dataPacket);

		int number = isCurrentDevice(dataPacket);
		if (number != -1) {
			// A failure during a pending save closes the dialog and opens CustomDialog with the
			// failure text under request code 2.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				irdev.startStatus();
				Bundle bundle_tip = new Bundle();
				bundle_tip.putString("replaceTip", getResources().getString(R.string.setting_curtain_alert_failed));
				bundle_tip.putString("cancleText", getResources().getString(R.string.ok));
				Intent failIntent = new Intent(getApplicationContext(), CustomDialog.class);
				failIntent.putExtras(bundle_tip);
				startActivityForResult(failIntent, 2);
			}
			callbackSet(false, dataPacket);
		}
	}

	private void callbackSet(boolean connecteds, Packet dataPacket) {
		if (connecteds)
			ConvertUtils.hideNotification(notificationLy);
		else
			ConvertUtils.showNotification(notificationLy, -1, 0, true);
	}
}
