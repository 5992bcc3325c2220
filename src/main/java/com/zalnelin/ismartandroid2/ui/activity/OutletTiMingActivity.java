/*
 * Shows and edits a device's daily switch-on and switch-off times as a two-row list, then sends
 * them to the device as countdowns in seconds. onCreate reads the launch extras and loads the
 * stored times by device address. initData builds the open row and the close row, and the list
 * click opens a wheel popup that saves the chosen time. sendCMDTime turns a time into seconds from
 * now and passes both intervals and both enable flags to the device object created in
 * onServiceConnected. The shared fields isOpen, isClose, openTimeInterval and closeTimeInterval
 * carry state between these paths.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.LampHolderDevice;
import com.zalnelin.ismartandroid2.devices.OutletDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.TimerManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.TimesModel;
import com.zalnelin.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Works with only two rows: row 0 is the open time and row 1 is the close time.
 */
public class OutletTiMingActivity extends BaseControlActivity {

	private ListView listView;

	private TextView textView;

	private WheelView hours;

	private WheelView mins;

	private DeviceModel deviceModel;

	private LampHolderDevice lampHolder;

	private iSmartApplication isapp;

	private TiMingAdapter adapter;

	/**
	 * Holds the row last clicked in the list, and the popup's save button writes to that row; it
	 * stays -1 until the first click.
	 */
	private int index = -1;

	private PopupWindow window;

	/**
	 * Hold the seconds from now until the next open or close time, and both are sent together on
	 * every command.
	 */
	public int openTimeInterval;
	public int closeTimeInterval;

	/**
	 * Hold whether the open and close timers are enabled; they start from the launch extras and
	 * change when a switch is toggled or a time is saved.
	 */
	private boolean isOpen = false;
	private boolean isClose = false;

	private List<TimesModel> timeModelList;

	public boolean openSwitch;

	public boolean closeSwitch;

	private OutletDevice outlet;

	/**
	 * Filled in initData with the open row first, then the close row; the adapter shows this same
	 * list.
	 */
	private List<ItemData> listItems = new ArrayList<ItemData>();

	/**
	 * Equals 86400, the number of seconds in one day, and is added when the target time has
	 * already passed today.
	 */
	private static final int DAYOOFSECOND = 24 * 60 * 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outlet_timing_layout);
		Bundle bundle = this.getIntent().getExtras();
		// Expects the launch intent to carry extras, because bundle is used here without a null
		// check.
		this.isOpen = bundle.getBoolean("isOpen");
		this.isClose = bundle.getBoolean("isClose");
		isapp = (iSmartApplication) this.getApplication();
		deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");

		// Loads only the time records stored for this device's address; initData reads element 0
		// of this list.
		this.timeModelList = TimerManager.getInstance()
				.getTimesByDeviceMac(deviceModel.getRcdeviceaddr());

		listView = (ListView) this.findViewById(R.id.diming_list);
		textView = (TextView) this.findViewById(R.id.load);
		ImageView backBtn = (ImageView) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.initData(bundle);
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if (deviceModel.getDevicetype().equals("OUTLET")
				|| deviceModel.getDevicetype().equals("POWERCONTROL1")) {
			if(outlet == null)
				outlet = new OutletDevice(isapp, mSeqH, deviceModel);
		}
		if ((deviceModel.getDevicetype().equals("LAMPHOLDER")
				|| deviceModel.getDevicetype().equals("LIGHTCONTROL")) && lampHolder == null) {
			lampHolder = new LampHolderDevice(isapp, mSeqH, deviceModel);
		}
	}

	@SuppressLint("NewApi")
	private void initData(Bundle bundle) {
		// Stores a default record of 07:00 open and 23:00 close when this device has none, then
		// reads it back so that element 0 exists.
		if (this.timeModelList == null || this.timeModelList.size() <= 0) {
			TimesModel timeModel2 = new TimesModel();
			timeModel2.setDevMac(deviceModel.getRcdeviceaddr());
			timeModel2.setTimeOpen("07:00");
			timeModel2.setTimeClose("23:00");
			timeModel2.setOrders(0);
			TimerManager.getInstance().addTimes(timeModel2);
			this.timeModelList = TimerManager.getInstance()
					.getTimesByDeviceMac(deviceModel.getRcdeviceaddr());
		}
		
		ItemData item = new ItemData();
		item.isOpen = true;
		item.time = this.timeModelList.get(0).getTimeOpen();
		item.isSwitch = isOpen;
		if (isOpen) {
			// An enabled timer may have its time overridden by the launch extras, and the stored
			// time is used when the extra is absent.
			String openTime = bundle.getString("starttime", item.time);
			openTimeInterval = calOutletTime(openTime);
			item.time = openTime;
		}
		this.listItems.add(item);

		ItemData item2 = new ItemData();
		item2.time = this.timeModelList.get(0).getTimeClose();
		item2.isSwitch = isClose;
		if (isClose) {
			String closeTime = bundle.getString("closetime", item2.time);
			closeTimeInterval = calOutletTime(closeTime);
			item2.time = closeTime;
		}

		this.listItems.add(item2);

		this.goneProgressBarVisibleListView(this.listItems);
	}

	/**
	 * 计算开关时间 计算时间间隔
	 * 
	 * @param stimeInterval
	 *            开关时间
	 */
	private int calOutletTime(String stimeInterval) {
		// 获取当前时间
		Calendar c = Calendar.getInstance();
		// Builds today's date at the target hour and minute, then measures the gap from now.
		long currenttime = c.getTimeInMillis(); // 返回此 Calendar 的时间值,以毫秒为单位。
		int iyear = c.get(Calendar.YEAR);
		int imonth = c.get(Calendar.MONTH);
		int iday = c.get(Calendar.DATE);

		// 设置目的时间
		int shour = Integer.parseInt(stimeInterval.substring(0, 2));
		int sminute = Integer.parseInt(stimeInterval.substring(3, 5));
		// Sets only the year, month, day, hour and minute, so the seconds and milliseconds of now
		// stay the same and the difference comes out in whole minutes.
		c.set(iyear, imonth, iday, shour, sminute);
		long desttime = c.getTimeInMillis();

		int timeinval = 0;
		// If it is now 22:30, "23:00" gives 1800; "07:00" gives -55800 + 86400 = 30600. A target
		// equal to the current minute gives 0, which goes to the else branch and returns 86400.
		if ((desttime - currenttime) > 0) {
			timeinval = (int) (desttime - currenttime) / 1000;
		} else {
			timeinval = DAYOOFSECOND + (int) (desttime - currenttime) / 1000;
		}
		return timeinval;
	}

	/**
	 * Swaps the loading text for the list, then sets up the click handler that opens the time
	 * picker.
	 */
	private void goneProgressBarVisibleListView(List<ItemData> listItems) {
		this.adapter = new TiMingAdapter(getApplicationContext(),
				R.layout.timing_item_layout, listItems);
		this.textView.setVisibility(View.GONE);
		this.listView.setVisibility(View.VISIBLE);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				OutletTiMingActivity.this.index = arg2;
				ItemData item = OutletTiMingActivity.this.listItems
						.get(OutletTiMingActivity.this.index);
				// Splits the row's "HH:mm" text so the wheels open at that row's current hour and
				// minute.
				String[] ary = item.time.split(":");
				OutletTiMingActivity.this.showPopupWindow(
						Integer.parseInt(ary[0]), Integer.parseInt(ary[1]));
			}
		});
	}

	private void showPopupWindow(int h, int m) {
		// Builds the popup and its wheels on the first call only, then reuses it.
		if (window == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.popup_wheel, null);
			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// set hours
			this.hours = (WheelView) view.findViewById(R.id.hour);
			NumericWheelAdapter hAdapter = new NumericWheelAdapter(0, 23);
			this.hours.setAdapter(hAdapter);
			this.hours.setLabel(getResources().getString(R.string.hours)
					.toString()); // 单位
			// set mins
			this.mins = (WheelView) view.findViewById(R.id.mins);
			// Zero-pads the minute values and lets the minute wheel wrap from 59 back to 0.
			NumericWheelAdapter mAdapter = new NumericWheelAdapter(0, 59, "%02d");
			this.mins.setAdapter(mAdapter);
			this.mins.setLabel(getResources().getString(R.string.mins)
					.toString());
			this.mins.setCyclic(true);

			Button btn1 = (Button) view.findViewById(R.id.save_btn);
			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemData item = OutletTiMingActivity.this.listItems
							.get(OutletTiMingActivity.this.index);
					item.time = conversion(
							OutletTiMingActivity.this.hours.getCurrentItem(),
							OutletTiMingActivity.this.mins.getCurrentItem());
					ItemData item1 = OutletTiMingActivity.this.listItems.get(0);
					ItemData item2 = OutletTiMingActivity.this.listItems.get(1);

					// Rejects an open time equal to the close time with a toast and leaves the
					// popup open. The new time has already been written into the row.
					if (item1.time.equalsIgnoreCase(item2.time)) {
						Toast.makeText(OutletTiMingActivity.this,
								R.string.timming_must_not_same,
								Toast.LENGTH_SHORT).show();
					} else {
						window.dismiss();
						TimesModel timeModel;
						// Index 0 is the open row, so only the open time is set in the record sent
						// to update; any other index sets only the close time.
						if (index == 0) {
							 timeModel = new TimesModel();
							 timeModel.setTimeOpen(OutletTiMingActivity.this.listItems
										.get(OutletTiMingActivity.this.index).time);
						} else {
							timeModel = new TimesModel();
							timeModel.setTimeClose(OutletTiMingActivity.this.listItems
									.get(OutletTiMingActivity.this.index).time);

						}
						TimerManager.getInstance().updateTimesByDeviceMac(
								timeModel, deviceModel.getRcdeviceaddr());

						// Saving a time also enables that row's switch, and the refresh redraws it
						// checked.
						OutletTiMingActivity.this.listItems.get(index).isSwitch = true;
						OutletTiMingActivity.this.adapter
								.notifyDataSetChanged();

						if (OutletTiMingActivity.this.listItems
								.get(OutletTiMingActivity.this.index).isOpen) {
							isOpen = true;
							sendCMDTime(true, OutletTiMingActivity.this.listItems
									.get(OutletTiMingActivity.this.index).time);
						} else {
							isClose = true;
							sendCMDTime(false, OutletTiMingActivity.this.listItems
									.get(OutletTiMingActivity.this.index).time);
						}
					}

				}
			});
			Button btn2 = (Button) view.findViewById(R.id.cancle_btn);
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			// An empty background together with outside touch lets a tap outside the popup close
			// it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setAnimationStyle(R.style.popuStyle); // 设置动画
			window.setOutsideTouchable(true); // 触摸popupwindow外部
		}
		// Runs on every show, so the wheels match the clicked row even when the popup is reused.
		hours.setCurrentItem(h);
		mins.setCurrentItem(m);
		window.showAtLocation((View) findViewById(R.id.timing_main_layout),
				Gravity.BOTTOM, 0, 0);

	}

	// 時間轉換
	private String conversion(int hour, int min) {
		String hhmm;
		// Pads each part below 10 with a leading zero: hour 7 and minute 5 give "07:05", and 13
		// and 45 give "13:45".
		if (hour / 10 == 0) {
			if (min / 10 == 0) {
				hhmm = ('0') + Integer.toString(hour) + ':' + '0'
						+ Integer.toString(min);
			} else {
				hhmm = ('0') + Integer.toString(hour) + ':'
						+ Integer.toString(min);
			}
		} else {
			if (min / 10 == 0) {
				hhmm = Integer.toString(hour) + ':' + '0'
						+ Integer.toString(min);
			} else {
				hhmm = Integer.toString(hour) + ':' + Integer.toString(min);
			}
		}

		return hhmm;
	}

	@Override
	protected void onDestroy() {
		// Dismisses a popup that is still showing and drops the view and data references.
		super.onDestroy();
		isapp = null;
		deviceModel = null;
		listView = null;
		timeModelList = null;
		textView = null;
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		window = null;
		hours = null;
		mins = null;

	}

	/**
	 * Uses the same gap calculation as calOutletTime, stores the result in the open or close
	 * field, and sends both intervals with both flags. The timer that did not change keeps its
	 * last computed value.
	 */
	private void sendCMDTime(boolean openOrclose, String time) {
		Calendar c = Calendar.getInstance();
		long currenttime = c.getTimeInMillis(); // 返回此 Calendar 的时间值,以毫秒为单位。
		int iyear = c.get(Calendar.YEAR);
		int imonth = c.get(Calendar.MONTH);
		int iday = c.get(Calendar.DATE);
		int hour = Integer.parseInt(time.substring(0, 2));
		int min = Integer.parseInt(time.substring(3, 5));

		c.set(iyear, imonth, iday, hour, min);
		long desttime = c.getTimeInMillis();
		int timeinval = 0;
		if (desttime - currenttime > 0) {
			timeinval = (int) (desttime - currenttime) / 1000;
		} else {
			timeinval = DAYOOFSECOND + (int) (desttime - currenttime) / 1000;
		}

		if (openOrclose) {
			openTimeInterval = timeinval;
		} else {
			closeTimeInterval = timeinval;
		}

		// Sends only through the object that onServiceConnected made for this device type.
		if (deviceModel.getDevicetype().equals("OUTLET")
				|| deviceModel.getDevicetype().equals("POWERCONTROL1")) {
			outlet.setTime(openTimeInterval, closeTimeInterval, isOpen, isClose);
		}
		if (deviceModel.getDevicetype().equals("LAMPHOLDER")
				|| deviceModel.getDevicetype().equals("LIGHTCONTROL")) {
			lampHolder.setTime(openTimeInterval, closeTimeInterval, isOpen, isClose);
		}

	}

	/**
	 * Holds one row: its time as "HH:mm", whether its timer is enabled, and whether it is the open
	 * row.
	 */
	private class ItemData {
		public boolean isSwitch = false;
		public String time;
		public boolean isOpen = false;
	}

	/**
	 * 内部类 继承ArrayAdapter
	 */
	public class TiMingAdapter extends ArrayAdapter<ItemData> {
		private LayoutInflater mLayoutInflater;
		private int resource;
		private List<ItemData> items;

		public TiMingAdapter(Context context, int textViewResourceId,
				List<ItemData> items) {
			super(context, textViewResourceId, items);
			this.mLayoutInflater = LayoutInflater.from(context);
			this.resource = textViewResourceId;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Binds the text and the switch for a row and attaches a fresh listener each time, so
			// a reused view acts for its current row.
			final ItemData item = this.items.get(position);
			if (convertView == null) {
				convertView = this.mLayoutInflater
						.inflate(this.resource, null);
			}
			TextView textTime = (TextView) convertView.findViewById(R.id.time);
			TextView textContext = (TextView) convertView
					.findViewById(R.id.time_hint);
			Switch bSwitch = (Switch) convertView.findViewById(R.id.switchBtn);

			bSwitch.setChecked(item.isSwitch);
			textTime.setText(item.time);
			if (item.isOpen) {
				textContext.setText(R.string.open_outlet);
				bSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					// 事件监听
					@Override
					public void onCheckedChanged(Switch mSwitch, boolean arg1) {
						// Toggling the open switch updates the shared flag and resends both
						// timers, with this row's time as the open time.
						OutletTiMingActivity.this.isOpen = arg1;
						OutletTiMingActivity.this.sendCMDTime(true, item.time);
					}

				});
			} else {
				textContext.setText(R.string.close_outlet);
				bSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					// 事件监听
					@Override
					public void onCheckedChanged(Switch mSwitch, boolean arg1) {
						// Toggling the close switch does the same, with this row's time as the
						// close time.
						OutletTiMingActivity.this.isClose = arg1;
						OutletTiMingActivity.this.sendCMDTime(false, item.time);
					}

				});
			}
			return convertView;
		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {

	}
	@Override
	protected void callbackFail(Packet dataPacket) {

	}
}
