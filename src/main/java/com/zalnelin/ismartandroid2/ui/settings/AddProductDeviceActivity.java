/*
 * Registers a product device from a scanned QR code. Its text arrives in the "barcode" extra and
 * JSONParsing.GetBarCodeContent parses it into org, tp, ad and ver. onCreate shows a toast and
 * finishes when the address is already known to DeviceManager, when a field is missing or when org
 * is not "ismart". A valid code binds a locked type spinner and the room combo box and, for
 * multi-key wall switches, reveals extra name rows. Save() validates every visible name, joins
 * them with "&&" into one stored name, allows one IR remote and one environment sensor per room,
 * and adds the DeviceModel; the save button then returns to MainActivity.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.zalnelin.ismartandroid2.ui.widge.ComboBox;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddProductDeviceActivity extends Activity {
	private iSmartApplication isapp;
	public String moteaddr;
	public String devicetype;
	public String org;
	
	/**
	 * Room rows built from RoomModel.getModelMap(); the chosen row's "room" value becomes
	 * selectedRooms.
	 */
	private List<Map<String, String>> comboMaps;
	public String selectedDeviceType;
	/**
	 * Assigned in this class only by the spinner's item listener, so it stays null until the
	 * spinner reports a selection.
	 */
	public String selectedDeviceTypeName;
	public String selectedRooms;
	
	/**
	 * The QR ver value after Constant.getDeviceVersion has mapped it for the device type; stored
	 * as the device version.
	 */
	public int version;
	
	/**
	 * Rows for the second, third and fourth key names; onCreate makes the first deviceTypeNum of
	 * them visible.
	 */
	private LinearLayout[] lins = new LinearLayout[3];
	/**
	 * Number of names beyond the first, 0 to 3, as returned by checkDeviceTypeNum; it gates both
	 * the visible rows and the checks in Save().
	 */
	private int deviceTypeNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_products);
		isapp = (iSmartApplication) getApplication();
		lins[0] = (LinearLayout) findViewById(R.id.lin_2);
		lins[1] = (LinearLayout) findViewById(R.id.lin_3);
		lins[2] = (LinearLayout) findViewById(R.id.lin_4);
		
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				AddProductDeviceActivity.this.finish();
			}
			
		});

		Button savebtn = (Button) findViewById(R.id.editBtn);
		savebtn.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				if(Save())
				{
					Intent it = new Intent(AddProductDeviceActivity.this,MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					isapp.setRoomFragmentsModify(true);
					startActivity(it);
					Toast.makeText(
	                        getApplicationContext(),
	                        getResources().getString(R.string.device_success), Toast.LENGTH_SHORT)
	                        .show();
				}
			}
			
		});
		
	    String barcode = this.getIntent().getExtras().getString("barcode");
	    GLog.v("LZP", "barcode" + barcode);
	    
		//"org", "tp", "ad", "ver"
		Map<String, String> qr = JSONParsing.GetBarCodeContent(barcode);
		org = qr.get("org");
		devicetype = qr.get("tp");
		// Starts as the raw tp value; the spinner listener may later replace it with the matched
		// entry's value.
		selectedDeviceType = devicetype;
		
		GLog.d("sky", "device Type:" + devicetype);
		
		moteaddr = qr.get("ad");
		if (this.isDeviceExist(moteaddr))
		{
			Toast.makeText(this, R.string.zq_exits_device,Toast.LENGTH_LONG).show();
			this.finish();
		}

		String ver = qr.get("ver");
		// All four QR fields must be present before ver is parsed; a non-numeric ver throws from
		// parseInt, because this code has no catch.
		if (org == null || devicetype == null || moteaddr == null || ver == null) {
			Toast.makeText(this, R.string.zq_not_a_product_of_qr_code,Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			version = Integer.parseInt(ver);
			version = Constant.getDeviceVersion(selectedDeviceType, version);
			if (!org.equals("ismart")) {
				Toast.makeText(this, R.string.zq_not_a_product_of_qr_code,Toast.LENGTH_LONG).show();
				this.finish();
			}
			else
			{
				this.BindDeviceTypeSpinner(this.devicetype);
				this.BindRoomsSpinner();
				// WallSwitch3, for example, gives 2, so lins[0] and lins[1] become visible and the
				// first label switches to zq_add_name_1.
				this.deviceTypeNum = checkDeviceTypeNum(devicetype);
				if (this.deviceTypeNum > 0){
					for (int i = 0; i < this.deviceTypeNum; i++) {
						lins[i].setVisibility(View.VISIBLE);
					}
				    TextView t = (TextView) this.findViewById(R.id.add_name_1);
				    t.setText(R.string.zq_add_name_1);
				}
			}
		}
	}
	/**
	 * Maps WallSwitch2, WallSwitch3 and WallSwitch4 to 1, 2 and 3 extra names; WallSwitch1 and
	 * every other type give 0.
	 */
	private int checkDeviceTypeNum(String deviceType){
		int status = 0;
		if("WallSwitch1".equals(deviceType)){
			status = 0;
		}
		else if("WallSwitch2".equals(deviceType)){
			status = 1;
		}
		else if("WallSwitch3".equals(deviceType)){
			status = 2;
		}
		else if("WallSwitch4".equals(deviceType)){
			status = 3;
		}
		return status;
	}
	/**
	 * 判断该地址的设备是否已存在
	 * @param addr
	 * @return
	 */
	private boolean isDeviceExist(String addr)
	{
	      DeviceModel box = DeviceManager.getInstance().getDeviceByMac(addr);
	      return box != null;
	}
	  /**
	   * 判断名称是否已被使用，已使用时清空输入框
	   * @param name
	   * @param editTXT
	   * @return
	   */
		private boolean getDeviceFromName(String name,EditText editTXT){
		      // Compares against each part of every stored name split on "&&", so a stored "A&&B"
		      // blocks both "A" and "B"; on a match the given field is cleared before returning
		      // true.
		      List<DeviceModel> deviceModels = DeviceManager.getInstance().getAllDevice();
		      for (DeviceModel deviceModel : deviceModels) {
		          String[] allNames = deviceModel.getName().split("&&");
		          for (int i = 0; i < allNames.length; i++) {
		              if (allNames[i].equals(name)) {
		                  editTXT.setText("");
		                  return true;
		              }
				}
		      }
		      return false;
		  }
		private void BindRoomsSpinner() {

			ComboBox comboBox = (ComboBox) this.findViewById(R.id.comboBox);
			comboMaps = new ArrayList<Map<String,String>>();
			List<RoomModel> list = RoomManager.getInstance().getAllRoom();
			for (int i = 0; i < list.size(); i++) {
				comboMaps.add(list.get(i).getModelMap());
			}
			// Preselects the current room, or row 0 if it is absent; selectedRooms starts as the
			// current room key either way and changes only when the user picks an item.
			int index = getRoomIndex(comboMaps,isapp.getCurrentRoom().get("room"));
			selectedRooms = isapp.getCurrentRoom().get("room");
			
			comboBox.setContents(comboMaps, index);
			comboBox.setItemClickListener(new ComboBox.listItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedRooms = comboMaps.get(position).get("room");
				}
				
			});
		}

		/**
		 * Public and static so AddIRDeviceActivity can reuse it; returns the first row whose
		 * "room" equals name, or 0 when none does.
		 */
		public static int getRoomIndex(List<Map<String, String>> maps, String name) {
			int index =0;
			for (int i = 0; i < maps.size(); i++) {
				if(maps.get(i).get("room").equals(name)){
					index = i;
					break;
				}
			}
			return index;
		}
		
		private void BindDeviceTypeSpinner(String irdevicetype) {
	        TextView textTitle = (TextView) this.findViewById(R.id.title);
	        Spinner s = (Spinner) this.findViewById(R.id.device_type_spinner);
	        // ArrayAdapter shows each SpinnerListData through its toString(), which the title
	        // concatenation below also uses.
	        final List<SpinnerListData> dicts = SpinnerListData.getDeviceTypes(this.getApplicationContext());
	        ArrayAdapter<SpinnerListData> adapter = new  ArrayAdapter<SpinnerListData>(this, android.R.layout.simple_spinner_item, dicts);
	         //为适配器设置下拉列表下拉时的菜单样式。  
	         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            //将适配器添加到下拉列表上  
	         s.setAdapter(adapter);
	         int selectPosition = SpinnerListData.getDataPosition(dicts,irdevicetype);
	         textTitle.setText(getResources().getString(R.string.add) + dicts.get(selectPosition));
	         // The listener is attached before setSelection, so the preselected entry can update
	         // selectedDeviceType and selectedDeviceTypeName once the spinner reports it.
	         s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
	        	 
	             @Override  
	             public void onItemSelected(AdapterView<?> parent, View view,  
	                     int position, long id) {  
	            	 final SpinnerListData d = dicts.get(position);
	            	 selectedDeviceType = d.getValue();
	            	 selectedDeviceTypeName = d.getSpinnerText();
	             }  
	  
	                @Override  
	                public void onNothingSelected(AdapterView<?> parent) {  
	                }  
	        });   
	         // The spinner is made non-clickable and set to the QR type, so the type comes from
	         // the code rather than from the user.
	         s.setClickable(false);
	         s.setSelection(selectPosition, true);
	         
		}
		/**
		 * Runs two passes. First, each required name is checked for emptiness and by
		 * Constant.checkDeviceName. Then each name is checked against existing device names. The
		 * first failure returns false.
		 */
		private boolean Save()
		  {
		      boolean rusult = false;
		      try {
		          String name = selectedDeviceTypeName;
		          
		          EditText et = (EditText) this.findViewById(R.id.device_name_edit);
		          EditText et_2 = (EditText) this.findViewById(R.id.device_name_edit_2);
		          EditText et_3 = (EditText) this.findViewById(R.id.device_name_edit_3);
		          EditText et_4 = (EditText) this.findViewById(R.id.device_name_edit_4);
		          
		          String editvalue = et.getText().toString();
		          String editvalue_2 = et_2.getText().toString();
		          String editvalue_3 = et_3.getText().toString();
		          String editvalue_4 = et_4.getText().toString();
		          
		          if (editvalue.equals("")){
		        	  Toast.makeText(
		                      getApplicationContext(),
		                      this.getResources().getString(
		                              R.string.input_same_device), Toast.LENGTH_SHORT)
		                      .show();
		        	  return rusult;
		          }
		          // Country code of the current locale, passed to Constant.checkDeviceName for
		          // every name.
		          Locale locale = getResources().getConfiguration().locale;  
        		  String country = locale.getCountry(); 
        		  if (!Constant.checkDeviceName(isapp, country, editvalue)) {
					return rusult;
				}

          		// deviceTypeNum > 0, > 1 and > 2 gate the second, third and fourth fields,
          		// matching the rows made visible in onCreate.
          		if(deviceTypeNum > 0){
          			if (editvalue_2.equals("")){
          	        	  Toast.makeText(
          	                      getApplicationContext(),
          	                      this.getResources().getString(
          	                              R.string.input_same_device), Toast.LENGTH_SHORT)
          	                      .show();
          	        	  return rusult;
          	          }
          			if (!Constant.checkDeviceName(isapp, country, editvalue_2)) {
    					return rusult;
    				}

            	}
          		if(deviceTypeNum > 1){
          			if (editvalue_3.equals("")){
          	        	  Toast.makeText(
          	                      getApplicationContext(),
          	                      this.getResources().getString(
          	                              R.string.input_same_device), Toast.LENGTH_SHORT)
          	                      .show();
          	        	  return rusult;
          	          }
		        	if (!Constant.checkDeviceName(isapp, country, editvalue_3)) {
					return rusult;
				  }
            	}
          		if(deviceTypeNum > 2){
          			if (editvalue_4.equals("")){
          	        	  Toast.makeText(
          	                      getApplicationContext(),
          	                      this.getResources().getString(
          	                              R.string.input_same_device), Toast.LENGTH_SHORT)
          	                      .show();
          	        	  return rusult;
          	          }
		        	if (!Constant.checkDeviceName(isapp, country, editvalue_4)) {
					    return rusult;
				  }
            	}
          		
		          
		          // A clash on the first name reaches the else branch below, which shows
		          // same_device; clashes on later names show that toast here and return early.
		          if (!this.getDeviceFromName(editvalue,et)) {
		        	  name = editvalue;
		        	  if(deviceTypeNum > 0){
		        		  if (this.getDeviceFromName(editvalue_2,et_2)) {
		        			  Toast.makeText(
				                      getApplicationContext(),
				                      this.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
		        			  return rusult;
		        		  }
		        		  // Names are joined in field order: WallSwitch3 with "A", "B" and "C" is
		        		  // stored as "A&&B&&C", the form getDeviceFromName splits.
		        		  name = name+"&&"+editvalue_2;
		        	  }
		        	  if(deviceTypeNum >1){
		        		  if (this.getDeviceFromName(editvalue_3,et_3)) {
		        			  Toast.makeText(
				                      getApplicationContext(),
				                      this.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
		        			  return rusult;
		        		  }
		        		  name = name+"&&"+editvalue_3;
		        	  }
		        	  if(deviceTypeNum >2){
		        		  if (this.getDeviceFromName(editvalue_4,et_4)) {
		        			  Toast.makeText(
				                      getApplicationContext(),
				                      this.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
		        			  return rusult;
		        		  }
		        		  name = name+"&&"+editvalue_4;
		        	  }
		        	  // Only one IR remote is allowed per room. The check uses selectedRooms,
		        	  // the room the device is saved into.
		        	  if(selectedDeviceType.equals("IRMOTE") ||
		        			  selectedDeviceType.equals("IRRFMOTE") ||
		        			  selectedDeviceType.equals("IRMOTE_V2")) {
								    
				          GLog.d("coco", "room "+isapp.getCurrentRoom().get("room"));
				          if (DeviceManager.getInstance().getAllIRDeviceByRoom(selectedRooms).size()>0) {
				              Toast.makeText(
				                      getApplicationContext(),
				                      this.getResources().getString(
				                              R.string.current_room_exist_irmote), Toast.LENGTH_SHORT).show();
				              return rusult;
				          }
				      }
		        	  // Only one ENVSENSER is allowed per room, checked the same way against the
		        	  // selected room.
		        	  if(selectedDeviceType.equals("ENVSENSER")) {
				          if (DeviceManager.getInstance().getDeviceByTypeAtRoom("ENVSENSER",selectedRooms).size() > 0) {
				              Toast.makeText(
				                      getApplicationContext(),
				                      this.getResources().getString(
				                              R.string.current_room_exist_enviroment), Toast.LENGTH_LONG).show();
				              return rusult;
				          }
				      }
			          DeviceModel deviceModel = new DeviceModel();
			          deviceModel.setName(name);
			          deviceModel.setDevicetype(selectedDeviceType);
			          // rctype here is the device type itself, whereas AddIRDeviceActivity stores
			          // IR or REMOTE.
			          deviceModel.setRctype(selectedDeviceType);
			          deviceModel.setDeviceversion(version);
			          // The address comes straight from the QR ad field.
			          deviceModel.setRcdeviceaddr(moteaddr);
			          deviceModel.setSystemid("0");
			          deviceModel.setVisible(1);
			          deviceModel.setRoom(selectedRooms);

			          // orders is the device count before insertion, so the new device sorts last.
			          deviceModel.setOrders(DeviceManager.getInstance().getAllDevice().size());

			          DeviceManager.getInstance().addDevice(deviceModel);
			          rusult = true;
		          }
		          else{
		              Toast.makeText(
		                      getApplicationContext(),
		                      this.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT)
		                      .show();
		          }
		          
		      }
		      catch (Exception e) {
		          // Exceptions are logged and the method returns false without a toast.
		          GLog.e("AddProductDeviceActivity.Save", e.toString());
		      }
		      
		      return rusult;
		}
	
}
