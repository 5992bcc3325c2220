/*
 * Screen for registering a safety device, such as a door or PIR sensor, that has been read from a
 * scanned barcode. onCreate takes the device type from the "deviceType" extra. A barcode "tp"
 * value replaces that type only when it is PIR_SENSOR. onCreate then sets the title, binds the
 * type combo box and the current room, and closes the screen if the barcode's "ad" address already
 * belongs to a device. Pressing save validates the typed name, stores the device through
 * DeviceManager, and opens MatchSafetyDeviceActivity. checkDeviceName fills deviceName, which
 * save() reads, so it has to run first.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SpinnerListData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.ComboBox;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class AddSafeDeviceActivity extends Activity{
	/**
	 * Type code passed to addDevice and to the matching screen; set in onCreate, then overwritten
	 * by BindDeviceTypeSpinner and by later combo box clicks.
	 */
	private String selectedDeviceType;
	private String selectedDeviceTypeName;
	private String selectedRooms;
	private String devicetype="DOOR";
	private List<Map<String, String>> typeMaps;
	/**
	 * Parsed barcode fields; the "tp", "ad" and "ver" keys are read from it.
	 */
	private Map<String, String> barcodeContent;
	private TextView textTile;
	private String deviceName;
	private iSmartApplication isapp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_safe_device);
		isapp = (iSmartApplication)getApplication();
		
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddSafeDeviceActivity.this.finish();
			}
		});
		String deviceTypeTemp = getIntent().getStringExtra("deviceType");
		if(deviceTypeTemp!=null){
			this.devicetype=deviceTypeTemp;
		}
		GLog.d("sky", "Click Device type:"+this.devicetype);
		final String barcode = getIntent().getStringExtra("barcode");
		// Any barcode type other than PIR_SENSOR (compared ignoring case) keeps the type from the
		// extra, or DOOR when there was none.
		if(barcode!=null){
			barcodeContent = JSONParsing.GetBarCodeContent(barcode);
			String type = barcodeContent.get("tp").toString();
			if(type.equalsIgnoreCase("PIR_SENSOR")){
				this.devicetype=type;
			}
		}
		selectedDeviceType=devicetype;
		Button savebtn = (Button) findViewById(R.id.editBtn);
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When the name fails validation the screen stays open.
				if (!checkDeviceName()) {
					return;
				}
				if (save()) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.device_success),Toast.LENGTH_SHORT).show();
					isapp.setRoomFragmentsModify(true);
					Intent it = new Intent(AddSafeDeviceActivity.this, MatchSafetyDeviceActivity.class);
					it.putExtra("deviceType", selectedDeviceType);
					// The address is read again from the barcode string the listener captured.
					Map<String, String> map =JSONParsing.GetBarCodeContent(barcode);
					String mac = map.get("ad");
					it.putExtra("mac", mac);
					// If MatchSafetyDeviceActivity is already in the task, the activities above it
					// are cleared before it is shown.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					
					AddSafeDeviceActivity.this.finish();
				}
			}

		});
		
		textTile = (TextView)findViewById(R.id.title_text);
		// Four type codes get fixed titles. Every other code is looked up in the safety type list
		// so that its display name can be used.
		if(selectedDeviceType.equals("RGBLIGHT_GROUP")){
			textTile.setText(R.string.zq_add_light_group_device);
			
		}else if(selectedDeviceType.equals("CELLING_LAMP")){
			textTile.setText(getResources().getString(R.string.add)+
					getResources().getString(R.string.title_activity_celling_lamp));
		}else if(selectedDeviceType.equals("SINGLE_CELLING_LAMP")){
			textTile.setText(getResources().getString(R.string.add)+
					getResources().getString(R.string.title_activity_celling_lamp_single));
		}else if(selectedDeviceType.equals("CUSTOM")){
			textTile.setText(R.string.add_customer_devices);
		}else{
			typeMaps = SpinnerListData.getSafetyTypes(getApplicationContext());
			// A type that is not in the list resolves to index 0, so the first entry's type and
			// name are used.
			int index = this.getTypeIndex(typeMaps, devicetype);
			this.selectedDeviceType = typeMaps.get(index).get("type");
			selectedDeviceTypeName = typeMaps.get(index).get("name");
			textTile.setText(getResources().getString(R.string.add)+selectedDeviceTypeName);
		}
		// This runs for every type, including the four with fixed titles, and the type it resolves
		// replaces the one chosen above.
		this.BindDeviceTypeSpinner(this.devicetype);
		this.BindRoomsSpinner();
		
		// Runs after the views are bound. When the address is already registered, the screen
		// closes and the "same device" toast from checkDeviceMacExist stays visible.
		if(barcodeContent != null && this.checkDeviceMacExist(barcodeContent.get("ad"))){
			this.finish();
		}
	}
	
	/**
	 * Reuses typeMaps when onCreate has already loaded it, preselects the matching entry and keeps
	 * both selected fields in step with user picks.
	 */
	private void BindDeviceTypeSpinner(String irdevicetype) {
		ComboBox comboBox = (ComboBox) findViewById(R.id.typeBox);
		if (typeMaps == null) {
			typeMaps = SpinnerListData.getSafetyTypes(getApplicationContext());
		}
		int index = this.getTypeIndex(typeMaps, irdevicetype);
		selectedDeviceTypeName = typeMaps.get(index).get("name");
		selectedDeviceType = typeMaps.get(index).get("type");
		comboBox.setContents(typeMaps,index);
		comboBox.setItemClickListener(new ComboBox.listItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				selectedDeviceTypeName =  typeMaps.get(position).get("name");
				selectedDeviceType =  typeMaps.get(position).get("type");
			}
		});
	}
	
	/**
	 * selectedRooms keeps the raw room key. Only the displayed text is translated: a key
	 * containing "guogee_" is looked up as a string resource field of that exact name, and the raw
	 * key is shown if no such field exists.
	 */
	private void BindRoomsSpinner(){
		TextView comboBox = (TextView) findViewById(R.id.roomBox);
		GLog.v("LZP",isapp.getCurrentRoom().toString());
		String room = isapp.getCurrentRoom().get("room");
		selectedRooms = room;
		if(room.contains("guogee_")){
			try {
				Class<R.string> res = R.string.class;
				Field field;
				field = res.getField(room);
				room = getString(field.getInt(null));
			} catch (Exception e) {
				room = isapp.getCurrentRoom().get("room");
			}			
		}
		comboBox.setText(room);
	}

	/**
	 * Returns the first entry whose "type" equals name exactly (case-sensitive). It returns 0 when
	 * nothing matches or the list is empty.
	 */
	private int getTypeIndex(List<Map<String, String>> maps, String name) {
		int index = 0;
		for (int i = 0; i < maps.size(); i++) {
			if (maps.get(i).get("type").equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private boolean getDeviceFromName(String name) {
		DeviceModel device = DeviceManager.getInstance().getDeviceByName(name);
		if (device != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Besides returning the result, this shows the "same device" toast when a device with this
	 * address exists.
	 */
	private boolean checkDeviceMacExist(String mac){
		boolean exists = false;
		DeviceModel device = DeviceManager.getInstance().getDeviceByMac(mac);
		if(device != null){
			 Toast.makeText(getApplicationContext(),getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
			 exists = true;
		}
		return exists;
	}
	
	/**
	 * deviceName is stored even when the check fails. An empty name toasts and returns false. A
	 * taken name toasts and returns false. A failed Constant.checkDeviceName returns false with no
	 * toast from this method. Any exception is logged and the method returns false.
	 */
	private boolean checkDeviceName() {
		boolean result = false;
		try {
			boolean isPass = false;
			EditText et = (EditText) this.findViewById(R.id.device_name_edit);
			String editvalue = et.getText().toString();
			deviceName = editvalue;
			if(!editvalue.equals("")){
				String local = getResources().getConfiguration().locale.getCountry();
				if(Constant.checkDeviceName(isapp, local, editvalue)){
					if (!getDeviceFromName(editvalue)) {
						isPass =true;
					} else {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
					}
				}else{
					return result;
				}
			}else{
				 Toast.makeText(getApplicationContext(),getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
				isPass = false;
			}
			
			result = isPass;

		} catch (Exception e) {
			GLog.e("AddProductDeviceActivity.Save",e.toString());
		}
		return result;
	}
	
	/**
	 * The version comes from the barcode "ver" text parsed as an integer, so a non-numeric value
	 * throws NumberFormatException.
	 */
	private boolean save() {
		return DeviceManager.getInstance().addDevice(
				barcodeContent.get("ad"),
				Constant.getDeviceVersion(selectedDeviceType, Integer.valueOf(barcodeContent.get("ver").toString())),
				selectedDeviceType, deviceName, selectedRooms);
	}
}
