/*
 * Maps TV-box button tags to positions in the key table used by IrBaseDevice, and keeps the button
 * tag values as constants.
 */
package com.evsabex.ismartandroid2.devices;

import android.content.Context;

import com.evsabex.ismartandroid2.model.DeviceModel;

public class TVBOXDevice extends IrBaseDevice{
	
	
	public TVBOXDevice(Context context, DeviceModel iremoteBoxModel,
			DeviceModel deviceModel) {
		super(context, iremoteBoxModel, deviceModel);
	}
	
	/**
	 * The array index is the key position; for example, tag 113 is at index 10 and tag 200 at
	 * index 11.
	 */
	public int[] keyValuePosition = new int[]{100,201,202,203,204,205,206,207,208,209,113,
			200,101,102,103,104,105,106,108,107,110,109,111};
	@Override
	protected int getKeyPosition(String btnTag){
		// A non-numeric tag falls back to 100. Any tag not in the table also gives position 0, the
		// same as tag 100; for example, "abc" gives 100 and then 0.
		int tag = 100;
		try {
			tag = Integer.valueOf(btnTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int position = 0;
		for(int i=0;i<keyValuePosition.length;i++){
			if(tag==keyValuePosition[i]){
				position = i;
				break;
			}
		}
		return position;
	}
	
	public class TVBoxButtonTag{
		/**
		 * 999 is not in keyValuePosition, so getKeyPosition maps it to position 0.
		 */
		public static final int KEEP_TAG = 999;	
		public static final int POWER_ON = 100;
		public static final int RETURN = 101;
		public static final int DIRECTION_UP = 102;
		public static final int DIRECTION_LEFT = 103;
		public static final int OK = 104;
		public static final int DIRECTION_RIGHT = 105;
		public static final int DIRECTION_DOWN = 106;
		public static final int SOUND_MINUS = 107;
		public static final int SOUND_ADD = 108;
		public static final int CHANNEL_MINUS = 109;
		public static final int CHANNEL_ADD = 110;
		public static final int MENU = 111;
		public static final int GUID = 113;
	};
}
