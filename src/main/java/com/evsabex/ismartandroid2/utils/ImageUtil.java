/*
 * Maps a device-type string to a drawable id in three variants (normal, highlighted and pressed),
 * for device icons in a room view. Each method turns the type into an index with
 * Constant.deviceTypeIndex and picks a drawable in a switch on that index. For the multi-way
 * switch types, switchNum then picks the icon for that switch. Any index or switchNum the switches
 * don't list keeps the method's default icon.
 */
package com.evsabex.ismartandroid2.utils;

import com.zalnelin.ismartandroid2.R;

public class ImageUtil {

	public static int getDeviceIcon(String deviceType,int switchNum){
		// Default for an index of -1 and for any index without a case, such as 21, 24, 26 to 28,
		// 38, 39, 42 or 43. Each case in this method picks an icon with the _a suffix.
		int deviceIcon = R.drawable.zq_room_icon_add_a;
		int index = Constant.deviceTypeIndex(deviceType);
		if(index != -1){
			switch(index){
				// Indexes 0, 12 and 17 to 19 share one icon, and 10 and 20 share another. 22 uses
				// the same icon as 31 to 35.
				case 0:
				case 12:
					deviceIcon = R.drawable.zq_room_icon_bulb_a;
					break;
				case 1:
				case 44:
					deviceIcon = R.drawable.zq_room_icon_socket_a;
					break;
				case 2:
					deviceIcon = R.drawable.zq_room_icon_tv_a;
					break;
				case 3:
					deviceIcon = R.drawable.zq_room_icon_tvbox_a;
					break;
				case 4:
					deviceIcon = R.drawable.zq_room_icon_fan_a;
					break;
				case 5:
					deviceIcon = R.drawable.zq_room_icon_dvd_a;
					break;
				case 6:
					deviceIcon = R.drawable.zq_room_icon_airconditioning_a;
					break;
				case 7:
					deviceIcon = R.drawable.zq_room_icon_custom_a;
					break;
				case 8:
				case 9:
				case 36:
					deviceIcon = R.drawable.zq_room_icon_jiqir_a;
					break;
				case 10:
					deviceIcon = R.drawable.zq_room_icon_light_group_a;
					break;
				case 11:
					deviceIcon = R.drawable.zq_room_icon_lampholder_a;
					break;
				case 13:
					deviceIcon = R.drawable.zq_room_icon_switch1_1_a;
					break;
				case 14:
					// Only switchNum 0 and 1 are handled for this type; any other value leaves the
					// add icon.
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch2_1_a;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch2_2_a;
						break;
					}
					break;
				case 15:
					// switchNum 0 to 2 are handled here; higher or negative values leave the add
					// icon.
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch3_1_a;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch3_2_a;
						break;
					case 2:
						deviceIcon = R.drawable.zq_room_icon_switch3_3_a;
						break;
					}
					break;
				case 16:
					// switchNum 0 to 3 are handled here; other values leave the add icon.
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch4_1_a;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch4_2_a;
						break;
					case 2:
						deviceIcon = R.drawable.zq_room_icon_switch4_3_a;
						break;
					case 3:
						deviceIcon = R.drawable.zq_room_icon_switch4_4_a;
						break;
					}
					break;
				case 17:
				case 18:
				case 19:
					deviceIcon = R.drawable.zq_room_icon_bulb_a;
					break;
				case 20:
					deviceIcon = R.drawable.zq_room_icon_light_group_a;
					break;
				case 22:
					deviceIcon = R.drawable.zq_room_icon_curtains_a;
					break;
				case 23:
					deviceIcon = R.drawable.zq_room_room_security_a;
					break;
				case 25:
				case 37:
					deviceIcon = R.drawable.zq_room_icon_diany_a;
					break;
				case 29:
					deviceIcon = R.drawable.zq_room_icon_xilight2_a;
					break;
				case 30:
					deviceIcon = R.drawable.zq_room_icon_xilight_a;
					break;
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
					deviceIcon = R.drawable.zq_room_icon_curtains_a;
					break;
				case 40:
					deviceIcon = R.drawable.zp_livingroom_projector_a;
					break;
				case 41:
					deviceIcon = R.drawable.zq_room_icon_iptv_a;
					break;
			}
			
		}
		return deviceIcon;
	}

	
	/**
	 * Highlighted variant, with the same index cases and the same default as getDeviceIcon. Only
	 * the bulb, socket, light group, lampholder, switch, security and diany cases switch to a _c
	 * icon; the rest return the same _a icon as the normal variant.
	 */
	public static int getDeviceHighLightIcon(String deviceType,int switchNum){
		int deviceIcon = R.drawable.zq_room_icon_add_a;
		int index = Constant.deviceTypeIndex(deviceType);
		if(index != -1){
			switch(index){
				case 0:
				case 12:
					deviceIcon = R.drawable.zq_room_icon_bulb_c;
					break;
				case 1:
				case 44:
					deviceIcon = R.drawable.zq_room_icon_socket_c;
					break;
				case 2:
					deviceIcon = R.drawable.zq_room_icon_tv_a;
					break;
				case 3:
					deviceIcon = R.drawable.zq_room_icon_tvbox_a;
					break;
				case 4:
					deviceIcon = R.drawable.zq_room_icon_fan_a;
					break;
				case 5:
					deviceIcon = R.drawable.zq_room_icon_dvd_a;
					break;
				case 6:
					deviceIcon = R.drawable.zq_room_icon_airconditioning_a;
					break;
				case 7:
					deviceIcon = R.drawable.zq_room_icon_custom_a;
					break;
				case 8:
				case 9:
				case 36:
					deviceIcon = R.drawable.zq_room_icon_jiqir_a;
					break;
				case 10:
					deviceIcon = R.drawable.zq_room_icon_light_group_c;
					break;
				case 11:
					deviceIcon = R.drawable.zq_room_icon_lampholder_c;
					break;
				case 13:
					deviceIcon = R.drawable.zq_room_icon_switch1_1_c;
					break;
				// As in getDeviceIcon, a switchNum outside the listed cases leaves the add icon.
				case 14:
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch2_1_c;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch2_2_c;
						break;
					}
					break;
				case 15:
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch3_1_c;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch3_2_c;
						break;
					case 2:
						deviceIcon = R.drawable.zq_room_icon_switch3_3_c;
						break;
					}
					break;
				case 16:
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch4_1_c;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch4_2_c;
						break;
					case 2:
						deviceIcon = R.drawable.zq_room_icon_switch4_3_c;
						break;
					case 3:
						deviceIcon = R.drawable.zq_room_icon_switch4_4_c;
						break;
					}
					break;
				case 17:
				case 18:
				case 19:
					deviceIcon = R.drawable.zq_room_icon_bulb_c;
					break;
				case 20:
					deviceIcon = R.drawable.zq_room_icon_light_group_c;
					break;
				case 22:
					deviceIcon = R.drawable.zq_room_icon_curtains_a;
					break;
				case 23:
					deviceIcon = R.drawable.zq_room_room_security_c;
					break;
				case 25:
				case 37:
					deviceIcon = R.drawable.zq_room_icon_diany_c;
					break;
				case 29:
					deviceIcon = R.drawable.zq_room_icon_xilight2_a;
					break;
				case 30:
					deviceIcon = R.drawable.zq_room_icon_xilight_a;
					break;
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
					deviceIcon = R.drawable.zq_room_icon_curtains_a;
					break;
				case 40:
					deviceIcon = R.drawable.zp_livingroom_projector_a;
					break;
				case 41:
					deviceIcon = R.drawable.zq_room_icon_iptv_a;
					break;
			}
			
		}
		return deviceIcon;
	}
	
	/**
	 * Pressed variant: every case, including the default add icon, uses the _b suffix, so a type
	 * with no case still looks different when pressed.
	 */
	public static int getDevicePressedIcon(String deviceType,int switchNum){
		int deviceIcon = R.drawable.zq_room_icon_add_b;
		
		int index = Constant.deviceTypeIndex(deviceType);
		if(index != -1){
			switch(index){
				case 0:
				case 12:
					deviceIcon = R.drawable.zq_room_icon_bulb_b;
					break;
				case 1:
				case 44:
					deviceIcon = R.drawable.zq_room_icon_socket_b;
					break;
				case 2:
					deviceIcon = R.drawable.zq_room_icon_tv_b;
					break;
				case 3:
					deviceIcon = R.drawable.zq_room_icon_tvbox_b;
					break;
				case 4:
					deviceIcon = R.drawable.zq_room_icon_fan_b;
					break;
				case 5:
					deviceIcon = R.drawable.zq_room_icon_dvd_b;
					break;
				case 6:
					deviceIcon = R.drawable.zq_room_icon_airconditioning_b;
					break;
				case 7:
					deviceIcon = R.drawable.zq_room_icon_custom_b;
					break;
				case 8:
				case 9:
				case 36:
					deviceIcon = R.drawable.zq_room_icon_jiqir_b;
					break;
				case 10:
					deviceIcon = R.drawable.zq_room_icon_light_group_b;
					break;
				case 11:
					deviceIcon = R.drawable.zq_room_icon_lampholder_b;
					break;
				case 13:
					deviceIcon = R.drawable.zq_room_icon_switch1_1_b;
					break;
				// switchNum values outside the listed cases fall back to add_b, not to an _a icon.
				case 14:
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch2_1_b;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch2_2_b;
						break;
					}
					break;
				case 15:
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch3_1_b;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch3_2_b;
						break;
					case 2:
						deviceIcon = R.drawable.zq_room_icon_switch3_3_b;
						break;
					}
					break;
				case 16:
					switch(switchNum){
					case 0:
						deviceIcon = R.drawable.zq_room_icon_switch4_1_b;
						break;
					case 1:
						deviceIcon = R.drawable.zq_room_icon_switch4_2_b;
						break;
					case 2:
						deviceIcon = R.drawable.zq_room_icon_switch4_3_b;
						break;
					case 3:
						deviceIcon = R.drawable.zq_room_icon_switch4_4_b;
						break;
					}
					break;
				case 17:
				case 18:
				case 19:
					deviceIcon = R.drawable.zq_room_icon_bulb_b;
					break;
				case 20:
					deviceIcon = R.drawable.zq_room_icon_light_group_b;
					break;
				case 22:
					deviceIcon = R.drawable.zq_room_icon_curtains_b;
					break;
				case 23:
					deviceIcon = R.drawable.zq_room_room_security_b;
					break;
				case 25:
				case 37:
					deviceIcon = R.drawable.zq_room_icon_diany_b;
					break;
				case 29:
					deviceIcon = R.drawable.zq_room_icon_xilight2_b;
					break;
				case 30:
					deviceIcon = R.drawable.zq_room_icon_xilight_b;
					break;
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
					deviceIcon = R.drawable.zq_room_icon_curtains_b;
					break;
				case 40:
					deviceIcon = R.drawable.zp_livingroom_projector_b;
					break;
				case 41:
					deviceIcon = R.drawable.zq_room_icon_iptv_b;
					break;
			}
			
		}
		return deviceIcon;
	
	}
}
