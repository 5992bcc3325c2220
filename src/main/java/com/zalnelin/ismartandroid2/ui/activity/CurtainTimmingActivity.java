/*
 * Shows a device's timer table for one or two curtains as swipeable pages, each a list of rows
 * with a time, a position bar, an on/off switch and weekday text. Device replies arrive through
 * callbackSuccess, which splits each payload into a 4-byte header and 8-byte timer records and
 * stores them per curtain. The radio group, the page listener and currentPage decide which stored
 * table is bound to the visible list. Toggling a row's switch rebuilds header plus table and sends
 * it back, while tapping a row opens CurtainTimmingEditActivity with the same data.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ViewPagerAdapter;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.Date;

public class CurtainTimmingActivity extends CurtainSecondJenerationControlActivity implements android.view.View.OnClickListener  {

	/**
	 * Values returned by isCurrentDevice for the first and second curtain of addressTemp; -1 means
	 * the packet belongs to neither.
	 */
	private static final int FIRST_ELEC = 0;
	private static final int SECOND_ELEC = 1;
	private LinearLayout notificationLy;
	private TextView notification;
	private CurtainTimmingAdapter adapter;
	private CurtainTimmingAdapter adapterSha;
	/**
	 * Timer records without the 4-byte header, 8 bytes per timer; null until that curtain has
	 * answered.
	 */
	private byte[] alertTimmingcloth;
	private byte[] alertTimmingsha;
	public ImageView imgSignal;
	private RadioGroup radioGroup;
	private RadioButton radio_tv_main;
	private RadioButton radio_tv_nums;
	private ViewPager viewPager;
	private ProgressBar progressBar;
	/**
	 * The first 4 bytes of the last reply, put back in front of the records whenever a table is
	 * sent.
	 */
	private byte[] headInfoCloth;
	private byte[] headInfoSha;
	/**
	 * 0 for the first curtain, 1 for the second; it picks which table the switch and click
	 * handlers read and send.
	 */
	private int currentPage = 0;
	private boolean isConnectedCloth = false;
	private boolean isConnectedSha = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_timming);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.mainTitle);
		title.setText(R.string.timing);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		notification = (TextView) findViewById(R.id.notification);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Stays visible until a table for the shown page arrives.
		progressBar.setVisibility(View.VISIBLE);
		ListView listView1 = new ListView(this);
		ListView listView2 = new ListView(this);
		adapter = new CurtainTimmingAdapter();
		adapterSha = new CurtainTimmingAdapter();
		listView1.setAdapter(adapter);
		listView2.setAdapter(adapterSha);
		ArrayList<View> views = new ArrayList<View>();
		views.add(listView1);
		// The second page and the radio tabs appear only when addressTemp holds more than one
		// '&'-separated address, so a single curtain gets one page.
		if(addressTemp.split("&").length>1){
			radioGroup.setVisibility(View.VISIBLE);
			views.add(listView2);
		}
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

	}

	/**
	 * Binds the selected curtain's stored table to its list and shows the spinner if that table
	 * has not arrived yet; it also runs when a page swipe clicks the radio button.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_tv_main:
				currentPage = 0;
				viewPager.setCurrentItem(0);
				adapter.setAlertTimming(alertTimmingcloth);
				adapter.notifyDataSetChanged();
				if(alertTimmingcloth==null)
					progressBar.setVisibility(View.VISIBLE);
				else
					progressBar.setVisibility(View.GONE);
				break;
			case R.id.radio_tv_nums:
				currentPage = 1;
				viewPager.setCurrentItem(1);
				adapterSha.setAlertTimming(alertTimmingsha);
				adapterSha.notifyDataSetChanged();
				if(alertTimmingsha==null)
					progressBar.setVisibility(View.VISIBLE);
				else
					progressBar.setVisibility(View.GONE);
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter over one curtain's raw record bytes, one row per 8-byte record.
	 */
	private class CurtainTimmingAdapter extends BaseAdapter {
		private byte[] alertTimming;

		public void setAlertTimming(byte[] alertTimming) {
			this.alertTimming = alertTimming;
		}

		@Override
		public int getCount() {
			// Whole records only: a 20-byte table gives 20 / 8 = 2 rows and the last 4 bytes are
			// ignored.
			return alertTimming != null ? alertTimming.length / 8 : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			LinearLayout item;
			TextView time;
			TextView weekly;
			ProgressBar progressBar;
			Switch mySwitch;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CurtainTimmingActivity.this).inflate(R.layout.curtain_timming_item,
						null);
				holder.item = (LinearLayout) convertView.findViewById(R.id.layout_curtain_item);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.weekly = (TextView) convertView.findViewById(R.id.weekly);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_cloth);
				holder.mySwitch = (Switch) convertView.findViewById(R.id.vibratorBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Record layout as read here: byte 1 position, byte 2 repeat flag, byte 3 weekdays,
			// bytes 4 to 7 the UTC time in seconds. For position 2 the record starts at 16, so the
			// time is read from bytes 20 to 23.
			byte[] bs = new byte[4];
			System.arraycopy(alertTimming, position * 8 + 4, bs, 0, 4);
			long time = ConvertUtils.byteToTimeUTC(bs);
			GLog.v("LZP", "time:" + time);
			// Date reads hours and minutes in the phone's time zone, so the row shows local time;
			// values below 10 get a leading zero, e.g. 7 becomes "07".
			Date mydate = new Date(time * 1000);
			String hours = mydate.getHours()>9?mydate.getHours()+"":"0"+mydate.getHours();
			String mins = mydate.getMinutes()>9?mydate.getMinutes()+"":"0"+mydate.getMinutes();
			holder.time.setText(hours + ":" + mins);// 时间

			Typeface face = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
			holder.time.setTypeface(face);
			byte location = alertTimming[position * 8 + 1];// 位置
			holder.progressBar.setProgress(location);
			byte repeat = alertTimming[position * 8 + 2];// 重复
			
			// A repeat byte of 0 means the timer is off; any other value shows it as on.
			if (repeat == 0) {
				holder.mySwitch.setChecked(false);
			} else {
				holder.mySwitch.setChecked(true);
			}
			GLog.v("LZP",alertTimming[position * 8] + " " + alertTimming[position * 8 + 2] + alertTimming[position * 8 + 3]
					+ alertTimming[position * 8 + 4]);
			byte weekly = alertTimming[position * 8 + 3];
			holder.weekly.setText(getWeeklyInfo(repeat, weekly));

			// The position is kept on the switch because recycled rows reuse the holder and its
			// switch for a different row.
			holder.mySwitch.setTag(position);
			holder.mySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(Switch myswitch, boolean isChecked) {
					int position = Integer.valueOf(myswitch.getTag().toString());
					GLog.v("LZP", "switchView:" + myswitch.getTag() + " isChecked:" + isChecked);
					byte[] sendTimming;
					// The whole table of the current curtain is rebuilt, with the header at bytes
					// 0 to 3 and the records shifted by 4, so each record index gains 4 in
					// sendTimming.
					if (currentPage == 0) {
						sendTimming = new byte[headInfoCloth.length + alertTimmingcloth.length];
						System.arraycopy(headInfoCloth, 0, sendTimming, 0, headInfoCloth.length);
						System.arraycopy(alertTimmingcloth, 0, sendTimming, 4, alertTimmingcloth.length);
					} else {
						sendTimming = new byte[headInfoSha.length + alertTimmingsha.length];
						System.arraycopy(headInfoSha, 0, sendTimming, 0, headInfoSha.length);
						System.arraycopy(alertTimmingsha, 0, sendTimming, 4, alertTimmingsha.length);
					}
					// When switched on, the repeat byte becomes 1 if the weekday byte is 0 or 1
					// and -1 (0xFF) otherwise; switching off writes 0. For position 1 the byte
					// written is 1 * 8 + 4 + 2 = 14.
					if (alertTimming[position * 8 + 3] == 0 || alertTimming[position * 8 + 3] == 1) {
						sendTimming[position * 8 + 4 + 2] = 1;
					} else {
						sendTimming[position * 8 + 4 + 2] = -1;
					}
					if (isChecked == false)
						sendTimming[position * 8 + 4 + 2] = 0;
					sendCurtainTimmingCMD(currentPage, sendTimming);
				}
			});

			holder.item.setTag(position);
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The edit screen takes a 1-based timer number, so row 0 is passed as alert 1.
					int position = Integer.valueOf(v.getTag().toString()) + 1;
					GLog.v("LZP", "onClick:" + position);
					if (currentPage == 0) {
						Intent curtainTitmmingEditIntent = new Intent(CurtainTimmingActivity.this,
								CurtainTimmingEditActivity.class);
						// The extras of this activity's own intent are reused, so the edit screen
						// gets them along with the curtain, timer number, table and header.
						Bundle bundle = getIntent().getExtras();
						bundle.putInt("curtain", currentPage);
						bundle.putInt("alert", position);
						bundle.putByteArray("alertTimming", alertTimmingcloth);
						bundle.putByteArray("headInfo", headInfoCloth);
						curtainTitmmingEditIntent.putExtras(bundle);
						startActivity(curtainTitmmingEditIntent);
					} else {
						Intent curtainTitmmingEditIntent = new Intent(CurtainTimmingActivity.this,
								CurtainTimmingEditActivity.class);
						Bundle bundle = getIntent().getExtras();
						bundle.putInt("curtain", currentPage);
						bundle.putInt("alert", position);
						bundle.putByteArray("alertTimming", alertTimmingsha);
						bundle.putByteArray("headInfo", headInfoSha);
						curtainTitmmingEditIntent.putExtras(bundle);
						startActivity(curtainTitmmingEditIntent);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Marks the curtain as unreachable and, if either curtain is down, shows the warning. The text
	 * names the cloth curtain when only it failed and the sha curtain when only it failed; when
	 * both are down the prefix is empty.
	 */
	@Override
	protected void callbackFail(Packet dataPacket) {
		super.callbackFail(dataPacket);
		int number = isCurrentDevice(dataPacket);
		if (number == FIRST_ELEC) {
			isConnectedCloth = false;

		} else if (number == SECOND_ELEC) {
			isConnectedSha = false;
		}
		if (number != -1) {
			if (!isConnectedCloth || !isConnectedSha) {
				callbackSet(false, dataPacket);
				String curtainApp = "";
				if (!isConnectedCloth && isConnectedSha) 
					curtainApp = getResources().getString(R.string.curtain_cloth_string).replace(" ", "");
				else if (!isConnectedSha &&  isConnectedCloth) 
					curtainApp = getResources().getString(R.string.curtain_sha_string).replace(" ", "");
				notification.setText(curtainApp + getResources().getString(R.string.notification_tip));
			}
		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		super.callbackSuccess(dataPacket);
		int number = isCurrentDevice(dataPacket);
		if (number != -1) {
			byte[] data = dataPacket.getData();
			if (number == FIRST_ELEC) {
				GLog.v("LZP", "FIRST_ELEC");
				isConnectedCloth = true;
				headInfoCloth = new byte[4];
				System.arraycopy(data, 0, headInfoCloth, 0, 4);
				// A reply shorter than 4 bytes would give a negative array size here, so replies
				// are assumed to carry at least the header.
				alertTimmingcloth = new byte[data.length - 4];
				System.arraycopy(data, 4, alertTimmingcloth, 0, data.length - 4);
				if (currentPage == 0) {
					adapter.setAlertTimming(alertTimmingcloth);
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			} else if (number == SECOND_ELEC) {
				GLog.v("LZP", "SECOND_ELEC");
				isConnectedSha = true;
				headInfoSha = new byte[4];
				System.arraycopy(data, 0, headInfoSha, 0, 4);
				alertTimmingsha = new byte[data.length - 4];
				System.arraycopy(data, 4, alertTimmingsha, 0, data.length - 4);
				if (currentPage == 1) {
					adapterSha.setAlertTimming(alertTimmingsha);
					adapterSha.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
			// The warning is cleared only once every configured curtain has answered.
			if (isConnectedCloth && (isConnectedSha || addressTemp.split("&").length <= 1)) 
				callbackSet(true, dataPacket);

		}
	}

	/**
	 * Hides the warning bar on true and shows it on false; the packet is not read.
	 */
	private void callbackSet(boolean connecteds, Packet dataPacket) {

		if (connecteds) {
			ConvertUtils.hideNotification(notificationLy);
		} else {
			ConvertUtils.showNotification(notificationLy, -1, 0, true);
		}
	}

	/**
	 * Keeps the radio tabs in step with swipes: clicking the matching radio button runs
	 * checkedChangeListener, which rebinds the list and the spinner.
	 */
	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case 0:
				currentPage = 0;
				radio_tv_main.performClick();
				break;
			case 1:
				currentPage = 1;
				radio_tv_nums.performClick();
				break;
			}

		}
	}
}
