/*
 * Shows and edits the timer entries of a power control device. Once the service connects, a
 * PowerControlCaculatorDevice is built for the device passed in the "deviceinfo" extra and
 * queried. A reply from the matching MAC is parsed into timeArr, which MyAdapter renders. Tapping
 * a row opens the setting screen with request code 1, and its result is written back into timeArr
 * and sent; toggling a row's switch changes its repeat flag and sends the entry, while a failed
 * callback shows a notification once until a success clears the flag.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.PowerControlCaculatorDevice;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Date;

public class PowerControlCaculateTimeActivity extends BaseControlActivity {
	private MyAdapter adapter;
	private ListView listView;
	private DeviceModel deviceModel;
	private PowerControlCaculatorDevice device;
	private ImageView loadingImg;
	private LinearLayout notificationLy;
	/**
	 * Keeps callbackFail from showing the notification again on repeated failures; callbackSuccess
	 * resets it.
	 */
	private boolean isShowNotification = false;
	/**
	 * Null until the first matching reply, so the adapter reports zero rows before then.
	 */
	private PowerControlCaculatorDevice.AlertTime[] timeArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculate_time);
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable(
				"deviceinfo");

		// The loading image spins until a matching reply or a failure hides it.
		loadingImg = (ImageView) findViewById(R.id.progress_loading);
		// 加載動畫
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingImg.setAnimation(operatingAnim);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

		TextView deviceName = (TextView) findViewById(R.id.title);
		deviceName.setText(R.string.timing);
		Button addBtn = (Button) findViewById(R.id.editBtn);
		addBtn.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	 public void onServiceConnected() {
		 super.onServiceConnected();
		 // The device is built only on the first connection; later connections reuse it and just
		 // query again.
		 if(device == null){
			 device = new PowerControlCaculatorDevice(this, deviceModel);
			 device.setSeqH(mSeqH);
			 device.setDeviceType(DeviceDefines.DEVICE_POWER_CONTROL_VER2);
			 device.setDeviceVersion(Constant.getDeviceVersion(deviceModel.getDevicetype(), deviceModel.getDeviceversion()));
			 device.setDeviceMac(ConvertUtils.boxAddrStringToByteArray(deviceModel.getRcdeviceaddr()));
		 }
		 device.startQuery(1);
	 }
	
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		ConvertUtils.hideNotification(notificationLy);
		String deviceMac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac());
		// Replies from other devices are ignored; the source MAC bytes are turned into a string
		// and compared case-insensitively with the stored address.
		if (deviceMac.equalsIgnoreCase(deviceModel.getRcdeviceaddr())) {
			loadingImg.clearAnimation();
			loadingImg.setVisibility(View.GONE);
			timeArr = device.explainTimmingData(null, dataPacket
					.getData());
			adapter.notifyDataSetChanged();
			isShowNotification = false;
		}
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		if (!isShowNotification) {
			ConvertUtils.showNotification(notificationLy, -1, 0,
					true);
			isShowNotification = true;
			loadingImg.clearAnimation();
			loadingImg.setVisibility(View.GONE);

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes only from MyAdapter.onClick; defaults cover missing extras, with
		// position falling back to 1.
		if(requestCode == 1 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			byte week = bundle.getByte("weekly", (byte) -1);
			byte status = bundle.getByte("status", (byte)1);
			long time =	bundle.getLong("time", System.currentTimeMillis()/1000);
			int position = bundle.getInt("position", 1);
			// Relies on timeArr having been loaded and position being within it; the edited entry
			// is updated in place and sent whole.
			timeArr[position].setStatus = status;
			timeArr[position].UTCSec = time;
			timeArr[position].Week = week;
			sendOpenCMD(timeArr[position]);
		}
	}
	
	private void sendOpenCMD(PowerControlCaculatorDevice.AlertTime timeItem){
		if (device != null) {
			device.sendSetTimming(timeItem);
		}
	}
	
	/**
	 * Rows are the timeArr entries; the adapter also handles row taps and switch changes, finding
	 * the row through the position stored as the view's tag.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener,Switch.OnCheckedChangeListener {

		@Override
		public int getCount() {
			return timeArr != null ? timeArr.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return timeArr[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
			// gets its holder back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PowerControlCaculateTimeActivity.this)
						.inflate(R.layout.power_control_time_item, null);
				viewHolder.mainViewItem = (RelativeLayout) convertView
						.findViewById(R.id.time_one_view);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time_one);
				viewHolder.timeWeek = (TextView) convertView
						.findViewById(R.id.time_one_week);
				viewHolder.mySwitch = (Switch) convertView
						.findViewById(R.id.vibratorBtnpress_over);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.open_or_close);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(timeArr[position].setStatus == 1){
				viewHolder.status.setText(R.string.powercontrol_open_power);
			} else {
				viewHolder.status.setText(R.string.powercontrol_close_power);
			}
			// Tags and listeners are set again on every bind because a recycled view may now show
			// another position.
			viewHolder.mainViewItem.setTag(position);
			viewHolder.mainViewItem.setOnClickListener(this);
			viewHolder.mySwitch.setTag(position);
			viewHolder.mySwitch.setOnCheckedChangeListener(this);
			// UTCSec is in seconds, so it is scaled to milliseconds; hour and minute are read in
			// the phone's local time zone and zero-padded, so 7:05 shows as "07:05".
			long timeTemp = timeArr[position].UTCSec;
			Date date = new Date(timeTemp*1000);
			String hour;
			String minus;
			if(date.getHours() > 9){
				hour = date.getHours() + "";
			} else {
				hour = "0" + date.getHours();
			}
			if(date.getMinutes() > 9){
				minus = date.getMinutes() + "";
			} else {
				minus = "0" + date.getMinutes();
			}
			viewHolder.time.setText(hour + ":" + minus);
			viewHolder.timeWeek.setText(ConvertUtils
					.getWeeklyInfo(PowerControlCaculateTimeActivity.this,timeArr[position].RepeatFlag,timeArr[position].Week));
			// The switch is shown on for any nonzero RepeatFlag.
			viewHolder.mySwitch.setChecked(timeArr[position].RepeatFlag != 0 ? true : false);
			
			return convertView;
		}
		

		@Override
		public void onClick(View v) {
			// Passes the row's values and its position so onActivityResult can write the edit back
			// to the same entry.
			int position = (Integer) v.getTag();
			GLog.v("LZP", "onClick:" + position);
			Intent intent = new Intent(PowerControlCaculateTimeActivity.this, PowerControlCaculateTimeSetiingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putByte("weekly", timeArr[position].Week);
			bundle.putLong("time", timeArr[position].UTCSec);
			bundle.putByte("status", timeArr[position].setStatus);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			
		}
		
		public class ViewHolder {
			private RelativeLayout mainViewItem;
			private TextView time;
			private TextView timeWeek;
			private TextView status;
			private Switch mySwitch;
		}

		@Override
		public void onCheckedChanged(Switch buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			GLog.v("LZP", "onClick:" + position);
			// Turning on sets RepeatFlag to -1 when weekdays are set (Week > 0) and to 1
			// otherwise; turning off sets 0. The whole entry is sent each time.
			if(isChecked){
				if(timeArr[position].Week > 0){
					timeArr[position].RepeatFlag = -1;
				} else {
					timeArr[position].RepeatFlag = 1;
				}
			} else {
				timeArr[position].RepeatFlag = 0;
			}
			sendOpenCMD(timeArr[position]);
			
		}
	}
	
	

}
