/*
 * Shows a grid of device kinds that can be added and sends each tap to the flow that adds that
 * kind. IR appliances go to the IR-device screen, but only once the current room has an IR box;
 * security and electric curtains open their own pickers; everything else opens a QR scanner. The
 * scan comes back through onActivityResult, where the code's "tp" field picks the next screen.
 * Robot and gateway codes are instead registered on the spot through DeviceManager, GatewayManager
 * and RoomManager. Replies from the confirmation dialogs arrive through the same callback and are
 * told apart by request code.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.service.ArrayAdapterService;
import com.zalnelin.ismartandroid2.ui.activity.AddBoxActivity;
import com.zalnelin.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.RedBoxActivity;
import com.zalnelin.ismartandroid2.ui.activity.SafeDeviceSelectActivity;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid screen and click listener for its own GridView; the grid position of a tap indexes straight
 * into gridList.
 */
public class AddDeviceActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView gridView;

	private iSmartApplication app;

	private Context context;

	/**
	 * Request code for the QR scanner launched by addDeviceBtnClick; its result carries the
	 * scanned text under "result".
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * Request code for the "no IR box yet" dialog; RESULTCODE is also a name used by DelDialog,
	 * whose constant is the confirm result checked in onActivityResult.
	 */
	private static final int RESULTCODE = 2;
	/**
	 * Request code for the "camera already added" dialog; confirming it opens RedBoxActivity
	 * instead of scanning.
	 */
	private static final int INTENTCODE = 3;

	/**
	 * Backing list shared by the adapter and onItemClick, so insertion order is both the on-screen
	 * order and the position-to-type mapping.
	 */
	private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();
	private MyArrayAdapter myArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);

		// The application object supplies the current room, whose "room" entry scopes the IR-box
		// and camera lookups.
		this.app = (iSmartApplication) getApplication();
		// Kept for Toast and NetworkServiceConnector calls made from inside the result handler.
		context = this;

		initViewAndData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds one item per device kind (title, type key, icon) and then wires the grid. The
	 * creation order does not matter; only the add order below sets the grid layout.
	 */
	private void initViewAndData() {
		// The red box and the gateway share the "IRMOTE" key, so both tiles fall to the default
		// branch of onItemClick and open the scanner.
		ItemAdapter redbox = new ItemAdapter(getString(R.string.redbox),
				"IRMOTE", R.drawable.zq_add_icon_box);
		ItemAdapter gateway = new ItemAdapter(getString(R.string.zq_gateway),
				"IRMOTE", R.drawable.zq_gateway_add_icon);
		ItemAdapter rgblight = new ItemAdapter(getString(R.string.Smart_bulb),
				"RGBLIGHT", R.drawable.zq_add_icon_bulb);
		ItemAdapter outlet = new ItemAdapter(getString(R.string.smart_outlet),
				"OUTLET", R.drawable.zq_add_icon_socket);
		ItemAdapter ws = new ItemAdapter(getString(R.string.zq_wall_switch),
				"WallSwitch1", R.drawable.zq_add_icon_switch);
		ItemAdapter lampholder = new ItemAdapter(
				getString(R.string.zq_smart_lampholder), "LAMPHOLDER",
				R.drawable.zq_add_icon_lampholder_bg);
		ItemAdapter powercontrol = new ItemAdapter(
				getString(R.string.zq_power_control), "POWERCONTROL1",
				R.drawable.zq_add_icon_powercontrol);
		ItemAdapter touchswitch = new ItemAdapter(
				getString(R.string.zq_touch_switch), "TouchSwitch1",
				R.drawable.zq_add_icon_touchswitch);
		ItemAdapter lightgroup = new ItemAdapter(
				getString(R.string.zq_light_group), "RGBLIGHT_GROUP",
				R.drawable.zq_add_icon_bulb1);
		ItemAdapter tv = new ItemAdapter(getString(R.string.tv), "TV",
				R.drawable.zq_add_icon_tv);
		ItemAdapter kt = new ItemAdapter(getString(R.string.air), "KT",
				R.drawable.zq_add_icon_airconditioning);
		ItemAdapter dvd = new ItemAdapter(getString(R.string.dvd), "DVD",
				R.drawable.zq_add_icon_dvd);
		ItemAdapter tvbox = new ItemAdapter(getString(R.string.stb), "TVBOX",
				R.drawable.zq_add_icon_tvbox);
		ItemAdapter fan = new ItemAdapter(getString(R.string.fan), "FAN",
				R.drawable.zq_add_icon_fan);
		ItemAdapter curtain_elec = new ItemAdapter(
				getString(R.string.zq_smart_curtain), "CURTAIN_ELEC",
				R.drawable.zq_add_icon_curtain);
		ItemAdapter camera = new ItemAdapter(
				getString(R.string.camera_devices_name), "CAMERA",
				R.drawable.zq_add_icon_camera);
		ItemAdapter envsener = new ItemAdapter(getString(R.string.pm2_5),
				"ENVSENSER", R.drawable.zq_icon_environment);
		ItemAdapter safe = new ItemAdapter(getString(R.string.smart_security),
				"SECURITY", R.drawable.zq_add_icon_security);
		ItemAdapter cellingLamp = new ItemAdapter(
				getString(R.string.title_activity_celling_lamp),
				"CELLING_LAMP", R.drawable.celling_lamp_add_selctor);
		ItemAdapter cellingLamp2 = new ItemAdapter(
				getString(R.string.title_activity_celling_lamp_single),
				"SINGLE_CELLING_LAMP", R.drawable.celling_lamp_single_selector);
		ItemAdapter custom = new ItemAdapter(getString(R.string.custom),
				"CUSTOM", R.drawable.zq_add_icon_custom);
		ItemAdapter robot = new ItemAdapter(getString(R.string.add_robot),
				"ROBOT", R.drawable.rebot_add_selector);

		ItemAdapter projector = new ItemAdapter(
				getString(R.string.projector), "PROJECTOR",
				R.drawable.zp_add_projector);
		ItemAdapter iptv = new ItemAdapter(getString(R.string.iptv), "IPTV",
				R.drawable.add_iptv_device);

		gridList.add(redbox);
		gridList.add(gateway);

		gridList.add(rgblight);
		gridList.add(outlet);
		gridList.add(lampholder);
		gridList.add(ws);
		gridList.add(powercontrol);
		gridList.add(touchswitch);
		gridList.add(lightgroup);
		gridList.add(tv);
		gridList.add(kt);
		gridList.add(dvd);
		gridList.add(tvbox);
		gridList.add(fan);

		gridList.add(projector);
		gridList.add(iptv);

		gridList.add(camera);
		gridList.add(envsener);
		gridList.add(safe);
		gridList.add(cellingLamp);
		gridList.add(cellingLamp2);
		gridList.add(custom);
		gridList.add(curtain_elec);
		gridList.add(robot);

		// adapterService is a field initializer, so it is already set when this runs during
		// onCreate.
		myArrayAdapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.grid_item_add_device, gridList, adapterService);

		gridView = (GridView) findViewById(R.id.gridView);
		// A transparent selector hides the default highlight drawn behind a pressed cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(myArrayAdapter);
		gridView.setOnItemClickListener(this);

		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Binds one grid cell: fills the icon and title views of the grid_item_add_device layout from
	 * the item at that position.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		@Override
		public void getView(List list, int postion, View convertview,
				ViewGroup parent) {
			ItemAdapter item = (ItemAdapter) list.get(postion);
			ImageView type_img = (ImageView) convertview
					.findViewById(R.id.type_img);
			TextView type_text = (TextView) convertview
					.findViewById(R.id.type_text);
			type_img.setImageResource(item.getBgId());
			type_text.setText(item.getTitle());
		}
	};

	/**
	 * Routes a tap by the item's type key. Example: "TV" is in the first list and goes to
	 * addIrDeviceBtnClick, "SECURITY" opens SafeDeviceSelectActivity, and "OUTLET" matches nothing
	 * so it opens the scanner.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ItemAdapter item = gridList.get(position);
		String type = item.getDeviceType();

		if ("KT".equals(type) || "DVD".equals(type) || "PROJECTOR".equals(type)
				|| "IPTV".equals(type) || "FAN".equals(type)
				|| "TV".equals(type) || "TVBOX".equals(type)
				|| "CUSTOM".equals(type) || "RGBLIGHT_GROUP".equals(type)
				|| "CURTAIN".equals(type) || "CELLING_LAMP".equals(type)
				|| "SINGLE_CELLING_LAMP".equals(type)) {
			addIrDeviceBtnClick(type);
		} else if ("SECURITY".equals(item.getDeviceType())) {
			Intent intent = new Intent(getApplicationContext(),
					SafeDeviceSelectActivity.class);
			startActivity(intent);
		} else if ("CAMERA".equals(item.getDeviceType())) {
			// Counts cameras already in the current room; one or more shows the DelDialog instead
			// of scanning.
			List<DeviceModel> list = DeviceManager.getInstance()
					.getDeviceByTypeAtRoom("CAMERA",
							app.getCurrentRoom().get("room"));
			if (list.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("replaceTip",
						getResources().getString(R.string.zq_add_camera_has_one_already));
				bundle.putString("sureText", getResources().getString(R.string.ok));
				Intent intent = new Intent(getApplicationContext(),
						DelDialog.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, INTENTCODE);
			} else {
				addDeviceBtnClick(type);
			}
		} else if ("CURTAIN_ELEC".equals(item.getDeviceType())) {
			Intent intent = new Intent();
			intent.setClass(this, AddCurtainProductDevicesActivity.class);
			startActivity(intent);
		} else {
			addDeviceBtnClick(type);
		}

	}

	/**
	 * Asks the user to add an IR box first; a confirm reply comes back under RESULTCODE and starts
	 * the scanner with "IRMOTE".
	 */
	private void onNoIRBoxes() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.you_have_not_add_infrared_devices));
		bundle.putString("sureText", getResources().getString(R.string.add));
		Intent intent = new Intent(getApplicationContext(), DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULTCODE);
	}

	/**
	 * Needs at least one IR box in the current room unless the type is a ceiling lamp, single
	 * ceiling lamp or light group. Example: "TV" in a room with no box shows the dialog and
	 * returns, while "CELLING_LAMP" in the same room goes straight to AddIRDeviceActivity.
	 */
	private void addIrDeviceBtnClick(String irDeviceType) {
		List<DeviceModel> devList = DeviceManager.getInstance().getIRBoxAtRoom(
				app.getCurrentRoom().get("room"));
		// Ceiling lamps and light groups do not need an IR box
		if (!irDeviceType.equals("CELLING_LAMP")
				&& !irDeviceType.equals("SINGLE_CELLING_LAMP")
				&& devList.size() < 1 && !irDeviceType.equals("RGBLIGHT_GROUP")) {
			onNoIRBoxes();
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("irdevicetype", irDeviceType);
		intent.setClass(this, AddIRDeviceActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the scanner for a result. CLEAR_TOP removes any activities stacked above an existing
	 * scanner instance in the task, and the tapped type travels along as "type".
	 */
	private void addDeviceBtnClick(String type) {
		Intent intent = new Intent();
		intent.setClass(AddDeviceActivity.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	/**
	 * All three request codes end here; only the scanner branch reads data, so the dialog branches
	 * work even if data is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");

				Intent intent = new Intent();
				intent.putExtra("barcode", scanResult);

				// The scanner returns the tapped type as "devicesType". It is passed on as
				// "deviceType" and used below only for the camera fallback.
				String clickType = bundle.getString("devicesType");
				intent.putExtra("deviceType", clickType);

				// The scan text is parsed into a key map; "tp" is the device type written in the
				// code and "ad" is its address.
				Map<String, String> deviceInfo = JSONParsing
						.GetBarCodeContent(scanResult);
				GLog.v("LZP", deviceInfo.toString());

				String devicesType = deviceInfo.get("tp");
				GLog.v("LZP", "ScanType:" + devicesType + " Click type:"
						+ clickType);
				// With no "tp", a text containing "ROBOT" is read as a JSON object with a "device"
				// array. Any other text is treated as a camera code.
				if (devicesType == null || "".equals(devicesType)) {
					if (scanResult.contains("ROBOT")) {
						GLog.v("LZP", "barcode:" + scanResult);

						try {
							JSONObject resultDvc = new JSONObject(scanResult);
							JSONArray array = resultDvc.getJSONArray("device");
							if (array != null) {
								// Each entry is handled by its own "tp". A duplicate robot MAC
								// shows a toast and returns at once, so entries after it are
								// skipped and the screen stays open.
								for (int i = 0; i < array.length(); i++) {
									JSONObject json_obj = (JSONObject) array
											.get(i);
									if (json_obj != null
											&& json_obj.getString("tp").equals(
													"ROBOT")) {
										String ver = json_obj.getString("ver");
										String macAddress = json_obj
												.getString("ad");
										// 判断是否存在
										DeviceModel robot = DeviceManager
												.getInstance()
												.getDeviceByMac(macAddress);

										if (robot != null) {
											// 存在
											Toast.makeText(context,
													R.string.zq_exits_device,
													Toast.LENGTH_SHORT).show();
											return;
										}
										iSmartApplication.getApp()
										.setRoomFragmentsModify(true);
										// The modify flag is raised before the add so that room
										// pages rebuild and show the new robot.
										DeviceManager
										.getInstance()
										.addRobotDevice(macAddress, ver);
									} else if (json_obj != null
											&& json_obj.getString("tp").equals(
													"GATEWAY")) {
										// 增加自己的网关，并绑定到全部房间
										String macAddress = json_obj
												.getString("ad");
										// 判断是否存在
										if (GatewayManager.getInstance()
												.getGatewyByMac(macAddress) != null) {
											GLog.v("LZP", "已存在相同网关 绑定到全部房间");
										} else {
											// The new gateway's index is the current count and its
											// name is the gateway label plus that count. Example:
											// with two gateways stored, it becomes index 2, named
											// label + "2".
											int length = GatewayManager
													.getInstance()
													.getAllGateway().size();

											GatewayManager
													.getInstance()
													.addGateway(
															macAddress,
															getResources()
																	.getString(
																			R.string.zq_gateway)
																	+ length,
															length);
											// Binds the new gateway to every room before asking
											// the network service to reload gateways.
											RoomManager.getInstance()
													.updateAllRoomBoxBindding(
															macAddress);
											iSmartApplication.getApp()
													.setRoomFragmentsModify(
															true);

											// 再给服务端命令
											NetworkServiceConnector.getInstance(
													context).reloadGateway();

										}

									}

								}
								// Reached only if no duplicate robot was found. Success is shown
								// and the screen closes even when the array held no matching
								// entries.
								Toast.makeText(this, R.string.device_success,
										Toast.LENGTH_SHORT).show();
								finish();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.please_scan_right_code,
									Toast.LENGTH_SHORT).show();
						}
						// Ends the scanner case here so the startActivity at the end of the branch
						// is not reached for robot codes.
						break;

					} else {
						// 此处为摄像头
						intent.putExtra("from", 1);// 1为扫描二维码
						intent.setClass(this, AddCameraDevicesActivity.class);
					}

				} else if ("MAGNET".equals(devicesType)
						|| "PIR_SENSOR".equals(devicesType)) {
					intent.setClass(this, AddSafeDeviceActivity.class);
				} else if ("TouchSwitch1".equals(devicesType)
						|| "TouchSwitch2".equals(devicesType)
						|| "TouchSwitch3".equals(devicesType)) {
					intent.setClass(this, AddTouchSwitchActivity.class);
				} else if ("CURTAIN_ELEC".equals(devicesType)) {
					intent.setClass(this, AddCurtainProductDevicesActivity.class);
				} else if ("CAMERA".equals(clickType)) {
					// 此处为摄像头
					intent.putExtra("from", 1);// 1为扫描二维码
					intent.setClass(this, AddCameraDevicesActivity.class);
				} else if ("GATEWAY".equals(devicesType)) {
					// 扫描到网关二维码
					Bundle bundleNew = new Bundle();

					// The gateway's "ad" string is turned into a byte address for AddBoxActivity,
					// together with a fixed port and the limited broadcast address.
					bundleNew.putByteArray("gateaddr",
							ConvertUtils.boxAddrStringToByteArray(deviceInfo
									.get("ad").toString()));
					bundleNew.putInt("gateport", 3000);
					bundleNew.putString("gateipaddr", "255.255.255.255");

					intent.setClass(AddDeviceActivity.this,
							AddBoxActivity.class);
					intent.putExtras(bundleNew);

				} else {
					// Any other scanned type, such as "OUTLET", goes to the generic product-add
					// screen with the barcode and tapped type.
					intent.setClass(this, AddProductDeviceActivity.class);
				}

				startActivity(intent);
			}
			break;
		case RESULTCODE:
			if (resultCode == DelDialog.RESULTCODE) {
				// The user confirmed adding an IR box, so the scanner opens with the red box /
				// gateway key.
				addDeviceBtnClick("IRMOTE");
			}
			break;
		case INTENTCODE:
			if (resultCode == DelDialog.RESULTCODE) {
				Intent intent = new Intent(AddDeviceActivity.this,
						RedBoxActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
