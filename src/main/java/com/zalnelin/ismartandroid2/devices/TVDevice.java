/*
 * Infrared television model whose getKeyPosition turns a button tag into an index of
 * keyValuePosition, with the home page tag handled on its own. TVButtonTag names the tag values.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;

/**
 * 描述：电视机学习红外发送类
 *
 */
public class TVDevice extends IrBaseDevice {

	/**
	 * 电视机学习红外发送类
	 * 
	 * @param context
	 * @param iremoteBoxModel
	 * @param deviceModel
	 */
	public TVDevice(Context context, DeviceModel iremoteBoxModel,
			DeviceModel deviceModel)
			{
		super(context, iremoteBoxModel, deviceModel);
	}

	
	/**
	 * The index in this table is the key position: for example 107 (sound minus) is 0 and 104 (OK)
	 * is 20.
	 */
	public int[] keyValuePosition = { 107, 110, 111, 109, 108, 100, 101, 201, 202, 203, 204, 205, 206, 207, 208, 209,
			210, 200, 211, 115, 104, 102, 103, 105, 106 };

	@Override
	protected int getKeyPosition(String btnTag) {
		
		// A non-numeric tag falls back to 100, which gives position 5 (power on), not 0.
		int tag = 100;
		
		try {
			tag = Integer.valueOf(btnTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 主页键不在按键表中
		if(tag == 116){
			// The returned 100 lies beyond the table's 25 entries, so it never matches the
			// position of a listed key.
			return 100;
		}
		
		// The first match wins; a tag missing from the table gives 0, the same as sound minus 107.
		int position = 0;
		
		for(int i = 0;i < keyValuePosition.length;i++){
			if(tag == keyValuePosition[i]){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * HOMEPAGE and KEEP_TAG are the only constants absent from keyValuePosition.
	 */
	public class TVButtonTag{
		public final static int POWER_ON = 100;
		public final static int MUTE = 101;
		public final static int HOMEPAGE = 116;
		public final static int RETURN = 115;
		public final static int MENU = 111;
		public final static int DIRECTION_UP = 102;
		public final static int DIRECTION_LEFT = 103;
		public final static int OK = 104;
		public final static int DIRECTION_RIGHT = 105;
		public final static int DIRECTION_DOWN = 106;
		public final static int SOUND_ADD = 108;
		public final static int SOUND_MINUS = 107;
		public final static int CHANNEL_MINUS = 109;
		public final static int CHANNEL_ADD = 110;
		
		public final static int KEEP_TAG = 999;
		      
	}
}
