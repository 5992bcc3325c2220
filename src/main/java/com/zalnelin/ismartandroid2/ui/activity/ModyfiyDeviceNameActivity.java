/*
 * Lets the user rename a gateway or device whose data arrives as a map in the "DeviceData" extra.
 * Wall switches with 2–4 gangs get one name field per gang, and their names are stored as one
 * string joined by "&&". onCreate reads the extras, then init builds and prefills the fields. The
 * complete button runs modifyDeviceDisplayName, which validates each shown field and rejects names
 * that another device already uses, then calls save to persist the result. Leaving depends on
 * "from": a camera-settings caller gets a result back, while any other caller is sent to
 * RedBoxActivity.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.Map;

public class ModyfiyDeviceNameActivity extends Activity implements View.OnClickListener{
	private ImageButton back;//返回
	private Button complete;//完成
	
	/**
	 * Rows for the second to fourth names; only the first deviceTypeNum of them are made visible.
	 */
	private RelativeLayout[] rels=new RelativeLayout[3];
	
	private Map<String, String> map;
	private String from;//设备来源
	
	/**
	 * Count of extra name fields beyond the first: 0 for ordinary devices, 1–3 for WallSwitch2–4,
	 * set by checkDeviceTypeNum.
	 */
	private int deviceTypeNum=0;//获取类型多余标记
	/**
	 * Index 0 is always shown; indexes 1..deviceTypeNum belong to the rows in rels.
	 */
	private EditText[] edits=new EditText[4];
	private iSmartApplication isapp;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modyfiy_device_name);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			SerializableMap serMap=(SerializableMap) bundle.get("DeviceData");//获取传过来的Map数据
			map = serMap.getMap();
			from = this.getIntent().getStringExtra("from");
		}
		TextView text=(TextView) this.findViewById(R.id.mac_text);
		text.setVisibility(View.VISIBLE);
		// Gateways are shown by boxId and other devices by rcdeviceaddr; save uses the same split
		// between gateways and devices.
		if(map.get("devicetype").equals("GATEWAY")){
			text.setText(map.get("boxId"));//Box ID
		}else{
			text.setText(map.get("rcdeviceaddr"));//设置地址
		}
		
		GLog.v("LZP", map.toString());
		
		init();

		isapp = (iSmartApplication) getApplication();
	}

	//初始化数据
	private void init() {
		back=(ImageButton) this.findViewById(R.id.backBtn);
		complete=(Button) this.findViewById(R.id.compeleBtn);
		
		back.setOnClickListener(this);
		complete.setOnClickListener(this);
		
		rels[0]=(RelativeLayout) this.findViewById(R.id.renamelayout2);
		rels[1]=(RelativeLayout) this.findViewById(R.id.renamelayout3);
		rels[2]=(RelativeLayout) this.findViewById(R.id.renamelayout4);
		
		edits[0]=(EditText) this.findViewById(R.id.device_name_1);
		edits[1]=(EditText) this.findViewById(R.id.device_name_2);
		edits[2]=(EditText) this.findViewById(R.id.device_name_3);
		edits[3]=(EditText) this.findViewById(R.id.device_name_4);
		
		deviceTypeNum = checkDeviceTypeNum(map.get("devicetype"));
		// For WallSwitch3, deviceTypeNum is 2, so rels[0] and rels[1] are shown, giving three name
		// inputs, and the first label switches to a numbered caption.
		if(deviceTypeNum>0){
			for(int i=0;i<deviceTypeNum;i++){
				rels[i].setVisibility(View.VISIBLE);
			}
			TextView text=(TextView) this.findViewById(R.id.rename1);
			text.setText(R.string.zq_add_name_1);
		}
		// A stored name of "Hall&&Porch" fills edits[0] with "Hall" and edits[1] with "Porch". A
		// camera name is put in whole, without splitting.
		String[] names = map.get("name").split("&&");
		if(map.get("devicetype").equals("CAMERA")){
			edits[0].setText(map.get("name"));
		}else{
			for(int i=0;i<names.length;i++){
				edits[i].setText(names[i]);
				if(i==0){
					// Puts the cursor after the first name's text.
					edits[i].setSelection(names[i].length());
				}
			}
		}
		
	}

	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			// Coming from camera settings, control returns to the caller as cancelled; otherwise
			// the device list screen is opened.
			if(from!=null && from.equals("SettingCameraDetialActivity")){
				this.setResult(RESULT_CANCELED);
				this.finish();
			}else{
				Intent intent=new Intent(this,RedBoxActivity.class);
				this.startActivity(intent);
				this.finish();
			}
			break;
		case R.id.compeleBtn:
			modifyDeviceDisplayName();
			break;
		default:
			
			break;
		}
	}
	
	
	
	/**
	 * 修改设备显示名字
	 * **/
	public void modifyDeviceDisplayName() 
	{
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		
		//得到修改的内容
		String editvalue=edits[0].getText().toString();
		String editvalue2=edits[1].getText().toString();
		String editvalue3=edits[2].getText().toString();
		String editvalue4=edits[3].getText().toString();
		
		// The first field must be non-empty and pass Constant.checkDeviceName for the locale's
		// country. Each extra field shown for this switch type is then checked the same way. An
		// empty field shows the input_same_device toast. A failed name check just returns without
		// saving.
		if(!editvalue.equals("")){
			Configuration cfg = getResources().getConfiguration();
			String country = cfg.locale.getCountry();

			if(Constant.checkDeviceName(isapp, country, editvalue)){
				if(deviceTypeNum>0){
					if(editvalue2.equals("")){
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.input_same_device), 
								Toast.LENGTH_SHORT).show();
						return;
					}else if(!Constant.checkDeviceName(isapp, country, editvalue2)){
						return;
					}
				}
				if(deviceTypeNum>1){
					if(editvalue3.equals("")){
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.input_same_device), 
								Toast.LENGTH_SHORT).show();
						return;
					}else if(!Constant.checkDeviceName(isapp, country, editvalue3)){
						return;
					}
				}
				if(deviceTypeNum>2){
					if(editvalue4.equals("")){
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.input_same_device), 
								Toast.LENGTH_SHORT).show();
						return;
					}else if(!Constant.checkDeviceName(isapp, country, editvalue4)){
						return;
					}
				}
			}else{
				return;
			}
		}else{
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.input_same_device), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Duplicates are checked field by field. The first clash shows same_device and stops.
		// Names that pass are appended, so a three-gang switch yields "a&&b&&c".
		if(getDeviceFromName(editvalue, edits[0])){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),Toast.LENGTH_SHORT).show();
			return;
		}else{
			String name=editvalue;
			if(deviceTypeNum>0){
				if(getDeviceFromName(editvalue2, edits[1])){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),Toast.LENGTH_SHORT).show();
					return;
				}
				name=name+"&&"+editvalue2;
			}
			if(deviceTypeNum>1){
				if(getDeviceFromName(editvalue3,edits[2])){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),Toast.LENGTH_SHORT).show();
					return;
				}
				name=name+"&&"+editvalue3;
			}
			if(deviceTypeNum>2){
				if(getDeviceFromName(editvalue4,edits[3])){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),Toast.LENGTH_SHORT).show();
					return;
				}
				name=name+"&&"+editvalue4;
			}
			save(name);
		}
	}
	
	/**
	 * WallSwitch2 maps to 1, WallSwitch3 to 2 and WallSwitch4 to 3; any other type, including
	 * null, maps to 0.
	 */
	private int checkDeviceTypeNum(String type){
		int num=0;
		if("WallSwitch2".equals(type)){
			num=1;
		}else if("WallSwitch3".equals(type)){
			num=2;
		}else if("WallSwitch4".equals(type)){
			num=3;
		}
		return num;
	}
	
	/**
	 * Returns true when name equals any "&&" part of any stored device name, and clears editText
	 * in that case. Matches inside a device whose full name equals the name being edited are
	 * skipped, so the device may keep its own names. Example: while editing "Hall&&Porch",
	 * entering "Porch" skips that device but matches another device named "Porch&&Yard".
	 */
	private boolean getDeviceFromName(String name,EditText editText){
		List<DeviceModel> deviceModels;
		deviceModels = DeviceManager.getInstance().getAllDevice();
		for(DeviceModel device:deviceModels){
			String nameTemp=device.getName();
			String[] names = nameTemp.split("&&");
			for(int i=0;i<names.length;i++){
				if(names[i].equals(name)){
					if(!nameTemp.equals(map.get("name"))){
						editText.setText("");
						return true;
					}
				}
			}
		}
		return false;
	}
	
	//数据库保存
	public void save(String name)
	{
		// Set to true only when the storage update succeeds; it decides between the success and
		// failure toast.
		boolean falg = false;
		if(map.get("devicetype").equals("GATEWAY"))
		{
			BoxModel bm = new BoxModel();
			bm.setName(name);
			falg = GatewayManager.getInstance().updateGatewayByBoxMac(bm, map.get("boxId"));
		}
		else 
		{
			// For IR devices, the key records are renamed from the old name to the new one, and
			// only after the device rename succeeded.
			if(map.get("rctype").equals("IR"))
			{
				if(DeviceManager.getInstance().updateDeviceName(name, map.get("name"))){
					falg = DeviceKeyManager.getInstance().modifyDeviceDisplayName(name, map.get("name"));
				}
			}else 
			{
				falg = DeviceManager.getInstance().updateDeviceName(name, map.get("name"));
			}
		}
		if(falg)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success),
					Toast.LENGTH_SHORT).show();
			Intent intent = null;
			// A camera-settings caller gets result code 10 with the first field's text as
			// cameraName. Any other caller sees RedBoxActivity, and the app is flagged so room
			// fragments know the data changed.
			if(from!=null && from.equals("SettingCameraDetialActivity")){
				Intent intentData=new Intent();
				intentData.putExtra("cameraName", edits[0].getText().toString());
				this.setResult(10,intentData);
				this.finish();
			}else{
				intent = new Intent();
				intent.setClass(ModyfiyDeviceNameActivity.this, RedBoxActivity.class);
				this.startActivity(intent);
				this.finish();
				isapp.setRoomFragmentsModify(true);
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rels=null;
		edits=null;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Mirrors the back button's two exit paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(from!=null && from.equals("SettingCameraDetialActivity")){
				this.setResult(RESULT_CANCELED);
				this.finish();
			}else{
				Intent intent=new Intent(this,RedBoxActivity.class);
				this.startActivity(intent);
				this.finish();
			}
		} 

		return super.onKeyDown(keyCode, event); 
	} 
}
