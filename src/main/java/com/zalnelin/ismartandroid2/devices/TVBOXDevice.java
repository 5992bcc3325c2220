/*
 * Infrared TV box model that maps a button tag to its key position through the keyValuePosition
 * table. TVBoxButtonTag names most of the tag values.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;

public class TVBOXDevice extends IrBaseDevice {

	public TVBOXDevice(Context context, DeviceModel iremoteBoxModel,
			DeviceModel deviceModel) {
		super(context, iremoteBoxModel, deviceModel);
	}
	
	@Override
	protected int getKeyPosition(String btnTag){
		
		// A tag that is not a number falls back to 100, which sits at index 0 like power on.
		int tag = 100;
		
		try {
			tag = Integer.valueOf(btnTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int position = 0;
		
		// The first match wins. "201" gives 1, and a tag not in the table gives 0.
		for(int i = 0;i < keyValuePosition.length;i++){
			// For example "110" (channel add) gives 20 and "111" (menu) gives 22.
			if(tag == keyValuePosition[i]){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * The index in this table is the key position.
	 */
	public int[] keyValuePosition = { 100, 201, 202, 203, 204, 205, 206, 207, 208, 209,
			113, 200, 101, 102, 103, 104, 105, 106, 108, 107, 110, 109, 111 };
	
	
	
	/**
	 * Every constant here appears in keyValuePosition except KEEP_TAG, which getKeyPosition
	 * therefore maps to 0.
	 */
	public class TVBoxButtonTag{
		public final static int POWER_ON = 100;
		public final static int RETURN = 101;
		public final static int DIRECTION_UP = 102;
		public final static int DIRECTION_LEFT = 103;
		public final static int OK = 104;
		public final static int DIRECTION_RIGHT = 105;
		public final static int DIRECTION_DOWN = 106;
		public final static int SOUND_ADD = 108;
		public final static int SOUND_MINUS = 107;
		public final static int CHANNEL_MINUS = 109;
		public final static int CHANNEL_ADD = 110;
		public final static int MENU = 111;
		public final static int GUID = 113;
		
		public final static int KEEP_TAG = 999;
		      
	}

}
