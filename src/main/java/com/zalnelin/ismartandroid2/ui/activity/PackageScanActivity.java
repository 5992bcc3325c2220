/*
 * Loads a device package by scanning a code. The scanned text supplies a package id and password,
 * which are sent with the current user's name to the remote service, and a successful reply
 * replaces the local setup. onClick opens the scanner directly, or, when devices already exist,
 * first asks for confirmation through DelDialog, whose result then opens the scanner. The reply
 * handler deletes devices, gateways, scene actions and cameras, then recreates gateways (bound to
 * every room) and devices from the returned array before returning to MainActivity. The room and
 * device lists captured in onCreate are the state those later steps read.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageScanActivity extends Activity implements View.OnClickListener{
	private String pkgID;
	private String pkgPWD;
	private ProgressDialog progressDialog;
	/**
	 * Request code for the scanner; onActivityResult checks only the result code, so this value
	 * serves only to start the scanner for a result.
	 */
	private static int SCAN_PACKAGE_CODE = 0xFF;
	/**
	 * Room maps taken in onCreate; BindGateToAllRooms reads the "id" entry of each to bind
	 * gateways.
	 */
	private List<Map<String,String>> rooms;
	/**
	 * Devices present when the screen opened; this list decides whether confirmation is needed and
	 * is the set deleted before a package is loaded.
	 */
	private List<DeviceModel> devicesAll;
	private iSmartApplication isapp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_scan);
		isapp = (iSmartApplication) getApplicationContext();
		TextView  button = (TextView) findViewById(R.id.btn_scan);
		button.setOnClickListener(this);
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		// Each room's model map is copied here, so gateway binding later uses the rooms as they
		// were when the screen opened.
		rooms = new ArrayList<Map<String,String>>();
		List<RoomModel> list = RoomManager.getInstance().getAllRoom();
        for(int i = 0;i <list.size();i++) {
        	rooms.add(list.get(i).getModelMap());
        }
		devicesAll = DeviceManager.getInstance().getAllDevice();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backBtn :
			finish();
			break;
		case R.id.btn_scan :
			// Loading a package wipes existing devices, so confirmation comes first;
			// DelDialog.RESULTCODE is passed as the request code and is matched as a result code
			// in onActivityResult.
			if(devicesAll.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("replaceTip", getResources().getString(R.string.ensure_load_package));
				bundle.putString("sureText", getResources().getString(R.string.ok));
				Intent intent = new Intent(PackageScanActivity.this, DelDialog.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, DelDialog.RESULTCODE);
			}else {
				Intent it = new Intent(PackageScanActivity.this,
						MipcaActivityCapture.class);
				it.putExtra("type", "package");
				startActivityForResult(it, SCAN_PACKAGE_CODE);
			}
			
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is examined: RESULT_OK carries the scan text, and
		// DelDialog.RESULTCODE means the user confirmed and the scanner should open.
		if (resultCode == RESULT_OK) {
			try {
				// The scan text must be JSON with "pkgid" and "pwd"; a missing key or non-JSON
				// text throws JSONException and shows the wrong-code toast instead of sending a
				// request.
				JSONObject obj = new JSONObject(data.getExtras().get("result")
						.toString());
				pkgID = obj.getString("pkgid");
				pkgPWD = obj.getString("pwd");
				requestMessage();
				Log.v("LZP", obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.please_scan_right_code,
						Toast.LENGTH_SHORT).show();
			}
		} else if(resultCode == DelDialog.RESULTCODE) {
			Intent it = new Intent(PackageScanActivity.this,
						MipcaActivityCapture.class);
				it.putExtra("type", "package");
				startActivityForResult(it, SCAN_PACKAGE_CODE);
		}
	}
	
	private void requestMessage() {
		// Indeterminate, non-cancelable dialog; both response callbacks dismiss it if it is still
		// showing.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.being_loaded),
				getResources().getString(R.string.please_wait), true, false);
		// If encryption throws, the raw password is sent instead.
		String encodePwd = pkgPWD;
		try {
			encodePwd = ConvertUtils.enCrypt(pkgPWD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RemoteUserService.requestPackageInfo(pkgID, encodePwd, isapp.getIsmartuser().getUserName(),
					new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, String content) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					try {
						// A status other than 200 on the success path does nothing, not even a
						// toast.
						if (statusCode == 200) {
							JSONObject obj = new JSONObject(content);
							boolean resultflag = obj.getBoolean("result");
							if (resultflag) {
								JSONArray arr = obj.getJSONArray("value");
								GLog.v("LZP", arr.toString());
								
								// 删除设备
								for(int i = 0;i<devicesAll.size();i++) {
									DeviceManager.getInstance().deleteDeviceById(
											Integer.valueOf(devicesAll.get(i).getId()));
								}
								GLog.v("LZP","删除设备成功");
								//删除网关
								GatewayManager.getInstance().deleteAllGateway();
								// Clears every room's gateway binding before package gateways are
								// bound again; reloadGateway is called after each change to the
								// gateway table, here and in addGateBindding.
								RoomManager.getInstance().updateAllRoomBoxBinddingNull();
								NetworkServiceConnector.getInstance(isapp).reloadGateway();
								//删除安防与场景
								SceneActionManager.getInstance().deleteAllAction();
								CameraManager.getInstance().deleteAllCamera();
								GLog.v("LZP","删除网关成功");
								
								// Each entry needs "tp" and "ad"; a "GATEWAY" entry is stored and
								// bound to every room, and any other type becomes a device with
								// either a camera record or two scene actions.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject device = arr.getJSONObject(i);
									if(device.getString("tp").equals("GATEWAY")) {
										Log.v("LZP",device.toString());
										addGateBindding(device.getString("ad"));
										//把网关绑定到所有房间
										BindGateToAllRooms(device.getString("ad"));
									}else {
										addDevices(device);
									}
								}
								
								// Marks the room fragments as modified before returning to
								// MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
								isapp.setRoomFragmentsModify(true);
								Toast.makeText(getApplicationContext(), R.string.data_reload_success, Toast.LENGTH_SHORT)
										.show();
								Intent it = new Intent(PackageScanActivity.this,
										MainActivity.class);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
							} else {
								// On a false result, errno is mapped to a message by showErrInfo;
								// any parse failure above lands in the catch and shows data_error.
								int id = obj.getInt("errno");
								int tempId = showErrInfo(id);
								Toast.makeText(getApplicationContext(),tempId , Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						GLog.v("LZP",e.toString());
						Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
				}

			});
		
	}
	
	/**
	 * Names a device after its type's display name plus a running number: with two devices of that
	 * "tp" already stored, size is 3, so the name ends in 3 and orders is 3. Exceptions are logged
	 * and swallowed, so one bad entry does not stop the loop.
	 */
	private void addDevices(JSONObject obj) throws JSONException {
		try {
			GLog.v("LZP", obj.toString());
			List<DeviceModel> deviceList = DeviceManager.getInstance().getDeviceByType(obj.getString("tp"));

			int size = deviceList.size() + 1;

			DeviceModel deviceModel = new DeviceModel();
			deviceModel.setName(getResources().getString(ConvertUtils.getDeviceName(obj.getString("tp")))
					+ size);
			deviceModel.setDevicetype(obj.getString("tp"));
			deviceModel.setRctype(obj.getString("tp"));
			deviceModel.setDeviceversion(Integer.valueOf(obj.getString("ver")));
			deviceModel.setRcdeviceaddr(obj.getString("ad"));
			deviceModel.setSystemid("0");
			deviceModel.setVisible(1);
			// Devices are placed in the application's current room, not in a room taken from the
			// package.
			deviceModel.setRoom(isapp.getCurrentRoom().get("room"));
			deviceModel.setOrders(size);

			DeviceManager.getInstance().addDevice(deviceModel);
			// Cameras get a camera record; every other device gets two scene actions, action 2 in
			// scene "guogee_out" and action 1 in "guogee_home".
			if("CAMERA".equals(obj.getString("tp"))) {
				CameraModel model = new CameraModel();
				model.setCameraID(obj.getString("ad"));
				model.setLoginName("admin");
				model.setLoginPwd("admin");
				model.setVendor(1);
				model.setReserve(getResources().getString(ConvertUtils.getDeviceName(obj.getString("tp"))));
				CameraManager.getInstance().addCamera(model);
			}else {
				GLog.v("LZP", "tp:"+obj.getString("ad"));
				SceneActionModel model = new SceneActionModel();
				model.setDevMac(obj.getString("ad"));
				model.setActionId(2);
				model.setData("");
				model.setScene("guogee_out");
				model.setOrders(0);
				SceneActionManager.getInstance().addSceneAction(model);
				
				SceneActionModel modelTwo = new SceneActionModel();
				modelTwo.setDevMac(obj.getString("ad"));
				modelTwo.setActionId(1);
				modelTwo.setData("");
				modelTwo.setScene("guogee_home");
				modelTwo.setOrders(0);
				SceneActionManager.getInstance().addSceneAction(modelTwo);
			}

		} catch (Exception e) {
			GLog.v("LZP",e.toString());
		}
	}
	
	/**
	 * 添加网关
	 * 
	 * @param gateaddr
	 */
	private void addGateBindding(String gateaddr) {
		try {
			// The current gateway count is both the new gateway's index and the suffix of its
			// name, so the first gateway after the wipe gets 0.
			int size = GatewayManager.getInstance().getAllGateway().size();
			GatewayManager.getInstance().addGateway(gateaddr,getResources().getString(R.string.zq_gateway) + size , size);
			NetworkServiceConnector.getInstance(isapp).reloadGateway();

		} catch (Exception e) {
			GLog.e("FirstActivity.BindGateToAllRooms", e.toString());
		}
	}
	
	/**
	 * 绑定网关到所有房间
	 * 
	 * @param gateaddrstr
	 */
	private void BindGateToAllRooms(String gateaddrstr) {
		try {
			GLog.d("BindGateToAllRooms", "gateaddr = "+gateaddrstr );
			// Overwrites each room's box binding with this address, so when several gateways
			// arrive, the last one processed is the one bound to every room.
			for (int i = 0; i < rooms.size(); i++) {
				RoomManager.getInstance().updateAppointedRoomBoxBindding(gateaddrstr, Integer.valueOf(rooms.get(i).get("id")));
			}

		} catch (Exception e) {
			GLog.e("AssociateRoomActivity.BindGateToAllRooms", e.toString());
		}
		
	}

	/**
	 * Maps the server errno to a string resource; unknown codes fall back to package_not_exist.
	 */
	private int showErrInfo(int id) {
		int returnId;
		switch (id) {
		case 100001:
			returnId = R.string.package_not_exist;
			break;
		case 100002:
			returnId = R.string.package_pwd_wrong;
			break;
		case 100003:
			returnId = R.string.package_set_failed;
			break;
		case 100004:
			returnId = R.string.package_not_login;
			break;
		default:
			returnId = R.string.package_not_exist;
			break;
		}
		return returnId;
	}
}
