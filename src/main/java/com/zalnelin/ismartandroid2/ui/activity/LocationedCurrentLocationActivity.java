/*
 * Lets the user take a fix of the phone's current position and manage the gateways that already
 * have a stored location. Tapping the location row acquires a partial wake lock, posts a
 * five-minute timeout and registers a listener with the best enabled provider. The first fix stops
 * updates and starts two address lookups, one Chinese and one English. When both have answered,
 * the handler opens the bind screen with the coordinates and names. The chosen gateway comes back
 * from that screen or from a row tap, while a row's delete button removes it, and both paths
 * restart the scene service with a reload request.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.CustomerDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the click listener for the back button, the locate row and every row's content and
 * delete views, and onClick tells them apart by view id.
 */
public class LocationedCurrentLocationActivity extends Activity implements
		View.OnClickListener {

	private LocationManager mLocationManager;

	private RelativeLayout locationed;

	/**
	 * Held from the locate tap until the first fix, the timeout or onPause. Every release is
	 * guarded by isHeld because more than one of those paths can run for the same attempt.
	 */
	private PowerManager.WakeLock mWakeLock;

	private MyAdapter adapter;

	private ListView listView;

	/**
	 * Reloaded on each onResume. isChoosed runs parallel to it index for index, so any removal
	 * must be made in both lists at the same position.
	 */
	private List<BoxModel> listBoxes;

	/**
	 * MAC of the gateway shown as chosen. It starts from the launching intent's extra and may be
	 * null, in which case no row shows the flag.
	 */
	private String gMac;

	private List<Boolean> isChoosed;

	/**
	 * Used to make each row's content exactly one screen wide, so the action part starts just past
	 * the right edge until the row is swiped.
	 */
	private int screenWidth;

	/**
	 * Set by the listener as decimal strings and by the address callbacks, then copied into the
	 * bundle that sendLocationSuccess sends.
	 */
	private String longitude, latitude, altitude, nameCN, nameEN;

	// Number of address replies (CN and EN) received for the current fix
	private int addressReplies;

	// 在规定时间内定位成功
	private static final int LOCATION_SUCCESS = 0x2;

	// 在规定时间内定位失败
	private static final int LOCATION_FAILED = 0x1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lock is only created here; onClick acquires it when a fix is requested.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 创建
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				LocationedCurrentLocationActivity.class.getName());
		setContentView(R.layout.activity_locationed_current_location);

		mLocationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));

		gMac = getIntent().getStringExtra("gMac");
		GLog.v("LZP", "gMac:" + gMac);
		((TextView) findViewById(R.id.title))
				.setText(R.string.choose_location);
		locationed = (RelativeLayout) findViewById(R.id.home_location_choose);
		locationed.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding both lists on every resume means deletions or new locations made elsewhere
		// appear on return. For example, gMac "A" with boxes [A, B] gives isChoosed [true, false].
		listBoxes = GatewayManager.getInstance().getLocatedGateway();

		isChoosed = new ArrayList<Boolean>();
		for (int i = 0; i < listBoxes.size(); i++) {
			if (gMac != null && gMac.equals(listBoxes.get(i).getBoxId()))
				isChoosed.add(true);
			else
				isChoosed.add(false);
		}
		listView.setAdapter(adapter);
		ConvertUtils.setListViewHeight(listView);
	}

	// 监听自动化定位硬件状状态
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		// Only the first fix of an attempt is handled, because updates are removed at the end of
		// this method and later fixes arrive only after another tap.
		@Override
		public void onLocationChanged(Location location) {
			// 获取经度，纬度，高度
			longitude = "" + location.getLongitude();
			latitude = "" + location.getLatitude();
			altitude = "" + location.getAltitude();
			addressReplies = 0;
			// 获得中文地址
			RemoteUserService.requestLocationFromGoogle(longitude, latitude,
					"CN", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								// If the reply can't be parsed, the name falls back to the
								// unknown-location string, so the bind screen always receives a
								// name.
								nameCN = ConvertUtils.explainLocation(content,
										"CN");
							} catch (JSONException e) {
								e.printStackTrace();
								nameCN = getResources().getString(
										R.string.unknow_location);
							}
							// The first reply raises the counter to 1 and does nothing more; the
							// second reaches 2 and sends the success message. For example, CN
							// fails (1) and then EN succeeds (2), which gives success with nameCN
							// set to the unknown string.
							if (++addressReplies == 2)
								sendLocationSuccess();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							nameCN = getResources().getString(
									R.string.unknow_location);
							if (++addressReplies == 2)
								sendLocationSuccess();
						}
					});
			// 获得英文地址
			RemoteUserService.requestLocationFromGoogle(longitude, latitude,
					"EN", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								nameEN = ConvertUtils.explainLocation(content,
										"EN");
							} catch (JSONException e) {
								e.printStackTrace();
								nameEN = getResources().getString(
										R.string.unknow_location);
							}
							GLog.v("LZP", "latitude:" + latitude + " altitude:"
									+ altitude + " longitude:" + longitude
									+ " nameCN:" + nameCN + " nameEN:" + nameEN);
							// The message is sent by whichever address reply arrives second, on
							// success and on failure alike, so the bind screen opens once per fix
							// whatever the lookups return.
							if (++addressReplies == 2)
								sendLocationSuccess();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							GLog.v("LZP", "latitude:" + latitude + " altitude:"
									+ altitude + " longitude:" + longitude
									+ " nameCN:" + nameCN + " nameEN:" + nameEN);
							nameEN = getResources().getString(
									R.string.unknow_location);
							if (++addressReplies == 2)
								sendLocationSuccess();
						}
					});
			// The lookups answer asynchronously, so this cleanup runs before their replies arrive.
			// The timeout stays posted until the success message cancels it.
			mLocationManager.removeUpdates(locationListener);
			if (mWakeLock.isHeld())
				mWakeLock.release();
		}
	};

	/**
	 * Runs on the main thread and makes every view change for an attempt. Both outcomes re-enable
	 * the locate row, hide the spinner and show the flag icon again.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 找到状态转换的视图
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			ImageView imageFlag = (ImageView) findViewById(R.id.home_location_flag);
			TextView textView = (TextView) findViewById(R.id.locate_failed);
			switch (msg.what) {
			// Sent only by delayRun when no success has come within 300000 ms. Because no fix
			// arrived to do it, this case also stops updates and releases the lock itself.
			case LOCATION_FAILED:
				locationed.setEnabled(true);
				if (mWakeLock.isHeld())
					mWakeLock.release();
				mLocationManager.removeUpdates(locationListener);
				progressBar.setVisibility(View.INVISIBLE);
				imageFlag.setVisibility(View.VISIBLE);
				textView.setVisibility(View.INVISIBLE);
				Toast.makeText(LocationedCurrentLocationActivity.this,
						R.string.located_failed, Toast.LENGTH_LONG).show();
				GLog.v("LZP", "LOCATION_FAILED");
				break;

			case LOCATION_SUCCESS:
				locationed.setEnabled(true);
				GLog.v("LZP", "LOCATION_SUCCESS");
				progressBar.setVisibility(View.INVISIBLE);
				imageFlag.setVisibility(View.VISIBLE);
				textView.setVisibility(View.INVISIBLE);
				// Cancels the pending timeout, so no failure toast follows a successful fix.
				mHandler.removeCallbacks(delayRun);
				Intent intent = new Intent(
						LocationedCurrentLocationActivity.this,
						LocationBindGatewayActivity.class);
				// The bind screen receives the keys longitude, latitude, altitude, nameCN and
				// nameEN. Request code 1 is never checked, since onActivityResult switches only on
				// the result code.
				intent.putExtras(msg.getData());
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the returned "chooseedGmac" is re-marked across all rows, and a null extra
		// clears every flag. Any other result leaves the selection as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			gMac = data.getStringExtra("chooseedGmac");
			for (int i = 0; i < listBoxes.size(); i++) {
				GLog.v("LZP", listBoxes.get(i).getBoxId());
				if (gMac != null && gMac.equals(listBoxes.get(i).getBoxId()))
					isChoosed.set(i, true);
				else
					isChoosed.set(i, false);
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int pos;
		SchemaModel schema;
		Intent Intentservice;
		// The list rows carry their position as a tag set in getView, which is how the content and
		// delete cases find their gateway.
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.home_location_choose:
			// The dialog appears only when both "gps" and "network" are off. Its confirm button
			// calls turnOnGPS, and the method returns without starting an attempt.
			if (!mLocationManager.isProviderEnabled("gps")
					&& !mLocationManager.isProviderEnabled("network")) {
				GLog.v("LZP", "GPS Disable");
				CustomerDialog dialog = new CustomerDialog(this,
						new CustomerDialog.onDialog() {
							@Override
							public void onDialogEnsure() {
								ConvertUtils
										.turnOnGPS(LocationedCurrentLocationActivity.this);
							}

							@Override
							public void onDialogDismiss() {

							}
						}, getResources().getString(R.string.zq_nitoce_title),
						getResources().getString(R.string.gps_not_avliable),
						getResources().getString(R.string.ok), getResources()
								.getString(R.string.cancle));
				dialog.show();
				return;
			}

			// Disabling the row stops a second tap from acquiring the lock again and posting
			// another timeout while an attempt runs. Either handler case enables it again.
			locationed.setEnabled(false);
			mWakeLock.acquire();
			// 设置延时
			mHandler.postDelayed(delayRun, 300000L);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			ImageView imageFlag = (ImageView) findViewById(R.id.home_location_flag);
			imageFlag.setVisibility(View.INVISIBLE);
			TextView textView = (TextView) findViewById(R.id.locate_failed);
			textView.setVisibility(View.INVISIBLE);
			// 获取定位
			getLocation();
			break;

		case R.id.ll_content:
			// Reads the Integer position that getView stored as the tag, going through its string
			// form.
			pos = Integer.valueOf(v.getTag().toString());
			GLog.v("LZP", "" + v.getTag());
			gMac = listBoxes.get(pos).getBoxId();
			schema = new SchemaModel();
			schema.setGwMac(gMac);
			// The chosen MAC is stored through SchemaManager before the flags are redrawn and the
			// service is restarted.
			SchemaManager.getInstance().updateAllData(schema);
			for (int i = 0; i < listBoxes.size(); i++) {
				if (pos == i)
					isChoosed.set(i, true);
				else
					isChoosed.set(i, false);
			}
			adapter.notifyDataSetChanged();
			Intentservice = new Intent(this,
					SenceAutoExcuteByLocationService.class);
			// NEED_RELOAD_DATA tells the scene service to reload its data after the selection
			// changed.
			Intentservice.putExtra("NEED_RELOAD_DATA", true);
			startService(Intentservice);
			break;
		case R.id.delete_device:
			pos = Integer.valueOf(v.getTag().toString());
			String delGmac = listBoxes.get(pos).getBoxId();
			//删除定位网关
			GatewayManager.getInstance().deleteBoxLocation(delGmac);
			// Scene bindings are cleared only when the deleted gateway is the chosen one, and gMac
			// itself keeps its value.
			if(gMac != null && gMac.equals(delGmac))
			{
				//删除场景绑定的定位网关
				SchemaManager.getInstance().updateBindGateWayNullByGateWay(
						delGmac);
			}
			// pos is a primitive int, so both calls remove by index; this matters for the
			// List<Boolean>, where a boxed argument would remove by value instead.
			listBoxes.remove(pos);
			isChoosed.remove(pos);
			adapter.notifyDataSetChanged();
			Intentservice = new Intent(this,
					SenceAutoExcuteByLocationService.class);
			Intentservice.putExtra("NEED_RELOAD_DATA", true);
			startService(Intentservice);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for the best enabled provider for coarse accuracy and low power, with cost allowed,
	 * then registers the listener for at most one update per 10000 ms and 1000 m.
	 */
	private void getLocation() {
		// 定义Criteria对象
		Criteria criteria = new Criteria();
		// 设置设置查询条件
		// 设置查询精度
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// 设置是否要求海拔
		criteria.setAltitudeRequired(false);
		// 设置是否要求方向
		criteria.setBearingRequired(false);
		// 设置是否允许付费
		criteria.setCostAllowed(true);
		// 设置电量要求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 获取最合适的位置提供者
		String provider = mLocationManager.getBestProvider(criteria, true);
		GLog.v("LZP", "getBestProvider:" + provider);
		// 获取位置信息
		mLocationManager.getLastKnownLocation(provider);
		// Removing first means the listener ends up registered exactly once, even if an earlier
		// registration is still active.
		mLocationManager.removeUpdates(locationListener);
		// 设置监听器，参数依次为位置提供者，刷新时间，刷新最小距离，监听器
		mLocationManager.requestLocationUpdates(provider, 10000L,
				1000.0F, locationListener);
	}

	/**
	 * Copies the fields as they stand when called, and it is called only from whichever address
	 * reply completes second. obtainMessage already targets mHandler.
	 */
	private void sendLocationSuccess() {
		Message msg = mHandler.obtainMessage();
		msg.what = LOCATION_SUCCESS;
		Bundle bundle = new Bundle();
		bundle.putString("longitude", longitude);
		bundle.putString("latitude", latitude);
		bundle.putString("altitude", altitude);
		bundle.putString("nameCN", nameCN);
		bundle.putString("nameEN", nameEN);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	// 延迟模块
	Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(LOCATION_FAILED);
		}
	};

	/**
	 * preHsView and prePostion remember the last row swiped open, so opening another row snaps the
	 * earlier one closed.
	 */
	private class MyAdapter extends BaseAdapter {

		public HorizontalScrollView preHsView = null;

		public int prePostion = -1;

		@Override
		public int getCount() {
			return listBoxes.size();
		}

		@Override
		public Object getItem(int position) {
			return listBoxes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates only when no recycled view is given. The content width and holder are set
			// once and stay with the view as it is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						LocationedCurrentLocationActivity.this).inflate(
						R.layout.zq_address_item, null);

				holder.addressView = (TextView) convertView
						.findViewById(R.id.address);

				holder.getWayView = (TextView) convertView
						.findViewById(R.id.text_name);

				holder.flagView = (ImageView) convertView
						.findViewById(R.id.image_flag);

				holder.delete = (Button) convertView
						.findViewById(R.id.delete_device);

				holder.hSView = (HorizontalScrollView) convertView
						.findViewById(R.id.hsv);

				holder.action = convertView.findViewById(R.id.ll_action);

				holder.content = convertView.findViewById(R.id.ll_content);

				ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
				lp.width = screenWidth;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Scrolls a recycled row back to closed, so a row swiped open at one position does
				// not reappear open at another.
				holder.hSView.scrollTo(0, 0);
			}

			// Set again on each call because the listener captures this position. On ACTION_UP the
			// row snaps by half the action width: with a 200 px action, 90 px scrolled closes it
			// and 120 px opens it fully to 200 px. Other actions return false and are handled
			// normally.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						ViewHolder tag = (ViewHolder) v.getTag();
						int scrollX = tag.hSView.getScrollX();
						final int actionW = tag.action.getWidth();
						if (scrollX < actionW / 2) {
							tag.hSView.smoothScrollTo(0, 0);
						} else {
							if (preHsView != null && prePostion != position) {
								preHsView.scrollTo(0, 0);
							}
							tag.hSView.smoothScrollTo(actionW, 0);
							preHsView = tag.hSView;
							prePostion = position;
						}
						return true;
					}
					return false;
				}
			});
			// Tags are refreshed each time because a recycled view may now show a different
			// position.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(LocationedCurrentLocationActivity.this);
			holder.content.setTag(position);
			holder.content.setOnClickListener(LocationedCurrentLocationActivity.this);

			// The address language follows the device language, Chinese or otherwise English.
			if (ConvertUtils.isChineseLanguage(LocationedCurrentLocationActivity.this))
				holder.addressView.setText(listBoxes.get(position)
						.getAddressCN());
			else
				holder.addressView.setText(listBoxes.get(position)
						.getAddressEN());

			holder.getWayView.setText(listBoxes.get(position).getName());
			// The flag shows only on rows whose isChoosed entry is true.
			if (isChoosed.get(position))
				holder.flagView.setVisibility(View.VISIBLE);
			else
				holder.flagView.setVisibility(View.INVISIBLE);
			return convertView;
		}

		private class ViewHolder {
			public TextView addressView;

			public TextView getWayView;

			public ImageView flagView;

			public Button delete;

			public View action;

			public View content;

			public HorizontalScrollView hSView;
		}
	}

	@Override
	public void onPause() {
		// Releases the lock when the screen leaves the foreground mid-attempt. The listener and
		// the timeout stay registered until a fix, the timeout or onDestroy.
		super.onPause();

		if (mWakeLock.isHeld())
			mWakeLock.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A lookup still pending when the screen closes ends here, so no late fix or timeout
		// reaches it.
		mLocationManager.removeUpdates(locationListener);
		mHandler.removeCallbacks(delayRun);
	}

}
