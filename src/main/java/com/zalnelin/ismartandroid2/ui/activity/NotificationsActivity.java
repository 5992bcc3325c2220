/*
 * Settings screen for notifications, stored in the "CONFIG" SharedPreferences. A ComboBox lists
 * devices of type RGBLIGHT, and choosing one saves its rcdeviceaddr under the RGBLIGHT key. A list
 * shows phone and message items whose on/off state is saved as a boolean under the PHONE and
 * MESSAGE keys. init loads the lights and any saved choice, then initList builds the two items
 * from the stored flags. Each tap writes the preference immediately and updates both the row and
 * its GridItem.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.GridItem;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationsActivity extends Activity{
	/**
	 * These constants serve as preference keys; RGBLIGHT is also the device type passed to
	 * getDeviceByType.
	 */
	public static final String RGBLIGHT = "RGBLIGHT";
	public static final String PHONE = "PHONE";
	public static final String MESSAGE = "MESSAGE";
	public static final String WEIXIN = "WEIXIN";
	public static final String QQ = "QQ";
	
	private SharedPreferences pfs;
	private String rgbLightId;
	private List<Map<String, String>> comboMaps;
	private List<GridItem> listItems=new ArrayList<GridItem>();
	private ListView listView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notifications_layout);
		
		pfs = this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rgbLightId=null;
		comboMaps=null;
		listItems=null;
		listView=null;
		pfs=null;
	}
	
	private void init(){
		comboMaps = new ArrayList<Map<String, String>>();
		List<DeviceModel> irdevices = DeviceManager.getInstance().getDeviceByType("RGBLIGHT");
		for(DeviceModel deviceModel:irdevices){
			comboMaps.add(deviceModel.getModelMap());
		}
		
		// Stays -1 when no light was saved or the saved address is not among the current lights;
		// the ComboBox receives it as its initial selection.
		int index = -1;
		rgbLightId = pfs.getString(RGBLIGHT, null);
		if(rgbLightId!=null){
			index = getRGBLightIndex(comboMaps, rgbLightId);
		}
		
		ComboBox comboBox = (ComboBox) this.findViewById(R.id.comboBox);
		comboBox.setContents(comboMaps, index);
		comboBox.setItemClickListener(new ComboBox.listItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SharedPreferences.Editor editor=pfs.edit();
				// position indexes comboMaps, which holds the lights in the order given to
				// setContents.
				editor.putString(RGBLIGHT, comboMaps.get(position).get("rcdeviceaddr"));
				editor.commit();
			}
		});
		
		ImageView imageView = (ImageView) this.findViewById(R.id.backBtn);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initList();
		listView = (ListView) this.findViewById(R.id.list);
		listView.setAdapter(new NotificationsArrayAdapter(this.getApplicationContext(),
				R.layout.notifications_item, listItems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flips the stored state and redraws this row directly. The GridItem is also
				// updated so getView draws the new state when the row is recycled. The preference
				// key is the item's boxId, PHONE or MESSAGE.
				boolean click = listItems.get(position).getClickMode()?false:true;
				ImageView status = (ImageView) view.findViewById(R.id.status);
				status.setBackgroundResource(click?R.drawable.zq_add_choose_selected_icon:R.drawable.zq_radius);
				SharedPreferences.Editor editor=pfs.edit();
				editor.putBoolean(listItems.get(position).getBoxId(), click);
				editor.commit();
				listItems.get(position).setClickMode(click);
				listItems.get(position).setImgIndex(click?R.drawable.zq_add_choose_selected_icon:R.drawable.zq_radius);
			}
		});
	}
	
	private void initList(){
		// A missing preference counts as enabled, so both notifications start switched on.
		boolean isPhoneActived = pfs.getBoolean(PHONE, true);
		GridItem gridphone=new GridItem();
		gridphone.setBoxId(PHONE);
		gridphone.setGridViewItemIcon(R.drawable.zq_phone);
		gridphone.setGridViewItemTitle(getResources().getString(R.string.zq_phone).toString());
		gridphone.setImgIndex(isPhoneActived?R.drawable.zq_add_choose_selected_icon:R.drawable.zq_radius);
		gridphone.setClickMode(isPhoneActived);
		listItems.add(gridphone);
		
		boolean isSmsActived = pfs.getBoolean(MESSAGE, true);
		GridItem gridmessage=new GridItem();
		gridmessage.setBoxId(MESSAGE);
		gridmessage.setGridViewItemIcon(R.drawable.zq_message);
		gridmessage.setGridViewItemTitle(getResources().getString(R.string.zq_message).toString());
		gridmessage.setImgIndex(isSmsActived?R.drawable.zq_add_choose_selected_icon:R.drawable.zq_radius);
		gridmessage.setClickMode(isSmsActived);
		listItems.add(gridmessage);
		
		
	}
	
	private class NotificationsArrayAdapter extends ArrayAdapter<GridItem>{
		private LayoutInflater mInflater;
		private List<GridItem> gridItems;
		private int mResource;

		
		public NotificationsArrayAdapter(Context context, int textViewResourceId,
				List<GridItem> objects){
			super(context, textViewResourceId, objects);
			mResource = textViewResourceId;
			mInflater = LayoutInflater.from(context);
			gridItems = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Inflates a view only when there is none to reuse. Every field is then reset, so a
			// recycled row shows no stale title, icon or state.
			if(convertView==null){
				view = mInflater.inflate(mResource, parent, false);
			}else{
				view = convertView;
			}
			
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageView status = (ImageView) view.findViewById(R.id.status);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(gridItems.get(position).getGridViewItemTitle());
			image.setBackgroundResource(gridItems.get(position).getGridViewItemIcon());
			status.setBackgroundResource(gridItems.get(position).getImgIndex());
			
			return view;
		}
	}
	
	
	/**
	 * Linear search by rcdeviceaddr that returns the first match, or -1. Example: for addresses
	 * [A, B] and id B, it returns 1.
	 */
	private int getRGBLightIndex(List<Map<String, String>> comboMaps, final String id) {
		int index = -1;
		for(int i = 0;i<comboMaps.size();i++){
			if(comboMaps.get(i).get("rcdeviceaddr").equals(id)){
				index = i;
				break;
			}
		}
		return index;
	}
}
