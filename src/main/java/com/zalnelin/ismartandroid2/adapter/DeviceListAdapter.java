/*
 * Shows each device map as a grid cell with an icon and a name, plus a delete mark that
 * setIsShowDelete turns on or off for all cells at once. The icon comes from a drawable name
 * stored for the device type in the bundled properties asset, which is then resolved to an id
 * through reflection on R.drawable. Every call to getView inflates a fresh cell.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Each map must hold "devicetype" and "name" keys, because getView calls toString on both.
	 */
	private List<Map<String,String>> devices;
	private ImageView img;
	private TextView name;
	private View deleteView;
	private boolean isShowDelete;
	
	public DeviceListAdapter(Context context,List<Map<String,String>> devices){
		this.context = context;
		this.devices = devices;
	}
	
	/**
	 * Does not notify, so call notifyDataSetChanged afterwards, or call setIsShowDelete, which
	 * does.
	 */
	public void updateDeviceList(List<Map<String,String>> devices){
		this.devices = devices;
	}
	
	public void setIsShowDelete(boolean isShowDelete){
		this.isShowDelete = isShowDelete;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int index) {
		return devices.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Opens and parses the asset on every call. Returns null when the file cannot be read or the
	 * key is absent, and the stream is closed in finally either way.
	 */
	public static String getPropertiesValue(Context context,String key){
		String value = null;
		Properties p = new Properties();
		InputStream in = null;
		try{
			in = context.getAssets().open("property.properties");
			p.load(in);
			value = p.getProperty(key);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.griditem_home, null);
		img = (ImageView) view.findViewById(R.id.itemImage);
		name = (TextView) view.findViewById(R.id.itemName);
		deleteView = view.findViewById(R.id.delete_markView);
		// The flag is read for each cell, so setIsShowDelete redraws the whole grid through
		// notifyDataSetChanged.
		deleteView.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
		
		Map<String,String> dev = devices.get(position);
		// the drawable name for a device type is looked up in the bundled properties
		String mDrawableName = getPropertiesValue(view.getContext(), dev.get("devicetype").toString()+"_a");
		int resID = 0;
		try {
	        Class drawable = R.drawable.class;
	        // A null name from a missing property also throws here, so every failure ends in the
	        // catch with resID left at 0.
	        Field field = drawable.getField(mDrawableName);
	        resID = field.getInt(null);
	    } catch (Exception e) {
	    	GLog.d("MyTag","Failure to get drawable id.");
	    }
		img.setImageResource(resID);
		name.setText(dev.get("name").toString());
		return view;
	}

}
