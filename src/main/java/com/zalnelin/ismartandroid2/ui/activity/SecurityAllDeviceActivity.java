/*
 * Shows the security devices of one gateway grouped by room, lets the user turn security on or off
 * for that gateway, and opens a matching screen for a tapped device. onCreate takes the current
 * room's gateway MAC, asks the server for every gateway's enable flag and stores it in the
 * "CONFIG" preferences under each gateway MAC, then builds the per-room device lists (initData),
 * the views (initView, which calls initGridView), and finally asks the server which gateway each
 * device is bound to. roomStr, listData, adapterList and listgrids are parallel lists indexed by
 * room position, and each grid's view id is that index plus 200. A gateway change or a
 * NEED_REFRESH broadcast rebuilds everything through initData, initSwitchGetway and initGridView,
 * in that order.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.zalnelin.ismartandroid2.model.SafetyDeviceGetwayRelationModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.ComboCameraBox;
import com.zalnelin.ismartandroid2.ui.widge.CustomerDialog;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.laGridView;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for every room grid and for the back and record buttons.
 */
public class SecurityAllDeviceActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Room names under the chosen gateway; index i here is index i in listData, adapterList and
	 * listgrids.
	 */
	private ArrayList<String> roomStr = new ArrayList<String>();
	// 列表
	private ArrayList<laGridView> listgrids = new ArrayList<laGridView>();

	private List<DeviceListAdapter> adapterList = new ArrayList<DeviceListAdapter>();
	/**
	 * One device list per room; the same inner list objects are handed to the adapters, so the
	 * remote binding callback can change a SafeDevice in place and then only notify the adapters.
	 */
	private List<List<SafeDevice>> listData = new ArrayList<List<SafeDevice>>();

	private Switch switchGetway;
	/**
	 * Gateway whose rooms are shown; it is also the preferences key holding that gateway's enable
	 * state.
	 */
	private String chooseGetwayMAC;

	private LinearLayout containLy;
	private TextView tipLy;
	/**
	 * Preferences file "CONFIG", which maps each gateway MAC to a boolean enable flag.
	 */
	private SharedPreferences Preferences;

	public static final String NEED_REFRESH = "NEED_REFRESH_DATA";
	public static final int NEED_REFRESH_DATA = 1;

	/**
	 * numView and numDevice record the room index and position of the last tapped device so
	 * onActivityResult can update it.
	 */
	private int numView;
	private int numDevice;

	private List<SafetyDeviceAlarmHistoryModel> recordList = new ArrayList<SafetyDeviceAlarmHistoryModel>();

	private TextView recordNumber;
	private List<Map<String,String>> gwMacList = new ArrayList<Map<String,String>>();
	private int matchedCount = 0; // 已经匹配的数量
	private int totlaCount = 0; // 总共需要匹配的数量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.security_all_device_activity);
		Preferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		iSmartApplication isapp = (iSmartApplication) this
				.getApplicationContext();
		chooseGetwayMAC = isapp.getCurrentRoom().get("boxID");
		getSecurityStatus();
		initData();
		initView();
		
		getSafetyDeviceRelationRemote();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NEED_REFRESH);
		this.registerReceiver(myBroadcaseReceiver, filter);
	}
	
	/**
	 * Recounts across all rooms: total is every device, matched is every device whose bindMAC
	 * equals the chosen gateway ignoring case. Example: three devices, one bound to the chosen
	 * gateway, one bound elsewhere and one unbound, gives totlaCount 3 and matchedCount 1.
	 */
	private void isAllDeviceMatched(){
		totlaCount = 0;
		matchedCount = 0;
		for(List<SafeDevice> list : listData){
			totlaCount = totlaCount + list.size();
			for(SafeDevice safeDevice : list){
				if(safeDevice.bindMAC != null){
					if(chooseGetwayMAC.equalsIgnoreCase(safeDevice.bindMAC)){
						matchedCount++;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(myBroadcaseReceiver);
	}
	/**
	 * Appends one map per gateway with keys name, type (the list index as text) and mac; it does
	 * not clear gwMacList first and is called from initView.
	 */
	private void loadGwMacList(){
		List<BoxModel> boxList = GatewayManager.getInstance().getAllGateway();
		for(int i=0;i<boxList.size();i++){
			Map<String,String> map = new HashMap<String,String>();
			map.put("name", boxList.get(i).getName());
			map.put("type", String.valueOf(i));
			map.put("mac", boxList.get(i).getBoxId());
			gwMacList.add(map);
		}
	}
	
	/**
	 * Forwards the broadcast to myHandler so the rebuild runs as a handler message.
	 */
	private BroadcastReceiver myBroadcaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			GLog.v("LZP", "aaaaaaaaaaaaaa");
			myHandler.sendEmptyMessage(NEED_REFRESH_DATA);
		}
	};

	/**
	 * Handler created on the thread that builds the activity, which is the thread that owns its
	 * views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEED_REFRESH_DATA:
				// initData must run first so roomStr and listData are current before the switch
				// and grids are rebuilt.
				initData();
				initSwitchGetway();
				initGridView();
				for(int i=0;i<adapterList.size();i++){
					adapterList.get(i).notifyDataSetChanged();
				}
				recordNumber.setText(""+ recordList.size());
				if (recordList.size() == 0) {
					recordNumber.setVisibility(View.INVISIBLE);
				} else {
					recordNumber.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	private void initData() {
		// Unread alarm records are loaded before the device lists because getSafetyDevice reads
		// recordList to set hasAlertRecord.
		recordList.clear();
		recordList.addAll(SecurityAlermHistoryManager.getInstance().getUnReadRecord());
		List<RoomModel> rooms = RoomManager.getInstance().getAllRoomByGMAC(
				chooseGetwayMAC);
		if (roomStr.size() > 0) {
			roomStr.clear();
		}
		for (int i = 0; i < rooms.size(); i++) {
			String room = rooms.get(i).getRoomName();
			roomStr.add(room);
		}
		// listData is emptied here, so each room then gets a freshly built device list.
		if (listData.size() > 0) {
			listData.clear();
		}
		for (int j = 0; j < roomStr.size(); j++) {
			List<SafeDevice> devices = new ArrayList<SafeDevice>();
			devices.addAll(getSafetyDevice(roomStr.get(j)));
			if (listData.size() > j) {
				listData.get(j).clear();
				listData.get(j).addAll(devices);
			} else {
				listData.add(devices);
			}
		}
	}

	private void initView() {
		recordNumber = (TextView) findViewById(R.id.alerm_number);
		recordNumber.setText(""+ recordList.size());
		if (recordList.size() == 0) {
			recordNumber.setVisibility(View.INVISIBLE);
		} else {
			recordNumber.setVisibility(View.VISIBLE);
		}
		Button recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		ComboCameraBox chooseGMAC = (ComboCameraBox) findViewById(R.id.redBox);
		loadGwMacList();
		chooseGMAC.setContents(getResources().getString(
				R.string.pointed_getway));
		// Falls back to the first entry when no gateway matches; if several match, the last one is
		// used.
		int index = 0;
		for(int i=0;i<gwMacList.size();i++){
			if(gwMacList.get(i).get("mac").equalsIgnoreCase(chooseGetwayMAC)){
				index = i;
			}
		}
		
		chooseGMAC.setContents(gwMacList,index);
		
		chooseGMAC
				.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GLog.v("LZP", "" + gwMacList.get(position).get("mac"));
						// Choosing a gateway rebuilds the data, the switch state from preferences,
						// and the grids.
						chooseGetwayMAC = gwMacList.get(position).get("mac");
						initData();
						initSwitchGetway();
						initGridView();
						for(int i=0;i<adapterList.size();i++){
							adapterList.get(i).notifyDataSetChanged();
						}
					}
				});

		switchGetway = (Switch) findViewById(R.id.vibratorBtn);
		
		// Forces the switch off when some device is not bound to this gateway or there are no
		// devices; otherwise the switch keeps the state it already has.
		isAllDeviceMatched();
		if(totlaCount != matchedCount){ //请先匹配完所有安防设备
			switchGetway.setChecked(false); // 有未匹配的安防设备的时候，开关状态显示为FALSE
		}else if(totlaCount == 0){
			switchGetway.setChecked(false);
		}//所有安防设备都已经匹配，开关状态由之前的状态决定
		
		switchGetway
				.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(Switch view,
							final boolean isChecked) {
						GLog.v("LZP", "isChecked:" + isChecked);
						// The visible state is reverted at once and only set to isChecked after
						// the server confirms or the user accepts the dialog.
						switchGetway.setChecked(!isChecked);
						String contents = null;
						String ensure = null;
						String cancle = null;
						isAllDeviceMatched();
						// With nothing matched the dialog has only an OK button (as its cancel
						// text) and no ensure button; with some matched it offers OK and cancel,
						// and OK sends the request.
						if (matchedCount == 0) {
							contents = getResources().getString(
									R.string.sucurity_all_not_match);
							cancle = getResources().getString(R.string.ok);
						} else if (totlaCount > matchedCount) {
							contents = getResources().getString(
									R.string.security_has_some_device_not_match);
							ensure = getResources().getString(R.string.ok);
							cancle = getResources().getString(R.string.cancle);
						}

						CustomerDialog dialog = new CustomerDialog(
								SecurityAllDeviceActivity.this,
								new CustomerDialog.onDialog() {

									@Override
									public void onDialogEnsure() {
										// Sends the request and shows the new state right away;
										// the response handler sets the switch again once the
										// server answers.
										sendSetSecurityDeviceStatus(isChecked);
										switchGetway.setChecked(isChecked);
									}

									@Override
									public void onDialogDismiss() {

									}
								}, getResources().getString(R.string.zq_notice),
								contents, ensure, cancle);

						// When counts are equal, including both zero, the request is sent with no
						// dialog.
						if (totlaCount == matchedCount) {
							sendSetSecurityDeviceStatus(isChecked);
						} else {
							dialog.show();
						}
					}
				});
		containLy = (LinearLayout) findViewById(R.id.ContentView);
		tipLy = (TextView) findViewById(R.id.tip_ly);
		initGridView();
	}

	/**
	 * Sends the enable flag for the chosen gateway; on a true "result" it shows the new state and
	 * saves it under the gateway MAC, while a false result or a failed request shows the opposite
	 * state. If the response does not parse as expected, the switch is left as it was.
	 */
	public void sendSetSecurityDeviceStatus(final boolean isChecked) {
		RemoteUserService.setSecurityDeviceStatus(chooseGetwayMAC, isChecked,
				"100", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							if (obj.getBoolean("result")) {
								switchGetway.setChecked(isChecked);
								Preferences.edit().putBoolean(chooseGetwayMAC,
										isChecked).commit();
							} else {
								switchGetway.setChecked(!isChecked);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						switchGetway.setChecked(!isChecked);
					}
				});
	}

	private void initSwitchGetway() {
		GLog.v("LZP", "chooseGetwayMAC:" + chooseGetwayMAC);
		// A gateway with no saved flag reads as off.
		boolean isTurnOn = Preferences.getBoolean(chooseGetwayMAC, false);
		switchGetway.setChecked(isTurnOn);
	}

	/**
	 * Rebuilds the whole container: one title and one grid per room, with grid ids starting at 200
	 * so onItemClick can map a grid back to its room index.
	 */
	private void initGridView() {
		int deviceSize = 0;
		containLy.removeAllViews();
		if (adapterList.size() > 0) {
			adapterList.clear();
		}
		if (listgrids.size() > 0) {
			listgrids.clear();
		}
		for (int i = 0; i < roomStr.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.grid, null);
			laGridView gridview = (laGridView) layout
					.findViewById(R.id.gridview);
			gridview.setBackgroundColor(Color.WHITE);
			gridview.setId(i + 200);
			listgrids.add(gridview);
			listgrids.get(i).setOnItemClickListener(this);

			// 将数据填充到每个gridview中
			if(listData.get(i).size() > 0){
				// deviceSize counts rooms that have devices, not devices; it only decides which
				// tip text is shown.
				deviceSize = deviceSize + 1;
			}
			DeviceListAdapter adapter = new DeviceListAdapter(this,
					listData.get(i));

			adapterList.add(adapter);
			gridview.setAdapter(adapterList.get(i));
			final RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView title = new TextView(this);
			title.setBackgroundColor(getResources().getColor(
					R.color.background_color));
			title.setPadding(0, 10, 0, 0);
			title.setTextSize(17);
			String room = roomStr.get(i);
			// A room name containing "guogee_" is used as the name of a string resource field and
			// replaced by its localized text; if no such field exists the raw name is kept.
			if(room.contains("guogee_")){
				try {
					Field field = R.string.class.getField(room);
					room = getString(field.getInt(null));
				} catch (Exception e2) {
					room = roomStr.get(i);
				}
			}
			title.setText("  " + room);
			// An empty room hides its title, but its empty grid is still added.
			if (listData.get(i).size() == 0) {
				title.setVisibility(View.GONE);
			}
			final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			containLy.addView(title, lp2);
			containLy.addView(gridview, lp1);
		}
		if (deviceSize == 0) {
			tipLy.setText(R.string.add_device_tip);
		} else {
			tipLy.setText(R.string.add_action_tip);
		}
		
		// The count label shows the sum of all adapters' item counts, which is the total number of
		// devices over all rooms.
		TextView cound = (TextView) findViewById(R.id.safety_device_count);
		int count = 0;
		for(int j=0;j<adapterList.size();j++){
			count = count + adapterList.get(j).getCount();
		}
		String text = String.format(getString(R.string.count_alread_add), count);
		cound.setText(text);
	}

	/**
	 * Builds a SafeDevice for each security device in the room. bindMAC comes from the local
	 * relation list with addresses compared in upper case, and the last matching relation wins.
	 * hasAlertRecord becomes true when any unread record has the same device address; with no
	 * records it keeps its default of false.
	 */
	private List<SafeDevice> getSafetyDevice(String roomName) {
		List<SafeDevice> safeDeviceList = new ArrayList<SafeDevice>();

		List<DeviceModel> deviceList = DeviceManager.getInstance()
				.getSafetyDeviceByRoomName(roomName);
		List<SafetyDeviceGetwayRelationModel> macList = DeviceManager.getInstance().getRelationMACList();
		for (int i = 0; i < deviceList.size(); i++) {
			SafeDevice safeDevice = new SafeDevice();
			safeDevice.deviceModel = deviceList.get(i);
			for (int j = 0; j < macList.size(); j++) {
				if (deviceList.get(i).getRcdeviceaddr().toUpperCase()
						.equals(macList.get(j).getDeviceAddr().toUpperCase())) {
					safeDevice.bindMAC = macList.get(j).getGatewayAddr();
				}
			}

			GLog.v("LZP", "recordList:" + recordList.size());
			for (int k = 0; k < recordList.size(); k++) {
				GLog.v("LZP", ""
						+ deviceList.get(i).getRcdeviceaddr().toUpperCase()
						+ " "
						+ recordList.get(k).getDevMac().toUpperCase());
				if (deviceList.get(i).getRcdeviceaddr().toUpperCase()
						.equals(recordList.get(k).getDevMac().toUpperCase())) {
					safeDevice.hasAlertRecord = true;
					break;
				} else {
					safeDevice.hasAlertRecord = false;
				}
			}
			safeDeviceList.add(safeDevice);
		}
		return safeDeviceList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ItemClick里面的position是屏幕看到的当前元素项的位置
		// viewId是布局中每一个gridview的id-200
		int viewId = parent.getId() - 200;
		// viewId is the room index, so listData.get(viewId) is the tapped grid's list.
		numView = viewId; // 提取此处的position到全局
		numDevice = position;

		Intent intent = new Intent(this, MatchSafetyDeviceActivity.class);
		intent.putExtra("deviceType",
				listData.get(viewId).get(position).deviceModel.getDevicetype());
		intent.putExtra("mac",
				listData.get(viewId).get(position).deviceModel.getRcdeviceaddr());
		intent.putExtra("needIntent", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The result is handled in onActivityResult, which reads only the result code.
		startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// On success the tapped device is marked as bound to the current gateway locally,
			// without reloading data.
			listData.get(numView).get(numDevice).bindMAC = chooseGetwayMAC;
			adapterList.get(numView).notifyDataSetChanged();
		}
	}

	/**
	 * Grid adapter over one room's list; the list reference is shared with listData.
	 */
	public class DeviceListAdapter extends BaseAdapter {

		private List<SafeDevice> devices;

		private View deleteView;
		private Context context;
		private ImageView img;
		private TextView name;

		public DeviceListAdapter(Context context, List<SafeDevice> devices) {
			this.context = context;
			this.devices = devices;
		}

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int index) {
			return devices.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new item view is inflated on each call and convertView is not reused, so the
			// dimming below never carries over from another row.
			view = LayoutInflater.from(context).inflate(
					R.layout.security_grid_item, null);
			LinearLayout parentView = (LinearLayout) view
					.findViewById(R.id.home_grid_item);
			img = (ImageView) view.findViewById(R.id.itemImage);
			name = (TextView) view.findViewById(R.id.itemName);
			deleteView = view.findViewById(R.id.delete_markView);
			// Devices not bound to the chosen gateway are drawn at 0.4 alpha.
			if (devices.get(position).bindMAC == null
					|| !chooseGetwayMAC
							.equalsIgnoreCase(devices.get(position).bindMAC)) {
				ViewHelper.setAlpha(parentView, 0.4f);
			}
			// The marker view shows that the device has an unread alarm record.
			if (devices.get(position).hasAlertRecord) {
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.INVISIBLE);
			}
			int resID = Constant.deviceSecurityTypeIcon(devices.get(position).deviceModel.getDevicetype(), true, 0);
			img.setImageResource(resID);
			name.setText(devices.get(position).deviceModel.getName());
			return view;
		}
	}

	/**
	 * Row model: the device, the gateway MAC it is bound to (null when unknown), and whether it
	 * has an unread alarm.
	 */
	private class SafeDevice {
		public String bindMAC;
		public DeviceModel deviceModel;
		public boolean hasAlertRecord;
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.recordBtn:
			// Clears the badge and every device's alarm marker on screen before opening the
			// history screen.
			recordNumber.setText("0");
			recordNumber.setVisibility(View.INVISIBLE);
			for(List<SafeDevice> item : listData){
				for(SafeDevice device:  item)
				device.hasAlertRecord = false;
			}
			for(int i=0;i<adapterList.size();i++){
				adapterList.get(i).notifyDataSetChanged();
			}
			intent = new Intent(this, SecurityAlermHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Asks the server for the enable flag of every known gateway. On a response, all gateway keys
	 * are first set to false and then overwritten from the "value" array, where enable 1 means on,
	 * so gateways missing from the reply read as off. A parse error or a failed request also
	 * resets every key to false, and only the response path refreshes the switch. With no gateways
	 * nothing is requested.
	 */
	private void getSecurityStatus(){
		final List<BoxModel> list = GatewayManager.getInstance().getAllGateway();
		int size = 0;
		// 获取所有网关MAC地址
		if (list != null) {
			size = list.size();
		}
		if (size != 0) {
			String[] macList = new String[size];
			for (int i = 0; i < macList.length; i++) {
				macList[i] = list.get(i).getBoxId();
			}
			// 获取安防配置
			RemoteUserService.getSecurityStatus(macList,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								// This local Preferences opens the same "CONFIG" file as the
								// field.
								SharedPreferences Preferences = getSharedPreferences(
										"CONFIG", MODE_PRIVATE);
								SharedPreferences.Editor editor = Preferences.edit();
								for (int i = 0; i < list.size(); i++) {
									editor.putBoolean(list.get(i).getBoxId(),
											false);
								}

								JSONObject obj = new JSONObject(content);
								if (obj.getBoolean("result")) {
									JSONArray arr = obj.getJSONArray("value");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject object = arr
												.getJSONObject(i);
										editor.putBoolean(
												object.getString("gatewayMac"),
												object.getInt("enable") == 1 ? true
														: false);
									}
								}
								editor.commit();
								initSwitchGetway();
							} catch (JSONException e1) {
								e1.printStackTrace();
								SharedPreferences.Editor resetEditor = Preferences.edit();
								for (int i = 0; i < list.size(); i++) {
									resetEditor.putBoolean(list.get(i).getBoxId(),
											false);
								}
								resetEditor.commit();
								initSwitchGetway();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SharedPreferences Preferences = getSharedPreferences(
									"CONFIG", MODE_PRIVATE);
							SharedPreferences.Editor editor = Preferences.edit();
							for (int i = 0; i < list.size(); i++) {
								editor.putBoolean(list.get(i).getBoxId(),
										false);
							}
							editor.commit();
						}
					});
		}
	}
	
	//获取安防设备的关联网关
	private void getSafetyDeviceRelationRemote(){
		// Sends the address of every device in listData, so it must run after initData has filled
		// it in onCreate.
		List<String> deviceMacList = new ArrayList<String>();
		for(List<SafeDevice> safetydevices : listData){
			for(SafeDevice safeDevice: safetydevices){
				deviceMacList.add(safeDevice.deviceModel.getRcdeviceaddr());
			}
		}
		String[] macArr = new String[deviceMacList.size()];
		for(int i=0;i<deviceMacList.size();i++){
			macArr[i] = deviceMacList.get(i);
		}
		
		RemoteUserService.getSecurityBindRealtion(macArr, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					if(obj.getBoolean("result")){
						JSONArray arr = obj.getJSONArray("value");
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(i);
								String deviceMac = item.getString("deviceMac");
								String getwayMac = item.getString("gatewayMac");
								for(List<SafeDevice> safetydevices : listData){
									for(SafeDevice safeDevice: safetydevices){
										// Only devices with no local binding are filled in, so a
										// relation already stored locally takes precedence; each
										// new pair is also saved through bindRelation.
										if(safeDevice.bindMAC == null && safeDevice.deviceModel.getRcdeviceaddr().equalsIgnoreCase(deviceMac)){
											safeDevice.bindMAC = getwayMac;
											DeviceManager.getInstance().bindRelation(deviceMac, getwayMac);
										}
									}
								}
							}
							
							// 更新界面
							for(int i=0;i<adapterList.size();i++){
								adapterList.get(i).notifyDataSetChanged();
							}
						}
							
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {}
		});
	}
}
