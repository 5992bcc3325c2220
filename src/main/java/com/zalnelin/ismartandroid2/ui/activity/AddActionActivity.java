/*
 * Lists the selectable devices of every room, one titled grid per room, and handles a tap in one
 * of two modes chosen by the isGetDevice extra. In device-picking mode, the chosen DeviceModel is
 * returned to the caller through setResult. Otherwise, the device details and scene name go into a
 * bundle and AddActionDialog is opened. onCreate reads the extras and room names, initView builds
 * one grid per room from getDevicesData, and onItemClick finds the tapped entry through the grid
 * id and listAllItem, which initView fills in the same order as the grids.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.widge.AddActionDialog;
import com.zalnelin.ismartandroid2.ui.widge.laGridView;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择情景是 时候添加设备的 界面
 *
 */
public class AddActionActivity extends Activity implements OnItemClickListener {
	/***
	 * 选择完成设备后是添加到情景/还是得到设备 的 flag
	 */
	public boolean isGetDevice = false;
	private LinearLayout containLy;
	private String sceneStr;
	/**
	 * Room names in RoomManager order; index i matches grid id 200 + i and listAllItem entry i.
	 */
	private ArrayList<String> roomStr = new ArrayList<String>();
	private ArrayList<laGridView> listgrids = new ArrayList<laGridView>();
	/**
	 * One device-entry list per grid, read by onItemClick to resolve a tap.
	 */
	private List<List<DeviceStatus>> listAllItem = new ArrayList<List<DeviceStatus>>();
	/**
	 * Id of the last tapped device, reset and then set in onItemClick.
	 */
	private int deviceId = 0;
	iSmartApplication isapp;
	private TextView tipLy;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_action_layout);
		TextView titleStr = (TextView) findViewById(R.id.mainTitle);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, the title view is not set and sceneStr stays null.
		if (bundle != null) {
			// Device-picking mode uses a fixed title and the touch-switch device list. Otherwise
			// the title extra names the scene and is sent on under the scene key.
			isGetDevice = bundle.getBoolean("isGetDevice", false);
			if (isGetDevice) {
				sceneStr = "选择设备";
			} else {
				sceneStr = bundle.getString("title");
			}

			String titleString = sceneStr;
			// A name containing guogee_ is treated as an R.string field name and resolved by
			// reflection. If the lookup fails, the raw name stays as the title.
			if (titleString.contains("guogee_")) {
				try {
					Class<?> cls = R.string.class;
					Field field = cls.getField(titleString);
					int resid = field.getInt(null);
					titleString = getString(resid);
				} catch (Exception e) {
				}
			}
			titleStr.setText(titleString);
		}

		isapp = (iSmartApplication) AddActionActivity.this.getApplication();

		List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();

		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
		for (int i = 0; i < listRoom.size(); i++) {
			// Each room's map supplies its name under the room key, which the next loop reads.
			rooms.add(listRoom.get(i).getModelMap());
		}

		for (int i = 0; i < rooms.size(); i++) {
			String room = rooms.get(i).get("room");
			roomStr.add(room);
		}

		initView();
	}

	/**
	 * 获取房间内可选设备
	 */
	private List<DeviceStatus> getDevicesData(String room) {

		String[] roomStr = new String[1];
		roomStr[0] = room;

		List<DeviceModel> devices;
		if (isGetDevice) {
			devices = DeviceManager.getInstance().getDeviceForTouchSwitch(room);

		} else {
			devices = DeviceManager.getInstance().getDeviceForScene(room);
		}

		List<DeviceStatus> deviceStatus = new ArrayList<DeviceStatus>();

		// Only the first device whose rctype is SECURITY is kept. It is relabelled with the
		// SECURITY type and the smart_security name, and later SECURITY devices are skipped.
		boolean hadLoadSafetyDevice = false;
		for (DeviceModel map : devices) {
			//判断设备是否是开关类型
			if (addSwitchView(deviceStatus, map)) {
				continue;
			}

			if ("SECURITY".equals(map.getRctype())) {
				if (hadLoadSafetyDevice) {
					continue;
				}
				hadLoadSafetyDevice = true;
				map.setDevicetype("SECURITY");
				map.setName(getResources().getString(R.string.smart_security));
			}
			// CAMERA and ROBOT devices never appear in the list.
			if(map.getDevicetype().equals("CAMERA") || (map.getDevicetype().equals("ROBOT")))
			{
				continue;
			}else{
			// Non-switch entries use switch 0 and a null name, so the adapter shows the model's
			// own name.
			DeviceStatus deviceOj = new DeviceStatus(0, map, null);
			deviceStatus.add(deviceOj);
			}
		}
		return deviceStatus;

	}

	private boolean addSwitchView(List<DeviceStatus> deviceStatus,
			DeviceModel selectDevice) {
		boolean result = false;

		int size = 0;
		// The switch count comes from the device type's index in Constant.deviceTypeStr. Indexes
		// 13 to 16 give 1 to 4 switches. Any other index, including -1 for an unknown type, gives
		// 0, and the device is not treated as a switch.
		switch (checkDeviceType(selectDevice.getDevicetype())) {
		case 13:

			size = 1;
			break;
		case 14:

			size = 2;
			break;
		case 15:
			size = 3;
			break;
		case 16:
			size = 4;
			break;
		default:
			break;

		}

		if (size == 0) {
			return result;
		}

		result = true;

		// Each switch gets its own entry, labelled by its part of the name split on &&. For
		// example, a type at index 14 named A&&B gives entries (0, A) and (1, B). The name must
		// hold at least size parts.
		for (int i = 0; i < size; i++) {
			DeviceStatus deviceOj = new DeviceStatus(i, selectDevice,
					selectDevice.getName().split("&&")[i]);
			deviceStatus.add(deviceOj);
		}

		return result;
	}

	private int checkDeviceType(String deviceType) {

		// Returns the first matching index, or -1 when the type is not in the table.
		int type = -1;
		for (int i = 0; i < Constant.deviceTypeStr.length; i++) {

			if (Constant.deviceTypeStr[i].equals(deviceType)) {
				type = i;
				break;
			}
		}

		return type;
	}

	private void initView() {

		containLy = (LinearLayout) findViewById(R.id.ContentView);
		containLy.removeAllViews();//重复加载 的 时候创建 设备列表
		tipLy = (TextView) findViewById(R.id.tip_ly);
		int deviceSize = 0;
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(10); //刷新情景房间内设备列表
				finish();
			}
		});
		// Each room gets a title and a grid. The grid id 200 + i lets onItemClick map a tap back
		// to room i.
		for (int i = 0; i < roomStr.size(); i++) {

			LayoutInflater inflater = (LayoutInflater) AddActionActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.grid, null);
			laGridView gridview = (laGridView) layout
					.findViewById(R.id.gridview);
			gridview.setBackgroundColor(0xffffffff);
			gridview.setId(i + 200);
			listgrids.add(gridview);
			listgrids.get(i).setOnItemClickListener(this);
			List<DeviceStatus> devices = getDevicesData(roomStr.get(i));
			// Counts rooms with at least one device; a count of zero selects the add-device tip at
			// the end.
			if (devices.size() > 0) {
				deviceSize++;
			}

			DeviceListAdapter adapter = new DeviceListAdapter(this, devices);
			gridview.setAdapter(adapter);

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			TextView title = new TextView(this);
			title.setBackgroundColor(getResources().getColor(R.color.background_color));
			title.setPadding(0, 10, 0, 0);
			title.setTextSize(17.0f);
			String room = roomStr.get(i);
			// Same reflective lookup as the title in onCreate; on failure the raw room name is
			// kept.
			if (room.contains("guogee_")) {
				try {
					Class<?> cls = R.string.class;
					Field field = cls.getField(room);
					int resid = field.getInt(null);
					room = getString(resid);
				} catch (Exception e) {
					room = roomStr.get(i);
				}
			}
			title.setText("  " + room);
			// A room with no devices keeps its empty grid in the layout but hides its title.
			if (devices.size() == 0) {
				title.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			containLy.addView(title, lp2);
			containLy.addView(gridview, lp1);
			listAllItem.add(devices);

		}
		
		tipLy.setText(deviceSize==0?R.string.add_device_tip:R.string.add_action_tip);
	}

	/**
	 * Adapter for one room's grid, holding the list that initView passes in rather than a copy of
	 * it.
	 */
	public class DeviceListAdapter extends BaseAdapter {
		private Context context;
		private final List<DeviceStatus> devices;
		private boolean isShowDelete;
		private View deleteView;
		private ImageView img;
		private TextView name;

		public DeviceListAdapter(Context context, List<DeviceStatus> devices) {
			this.context = context;
			this.devices = devices;
		}

		/**
		 * Shows or hides the delete mark on every item, then redraws the grid.
		 */
		public void setIsShowDelete(boolean isShowDelete) {
			this.isShowDelete = isShowDelete;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.griditem_action, null);
			img = (ImageView) view.findViewById(R.id.itemImage);
			name = (TextView) view.findViewById(R.id.itemName);
			deleteView = view.findViewById(R.id.delete_markView);
			deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

			DeviceModel dev = devices.get(position).deviceMap;
			// The icon depends on the device type and, for switches, on the switch number.
			int resID = Constant.deviceTypeIcon(dev.getDevicetype(), false,
					devices.get(position).switchNum);
			img.setImageResource(resID);
			name.setText(devices.get(position).name == null ? dev.getName()
					.toString() : devices.get(position).name);

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid ids were set to 200 + room index, so a tap in grid 202, for example, reads room 2's
		// entries.
		int gridViewIndex = parent.getId() - 200;

		this.deviceId = 0;
		List<AddActionActivity.DeviceStatus> lists = listAllItem
				.get(gridViewIndex);
		String devicetype = lists.get(position).deviceMap.getDevicetype();
		String devicename = lists.get(position).deviceMap.getName();
		this.deviceId = lists.get(position).deviceMap.getId();
		String deviceMac = lists.get(position).deviceMap.getRcdeviceaddr();
		int switchNum = lists.get(position).switchNum;

		// For a switch entry this picks that switch's own label. For other devices switchNum is 0,
		// so the part before the first && is used, or the whole name if there is no &&.
		String[] names = lists.get(position).deviceMap.getName().split("&&");
		String deviceName = names[switchNum];

		Bundle bundle = new Bundle();
		bundle.putString("scene", this.sceneStr);
		bundle.putString("devicetype", devicetype);
		bundle.putString("devicename", deviceName);
		bundle.putInt("deviceId", this.deviceId);
		bundle.putString("deviceMac", deviceMac);
		bundle.putInt("switchNum", switchNum);
		// Device-picking mode returns the whole DeviceModel with RESULT_OK and closes. Otherwise
		// the model map is wrapped in a SerializableMap and the action dialog is opened.
		if (isGetDevice) {

			bundle.putSerializable("DeviceMap",
					lists.get(position).deviceMap);
			GLog.v("LZP", "触控开关匹配时候选择设备时候跳转到该页面======选择设备:"
					+ lists.get(position).deviceMap.getModelMap().toString());
			Intent intent = new Intent();
			/* 把所选设备信息传回调用窗口 */
			intent.putExtras(bundle);
			/* 设置结果，并进行传送 */
			setResult(RESULT_OK, intent);
			finish();
		} else {

			bundle.putSerializable("DeviceMap", new SerializableMap(
					lists.get(position).deviceMap.getModelMap()));

			// Every branch here starts AddActionDialog with this bundle; gotoActivity builds the
			// same intent as the fallback.
			if (devicetype.equals("TV")
					|| devicetype.equals("IPTV")) {
				gotoActivity(bundle, Constant.tvTagStr);
			} else if (devicetype.equals("TVBOX")) {
				gotoActivity(bundle, Constant.tvBoxTagStr);
			} else if (devicetype.equals("DVD")) {
				gotoActivity(bundle, Constant.dvdTagStr);
			} else if (devicetype.equals("FAN")) {
				gotoActivity(bundle, Constant.fanTagStr);
			} else if (devicetype.equals("KT")) {
				gotoActivity(bundle, Constant.airTagStr);
			} else if (devicetype.equals("CURTAIN")) {
				gotoActivity(bundle, Constant.curtainTagStr);
			} else {
				Intent i = new Intent(AddActionActivity.this,
						AddActionDialog.class);
				i.putExtras(bundle);
				startActivity(i);
			}

		}

	}

	private void gotoActivity(Bundle bundle, String[] TagStr) {

		Intent i = new Intent(AddActionActivity.this, AddActionDialog.class);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * One grid entry: a device model plus the switch index and per-switch label. The label is null
	 * for non-switch devices.
	 */
	public class DeviceStatus {

		private int switchNum = 0;
		private DeviceModel deviceMap;
		private String name;

		public DeviceStatus(int switchNum, DeviceModel deviceMap, String name) {
			super();
			this.switchNum = switchNum;
			this.deviceMap = deviceMap;
			this.name = name;
		}
	}
}
