/*
 * Sets up the screen for adding an infrared-forwarded device, a ceiling lamp or a light group,
 * starting from the device type passed in the "irdevicetype" extra. onCreate sets the title from
 * that type. BindDeviceTypeSpinner and BindRoomsSpinner then fill selectedDeviceType,
 * selectedDeviceTypeName and selectedRooms, which the save button reads later. For a light group
 * whose name passes checkDeviceName, the save button passes the name, room and version to
 * EditLightGroupActivity. Otherwise Save() builds a DeviceModel with a generated address and
 * stores it through DeviceManager, and the screen returns to MainActivity. Room preselection
 * reuses AddProductDeviceActivity.getRoomIndex.
 */
package com.zalnelin.ismartandroid2.ui.settings;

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

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SpinnerListData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.activity.EditLightGroupActivity;
import com.zalnelin.ismartandroid2.ui.widge.ComboBox;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加设备各类IR转发的界面
 */
public class AddIRDeviceActivity extends Activity {
	private iSmartApplication isapp;
	public String moteaddr;
	public String devicetype;
	/**
	 * Room rows built from RoomModel.getModelMap(); the "room" value of the chosen row becomes
	 * selectedRooms.
	 */
	private List<Map<String, String>> roomMaps;
	/**
	 * Rows from SpinnerListData.getIRTypes, each holding a "type" value and a display "name".
	 */
	private List<Map<String, String>> typeMaps;
	public String selectedRooms;
	/**
	 * Starts as the raw extra, but BindDeviceTypeSpinner replaces it with the "type" of the
	 * matching typeMaps row; Save() stores and tests this replaced value, not devicetype.
	 */
	public String selectedDeviceType;
	public String selectedDeviceTypeName;
	private TextView textTile;
	public int version;
	/**
	 * Written by checkDeviceName(): it starts as the type's display name and becomes the typed
	 * name only when that name is non-empty and unused.
	 */
	private String lightGroupName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_irremote);
		isapp = (iSmartApplication) getApplication();
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				AddIRDeviceActivity.this.finish();
			}
		});
		

		//这里的deviceType应该为初始设备的类型
		//不能为空，否则会崩溃
		devicetype = getIntent().getExtras().getString("irdevicetype");
		GLog.d("sky", "device light group"+devicetype);
		// Seeded here so the title branches below can test it before BindDeviceTypeSpinner
		// overwrites it.
		selectedDeviceType = devicetype;
		
		Button savebtn = (Button) findViewById(R.id.editBtn);
		savebtn.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				//灯组
				if("RGBLIGHT_GROUP".equals(devicetype)){
					GLog.d("sky", "light_group_flag");
					if(checkDeviceName()){
						GLog.d("sky", "light_group_flag  checkDeviceName");
						Bundle bundle = new Bundle();
						bundle.putString("deviceName", lightGroupName);
						bundle.putString("selectRooms", selectedRooms);
						bundle.putInt("version", version);
						Intent it = new Intent(AddIRDeviceActivity.this,EditLightGroupActivity.class);
						it.putExtras(bundle);
						// CLEAR_TOP together with finish() keeps this screen out of the back stack
						// once the group editor opens, and return skips the Save() path below.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
						return;
					}
				}
				// Save() returns true only after the device has been added through DeviceManager;
				// otherwise this screen stays open.
				if(Save()){
					// The application-wide flag is set before MainActivity is brought to the front
					// with CLEAR_TOP, which removes the activities above it from the task.
					isapp.setRoomFragmentsModify(true);
					Intent it = new Intent(AddIRDeviceActivity.this,MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
				
			}
		});
		
		textTile = (TextView) findViewById(R.id.title_text);
		// Three types and CUSTOM get fixed titles; any other type looks up its display name in the
		// IR type list.
		if(selectedDeviceType.equals("RGBLIGHT_GROUP")){
			textTile.setText(R.string.zq_add_light_group_device);
		}
		else if(selectedDeviceType.equals("CELLING_LAMP")){
			textTile.setText(getResources().getString(R.string.add)+
					getResources().getString(R.string.title_activity_celling_lamp));
		}
		else if(selectedDeviceType.equals("SINGLE_CELLING_LAMP")){
			textTile.setText(getResources().getString(R.string.add)+
					getResources().getString(R.string.title_activity_celling_lamp_single));
		}
		else if("CUSTOM".equals(selectedDeviceType)){
			textTile.setText(R.string.add_customer_devices);
		}
		else{
			typeMaps = SpinnerListData.getIRTypes(getApplicationContext());
			// If devicetype is not in the list, getTypeIndex falls back to index 0, so the title
			// shows the first row's name.
			int index= getTypeIndex(typeMaps,devicetype);
			selectedDeviceType = typeMaps.get(index).get("type");
			selectedDeviceTypeName= typeMaps.get(index).get("name");
			textTile.setText(getResources().getString(R.string.add)+selectedDeviceTypeName);
		}
		
		// Runs for every type, including the special ones above, and sets selectedDeviceType and
		// selectedDeviceTypeName from the IR type list.
		BindDeviceTypeSpinner(devicetype);
		BindRoomsSpinner();

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	private void BindRoomsSpinner() {
		ComboBox comboBox = (ComboBox)findViewById(R.id.roomBox);
		roomMaps = new ArrayList<Map<String,String>>();
		List<RoomModel> list = RoomManager.getInstance().getAllRoom();
		for (int i = 0; i < list.size(); i++) {
			roomMaps.add(list.get(i).getModelMap());
		}
		
		// If the current room is missing from roomMaps, the combo box shows row 0, while
		// selectedRooms below still holds the current room key until the user picks an item.
		int index = AddProductDeviceActivity.getRoomIndex(roomMaps,isapp.getCurrentRoom().get("room"));
		selectedRooms = isapp.getCurrentRoom().get("room");
	
		comboBox.setContents(roomMaps, index);
		comboBox.setItemClickListener(new ComboBox.listItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes roomMaps in the same order that was passed to setContents.
				selectedRooms = roomMaps.get(position).get("room");
			}
		});
	}
	
	private void BindDeviceTypeSpinner(String irdevicetype) {
		TextView text = (TextView)findViewById(R.id.typeBox);
		typeMaps = SpinnerListData.getIRTypes(getApplicationContext());

		// Same lookup as in onCreate; a type absent from typeMaps resolves to row 0 and takes that
		// row's type and name.
		int index= getTypeIndex(typeMaps,irdevicetype);
		selectedDeviceType = typeMaps.get(index).get("type");
		selectedDeviceTypeName= typeMaps.get(index).get("name");
		text.setText(selectedDeviceTypeName);
		
	}
	
	
	/**
	 * Linear scan for the first row whose "type" equals name; it returns 0 rather than -1 when
	 * nothing matches, so callers can index a non-empty list without a bounds check.
	 */
	private int getTypeIndex(List<Map<String, String>> maps, String name) {
		int index =0;
		for (int i = 0; i < maps.size(); i++) {
			if(maps.get(i).get("type").equals(name)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 保存数据库
	 * @return
	 */
	private boolean Save()
	  {
	      boolean rusult = false;
	      String devicesType;
	      try {
	          String name = selectedDeviceTypeName;
	          
	          EditText et = (EditText) findViewById(R.id.device_name_edit);
	          String editvalue = et.getText().toString();
	          // An empty name shows the input_same_device toast. Otherwise
	          // Constant.checkDeviceName validates the text against the locale's country code, and
	          // a rejection makes this method return false without a toast of its own.
	          if (!editvalue.equals("")){
	        	  Locale locale = getResources().getConfiguration().locale;  
	        	  String country = locale.getCountry(); 
	        	  if (Constant.checkDeviceName(isapp, country, editvalue)) {
	        		  // A name already held by a device in DeviceManager shows the same_device
	        		  // toast and nothing is added.
	        		  if (!this.getDeviceFromName(editvalue)) {
	        			  name = editvalue;
	        			  String deviceAdd = "";
	        			  // Ceiling lamps get a random two-byte hex address and rctype REMOTE;
	        			  // every other type gets a sequential IR-<type>-<n> address and rctype
	        			  // IR.
	        			  if (selectedDeviceType.equals("CELLING_LAMP") 
	        					  || selectedDeviceType.equals("SINGLE_CELLING_LAMP")) {
	        				  deviceAdd = getCellingLampAddress();
	        				  devicesType = "REMOTE";
	        				  GLog.v("LZP", "selectedDeviceType:" + selectedDeviceType + " address:" + deviceAdd
											+ " devicesType:" + devicesType);
	        			  } else {
	        				  deviceAdd = getIRAddress(selectedDeviceType);
	        				  devicesType = "IR";
	        				  GLog.v("LZP", "selectedDeviceType:" + selectedDeviceType + " address:" + deviceAdd
											+ " devicesType:" + devicesType);
	        			  }

	        			  DeviceModel deviceModel = new DeviceModel();
				          deviceModel.setName(name);
				          deviceModel.setDevicetype(selectedDeviceType);
				          deviceModel.setRctype(devicesType);
				          deviceModel.setDeviceversion(version);
				          deviceModel.setRcdeviceaddr(deviceAdd);
				          deviceModel.setSystemid("0");
				          deviceModel.setVisible(1);
				          deviceModel.setRoom(selectedRooms);

				          //执行器排序
				  		List<DeviceModel> deviceModels = DeviceManager.getInstance().getAllDevice();
				  		// orders equals the device count before insertion, so with 5 existing
				  		// devices the new one gets 5 and sorts after them.
				  		deviceModel.setOrders(deviceModels.size());

				          DeviceManager.getInstance().addDevice(deviceModel);
				          rusult = true;
	        			  
	        		  } else {
	        			  Toast.makeText(
				                          getApplicationContext(),
				                          this.getResources().getString(
				                                  R.string.same_device), Toast.LENGTH_SHORT)
				                          .show();
	        		  }
	        	  }
	          }
	          else{
	              Toast.makeText(
	                      getApplicationContext(),
	                      this.getResources().getString(
	                              R.string.input_same_device), Toast.LENGTH_SHORT)
	                      .show();
	          }
	          
	      }
	      catch (Exception err) {
	          GLog.e("AddProductDeviceActivity.Save", err.toString());
	          GLog.d("coco", "exception "+err.toString());
	      }
	      
	      return rusult;
	  }

	/**
	 * 生成随机的吸顶灯地址，格式为 xx-xx
	 * @return
	 */
	private String getCellingLampAddress() {
		String result = "";
		String str = "";
		// Math.random()*255 truncates to 0..254, so the value already fits in one byte. Each byte
		// is padded to two hex digits, e.g. 10 becomes "0a" and 254 becomes "fe", giving addresses
		// like "0a-fe".
		int num = (int) (Math.random() * 255) & 0xFF;  
		str = Integer.toHexString(num);
		if(str.length() < 2){
			str = "0"+str;
		}
		result = result + str + "-";
		str = "";
		
		num = (int) (Math.random() * 255) & 0xFF;  
		str = Integer.toHexString(num);
		if(str.length() < 2){
			str = "0"+str;
		}
		result = result + str;
		
		return result;
	}

	/**
	 * 根据同类型最后一个IR设备的地址序号生成新地址
	 * @param device
	 * @return
	 */
	private String getIRAddress(String device) {
		String deviceAddress;
		// Takes the last device DeviceManager returns for this type, splits its address on '-' and
		// adds 1 to the final part: a last address of IR-<type>-3 yields IR-<type>-4, and no
		// existing device yields IR-<type>-0.
		List<DeviceModel> irdevices = DeviceManager.getInstance().getDeviceByType(device);
		if(irdevices.size()==0){
			deviceAddress = "IR-"+device+"-"+"0";
		}
		else{
			String[] part  = irdevices.get(irdevices.size()-1).getRcdeviceaddr().split("-");
			String lastPart = part[part.length-1];
			// A non-numeric final part throws NumberFormatException, which the catch in Save()
			// absorbs.
			int num = Integer.parseInt(String.valueOf(lastPart));
			num++;
			deviceAddress = "IR-"+device+"-"+num;
		}
		return deviceAddress;
	}
	
	/**
	 * 判断该名称的设备是否已存在
	 * @param name
	 * @return
	 */
	private boolean getDeviceFromName(String name){
		DeviceModel deviceModel = DeviceManager.getInstance().
				getDeviceByName(name);
		// True when DeviceManager finds any device stored under exactly this name.
		return deviceModel != null;
    }
	
/**
 * 检查灯组名称，通过时记为灯组名称
 * @return
 */
private boolean checkDeviceName() {
	boolean isPass = false;
	try {
        // Mirrors the name checks in Save() but skips Constant.checkDeviceName; the default name
        // is replaced only when the typed name is non-empty and unused.
        lightGroupName = selectedDeviceTypeName;
        EditText et = (EditText) findViewById(R.id.device_name_edit);
        String editvalue = et.getText().toString();
        if (!editvalue.equals("")){
            if (!this.getDeviceFromName(editvalue)) {
            	lightGroupName = editvalue;
            	isPass = true;
            }   
            else{
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.same_device), Toast.LENGTH_SHORT)
                        .show();
            }
            
        }
        else{
            Toast.makeText(
                    getApplicationContext(),
                    this.getResources().getString(
                            R.string.input_same_device), Toast.LENGTH_SHORT)
                    .show();
            isPass = false;
        }
        
    } catch (Exception e) {
        GLog.e("AddProductDeviceActivity.Save", e.toString());
    }
	// False on an empty name, a duplicate name or any exception.
	return isPass;
	
}
}
