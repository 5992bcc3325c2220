/*
 * Offers three security device types (door, window and motion sensor) in a grid. Picking one opens
 * the QR scanner with that type, and the scan result decides what gets added. If the scanned type
 * is empty and the code contains ROBOT, the code is read as JSON and its robot and gateway entries
 * are registered directly through DeviceManager, GatewayManager and RoomManager; the activity then
 * finishes. Other scans are sent by their type to a matching add screen, with camera setup used
 * when the type is empty.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ItemAdapter;
import com.zalnelin.ismartandroid2.adapter.MyArrayAdapter;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.service.ArrayAdapterService;
import com.zalnelin.ismartandroid2.ui.settings.AddCameraDevicesActivity;
import com.zalnelin.ismartandroid2.ui.settings.AddCurtainProductDevicesActivity;
import com.zalnelin.ismartandroid2.ui.settings.AddProductDeviceActivity;
import com.zalnelin.ismartandroid2.ui.settings.AddTouchSwitchActivity;
import com.zalnelin.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeDeviceSelectActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private GridView gridView;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		app = (iSmartApplication) getApplication();
		context = this;
		initViewAndData();
		((TextView)this.findViewById(R.id.title)).setText(R.string.add_security_device);
		((TextView)this.findViewById(R.id.tips)).setText(R.string.inscrese_security_device);
	}

	private iSmartApplication app;
	private Context context;

	private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();
	private MyArrayAdapter myArrayAdapter;
	/**
	 * Fills each grid cell from the ItemAdapter at index. The cell view must contain type_img and
	 * type_text.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		@Override
		public void getView(List<ItemAdapter> list, int index,
				View convertView, ViewGroup parent) {
			ItemAdapter itemAdapter = list.get(index);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.type_img);
			TextView text = (TextView) convertView
					.findViewById(R.id.type_text);
			img.setImageResource(itemAdapter.getBgId());
			text.setText(itemAdapter.getTitle());
		}
	};

	/**
	 * 初始化界面和数据
	 */
	private void initViewAndData() {
		// The second argument is the device type string sent to the scanner; for example, the door
		// card sends DOOR.
		ItemAdapter door = new ItemAdapter(getString(R.string.zq_smart_door), "DOOR",
				R.drawable.zq_add_icon_door);
		ItemAdapter window = new ItemAdapter(getString(R.string.zq_smart_window),
				"WINDOW", R.drawable.zq_add_icon_window);
		ItemAdapter human = new ItemAdapter(getString(R.string.smart_human),
				"PIR_SENSOR", R.drawable.zq_add_icon_human);
		gridList.add(door);
		gridList.add(window);
		gridList.add(human);
		myArrayAdapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.grid_item_add_device, gridList, adapterService);
		gridView = (GridView) this.findViewById(R.id.gridView);
		// 透明的选中背景
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(myArrayAdapter);
		gridView.setOnItemClickListener(this);
		
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SafeDeviceSelectActivity.this.finish();

			}
		});
	}

	// 选择设备类型后打开扫码界面
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long args3) {

		ItemAdapter item = gridList.get(arg2);
		String deviceType = item.getDeviceType();
		

		Intent intent = new Intent();
		// 扫描二维码
		intent.setClass(this, MipcaActivityCapture.class);
		// CLEAR_TOP removes any activities above an existing scanner instance in the task instead
		// of stacking another scanner.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", deviceType);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

	}

	private static final int SCANNIN_GREQUEST_CODE = 1;

	// 回调方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only successful scans are handled, and data is then expected to carry the result and
			// devicesType extras.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String barcode = bundle.getString("result");
				Intent intent = new Intent();
				intent.putExtra("barcode", barcode);
				String deviceType = bundle.getString("devicesType");
				intent.putExtra("deviceType", deviceType);

				// The barcode is parsed into a key map. Its tp entry is the type written in the
				// code, which may differ from the card the user tapped; the routing below follows
				// the scanned type.
				Map<String, String> map = JSONParsing.GetBarCodeContent(barcode);
				GLog.v("LZP", map.toString());
				String type = map.get("tp").toString();

				intent.putExtra("deviceType", deviceType);
				GLog.v("LZP", "ScanType:" + type + " Click type:" + deviceType);
				// An empty type means either a robot or gateway bundle, or otherwise a camera
				// code.
				if (type == null || "".equals(type)) {
					if (barcode.contains("ROBOT")) {
						// 添加移动机器人设备
						GLog.v("LZP", "barcode:" + barcode);
						try {
							// The barcode is a JSON object whose device array can hold several
							// entries, each with tp and ad; robot entries also carry ver.
							JSONArray jsonArr = new JSONObject(barcode)
									.getJSONArray("device");
							if (jsonArr != null) {
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = (JSONObject) jsonArr
											.get(i);
									if (jsonObj != null
											&& jsonObj.getString("tp").equals(
													"ROBOT")) {
										String version = jsonObj
												.getString("ver");
										String moteaddr = jsonObj
												.getString("ad");
										// A robot already known by this address ends the whole
										// import with a toast. Entries handled before it stay
										// registered.
										if (DeviceManager.getInstance()
												.getDeviceByMac(moteaddr) != null) {
											Toast.makeText(context, R.string.zq_exits_device, Toast.LENGTH_SHORT)
													.show();
											return;
										} else {
											iSmartApplication.getApp()
													.setRoomFragmentsModify(true);
											DeviceManager.getInstance()
													.addRobotDevice(moteaddr,
															version);
										}
									} else if (jsonObj != null
											&& jsonObj.getString("tp").equals(
													"GATEWAY")) {
										String moteaddr = jsonObj
												.getString("ad");
										// An existing gateway is only logged. A new one is named
										// with the gateway label plus the current gateway count
										// and uses that count as its index; with 2 gateways
										// stored, it gets suffix 2 and index 2. Every room is then
										// bound to it and the network connector reloads gateways.
										if (GatewayManager.getInstance()
												.getGatewyByMac(moteaddr) != null) {
											GLog.v("LZP", "已存在相同网关 绑定到全部房间");
										} else {
											int size = GatewayManager
													.getInstance()
													.getAllGateway().size();
											GatewayManager.getInstance().addGateway(
													moteaddr,
													getResources()
															.getString(
																	R.string.zq_gateway)
															+ size, size);
											RoomManager.getInstance()
													.updateAllRoomBoxBindding(
															moteaddr);
											iSmartApplication.getApp()
													.setRoomFragmentsModify(true);
											NetworkServiceConnector.getInstance(
													context).reloadGateway();
										}

									}
								}

								// Success is reported after the loop even if the array held no
								// ROBOT or GATEWAY entry.
								Toast.makeText(this, R.string.device_success,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.please_scan_right_code, Toast.LENGTH_SHORT).show();
						}
						// Leaves the switch, so the robot path never reaches startActivity.
						break;
					}
					// Scans with an empty type and no ROBOT go to camera setup with from set to 1.
					intent.putExtra("from", 1);
					intent.setClass(this, AddCameraDevicesActivity.class);
				} else {
					// MAGNET and PIR_SENSOR share one add screen, the three touch-switch variants
					// share another, and any unlisted type falls through to the generic product
					// screen.
					if ("MAGNET".equals(type) || "PIR_SENSOR".equals(type)) {
						intent.setClass(this, AddSafeDeviceActivity.class);
					} else if ("TouchSwitch1".equals(type)
							|| "TouchSwitch2".equals(type)
							|| "TouchSwitch3".equals(type)) {
						intent.setClass(this, AddTouchSwitchActivity.class);
					} else if ("CURTAIN_ELEC".equals(type)) {
						intent.setClass(this,
								AddCurtainProductDevicesActivity.class);
					} else if ("GATEWAY".equals(type)) {
						Bundle data2 = new Bundle();
						// The gateway address string from ad is converted to bytes and passed to
						// AddBoxActivity with a fixed port of 3000.
						data2.putByteArray(
								"gateaddr",
								ConvertUtils.boxAddrStringToByteArray(map.get(
										"ad").toString()));
						data2.putInt("gateport", 3000);
						intent.setClass(this, AddBoxActivity.class);
						intent.putExtras(data2);
					} else
						intent.setClass(this, AddProductDeviceActivity.class);
				}
				// Started without a result, so this activity stays open underneath the add screen.
				startActivity(intent);
			}
			break;
		}
	}
}
