/*
 * Infrared remote for a projector. Each button tag is mapped to the index of its entry in
 * keyValuePosition, and that index is what the IrBaseDevice base uses as the key position.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;

public class ProjectorDevice extends IrBaseDevice {

	/**
	 * The array order defines the key positions: for example POWER_ON is 0 and DIRECTION_RIGHT
	 * (105) is 13. KEEP_TAG entries hold positions that no button uses.
	 */
	public int[] keyValuePosition = new int[]{ProjectorButtonTag.POWER_ON,ProjectorButtonTag.POWER_OFF
			,ProjectorButtonTag.COMPUTER,ProjectorButtonTag.VIDEO,ProjectorButtonTag.SOURCE,
			ProjectorButtonTag.FOCUS_ADD,ProjectorButtonTag.FOCUS_MINUS,ProjectorButtonTag.IMAGE_ADD,
			ProjectorButtonTag.IMAGE_MINUS,ProjectorButtonTag.MENU,ProjectorButtonTag.OK,ProjectorButtonTag.DIRECTION_UP,
			ProjectorButtonTag.DIRECTION_LEFT,ProjectorButtonTag.DIRECTION_RIGHT,
			ProjectorButtonTag.DIRECTION_DOWN,ProjectorButtonTag.KEEP_TAG,ProjectorButtonTag.SOUND_ADD,ProjectorButtonTag.SOUND_MINUS,
			ProjectorButtonTag.MUTE,ProjectorButtonTag.KEEP_TAG,ProjectorButtonTag.KEEP_TAG,ProjectorButtonTag.KEEP_TAG
	};
	
	public class ProjectorButtonTag {
		public static final int KEEP_TAG = 999;
		public static final int POWER_ON = 100;
		public static final int POWER_OFF = 101;
		public static final int COMPUTER = 114;
		public static final int VIDEO = 115;
		public static final int SOURCE = 116;
		public static final int FOCUS_ADD = 110;
		public static final int FOCUS_MINUS = 109;
		public static final int IMAGE_ADD = 112;
		public static final int IMAGE_MINUS = 111;
		public static final int MENU = 113;
		public static final int DIRECTION_UP = 102;
		public static final int DIRECTION_LEFT = 103;
		public static final int DIRECTION_RIGHT =105;
		public static final int OK = 104;
		public static final int DIRECTION_DOWN = 106;
		public static final int SOUND_ADD = 108;
		public static final int SOUND_MINUS = 107;
		public static final int MUTE = 117;
		
	}
	
	public ProjectorDevice(Context context, DeviceModel iremoteBoxModel,
			DeviceModel deviceModel) {
		super(context, iremoteBoxModel, deviceModel);
	}

	/**
	 * A non-numeric tag leaves key at 100 (POWER_ON). An unmatched number also yields 0, so both
	 * cases send the power-on position. Example: "117" (MUTE) returns 18.
	 */
	@Override
	protected int getKeyPosition(String btnTag) {
		int key = 100;
		try{
			key = Integer.valueOf(btnTag);
		}catch(Exception e){
			e.printStackTrace();;
		}
		int result = 0;
		for(int i=0;i<keyValuePosition.length;i++){
			if(key == keyValuePosition[i]){
				result = i;
				break;
			}
		}
		return result;
	}

	
}
