/*
 * Holds the app's shared constants and the static helpers that turn them into UI resources. The
 * constants cover device type flag strings, status and error codes, broadcast ports and server
 * base URLs. A device flag is resolved to its position in deviceTypeStr or deviceSecurityTypeStr,
 * and that position picks drawables in a switch. isHighLight chooses the highlighted variant, and
 * switchNum chooses the gang of a multi-gang wall switch. The other helpers validate device names
 * and mobile numbers, map a signal byte to a bar icon, map a room background index to a drawable,
 * and remap device version numbers. All state is static, and the order of the lookup arrays is a
 * contract that the switch statements depend on.
 */
package com.evsabex.ismartandroid2.utils;

import android.widget.Toast;

import com.evsabex.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use Constant.member directly and no instance state exists.
 */
public class Constant {
	public static final String GATEWAY_FOUND_ACTION = "com.guogee.gateway.found";
	public static final String GATEWAY_STATUS_CHANGE_ACTION = "com.guogee.gateway.statuschange";
	public static final String UI_SCENE_CHANGE_ACTION = "com.guogee.ui.scenechange";
	public static final String GATEWAY_FALG = "GATEWAY";
	public static final String OUTLET_FALG = "OUTLET";
	public static final String OUTLET_V2_FLAG = "OUTLET_V2";
	public static final String TV_FALG = "TV";
	public static final String TVBOX_FALG = "TVBOX";
	public static final String IPTV = "IPTV";
	public static final String FAN_FALG = "FAN";
	public static final String DVD_FALG = "DVD";
	public static final String AIR_FALG = "KT";
	public static final String CUSTOM_FALG = "CUSTOM";
	public static final String ENVSENSER_FALG = "ENVSENSER";
	public static final String IRMOTE_FALG = "IRMOTE";
	public static final String IRMOTE_V2_FLAG = "IRMOTE_V2";
	public static final String LIGHT_FALG = "RGBLIGHT";
	public static final String LIGHTCONTROL_FALG = "LIGHTCONTROL";
	public static final String LIGHTCONTROL_SINGLE = "SINGLE_CELLING_LAMP";
	public static final String LAMPHOLDER_FALG = "LAMPHOLDER";
	public static final String LIGHT_GROUP_FALG = "RGBLIGHT_GROUP";
	public static final String YWLIGHTCONTROL_FALG = "YWLIGHTCONTROL";
	public static final String YWLIGHT_FALG = "YWLIGHT";
	public static final String LIGHT_GROUP_YWLIGHT_FALG = "YWLIGHT_GROUP";
	public static final String CELLING_LAMP = "CELLING_LAMP";
	public static final String CURTAIN_ELEC = "CURTAIN_ELEC";
	public static final String PROJECTOR = "PROJECTOR";
	public static final String CURTAIN_ROLL_SINGLE = "CURTAIN_ROLL_SINGLE";
	public static final String CURTAIN_ROLL_DOUBLE = "CURTAIN_ROLL_DOUBLE";
	public static final String CURTAIN_OPENCLOSE_SINGLE = "CURTAIN_OPENCLOSE_SINGLE";
	public static final String CURTAIN_OPENCLOSE_DOUBLE = "CURTAIN_OPENCLOSE_DOUBLE";

	public static final String TOUCH_SWITCH_1_FLAT = "TouchSwitch1";
	public static final String TOUCH_SWITCH_2_FLAT = "TouchSwitch2";
	public static final String TOUCH_SWITCH_3_FLAT = "TouchSwitch3";

	public static final String POWER_CONTROL_1_FLAG = "POWERCONTROL1";
	public static final String POWER_CONTROL_VER2_FLAG = "POWERCONTROL_V2";

	public static final String CURTAIN_FALG = "CURTAIN";
	public static final String SECURITY_FLAG = "SECURITY";
	public static final String CAMERA_FLAG = "CAMERA";
	public static final String MAGNET_DEVICE_FLAG = "MAGNET";
	public static final String SWITCH_ONE_FALG = "WallSwitch1";
	public static final String SWITCH_TWO_FALG = "WallSwitch2";
	public static final String SWITCH_THREE_FALG = "WallSwitch3";
	public static final String SWITCH_FOUR_FALG = "WallSwitch4";
	/**
	 * Holds the same string as LIGHT_GROUP_FALG, so both constants resolve to index 10 in
	 * deviceTypeStr.
	 */
	public static final String LIGHT_GROUP_RGBLIGHT_FALG = "RGBLIGHT_GROUP";
	public static final String IRRFMOTE_FLAG = "IRRFMOTE";
	public static final String ROBOT = "ROBOT";

	public static final String VOICE_BOX = "VOICE_BOX";

	public static final String SECURITY_DOOR_FLAG = "DOOR";
	public static final String SECURITY_WINDOW_FLAG = "WINDOW";
	public static final String SECURITY_HUMAN_FLAG = "PIR_SENSOR";
	public static final String SECURITY_SMOKE_FLAG = "SMOKE";
	public static final String SECURITY_GAS_FLAG = "GAS";
	public static final String SECURITY_INFRARED_FLAG = "INFRARED";
	public static final String SECURITY_SHOCK_FLAG = "SHOCK";
	public static final String SECURITY_LIQUID_FLAG = "LIQUID";
	public static final String SECURITY_RAIN_FLAG = "RAIN";

	/**
	 * The position of each flag in this array is the case label used by deviceTypeIcon and
	 * deviceTypeIconArr; for example, 14 is WallSwitch2 and 44 is OUTLET_V2. Add new flags only at
	 * the end, because inserting or reordering shifts every later index and silently changes which
	 * icon each type gets. MAGNET, VOICE_BOX and the security sensor flags other than PIR_SENSOR,
	 * DOOR and WINDOW are absent, so deviceTypeIndex returns -1 for them.
	 */
	public static String[] deviceTypeStr = new String[] {

			LIGHT_FALG,
			OUTLET_FALG,
			TV_FALG,
			TVBOX_FALG,
			FAN_FALG,
			DVD_FALG,
			AIR_FALG,
			CUSTOM_FALG,
			ENVSENSER_FALG,
			IRMOTE_FALG,
			LIGHT_GROUP_RGBLIGHT_FALG,
			LAMPHOLDER_FALG,
			LIGHTCONTROL_FALG,
			SWITCH_ONE_FALG,
			SWITCH_TWO_FALG,
			SWITCH_THREE_FALG,
			SWITCH_FOUR_FALG,
			GATEWAY_FALG,
			YWLIGHT_FALG,
			YWLIGHTCONTROL_FALG,
			LIGHT_GROUP_YWLIGHT_FALG,
			CAMERA_FLAG, 
			CURTAIN_FALG,
			SECURITY_FLAG,
			IRRFMOTE_FLAG,
			
			POWER_CONTROL_1_FLAG,
			TOUCH_SWITCH_1_FLAT,
			TOUCH_SWITCH_2_FLAT,
			TOUCH_SWITCH_3_FLAT,
			CELLING_LAMP, 
			LIGHTCONTROL_SINGLE,
			CURTAIN_ELEC,
			CURTAIN_ROLL_SINGLE,
			CURTAIN_ROLL_DOUBLE,
			CURTAIN_OPENCLOSE_SINGLE,
			CURTAIN_OPENCLOSE_DOUBLE, 
			ROBOT,
			POWER_CONTROL_VER2_FLAG,
			SECURITY_HUMAN_FLAG,
			IRMOTE_V2_FLAG,
			PROJECTOR,
			IPTV,
			SECURITY_DOOR_FLAG,
			SECURITY_WINDOW_FLAG,
			OUTLET_V2_FLAG

	};

	public static final int JAVA_ERROR = 100010;

	public static final int USER_EXIST = 100001;
	public static final int PACKAGE_NOT_EXIST = 100001;
	public static final int PACKAGE_PWD_WRONG = 100002;
	public static final int EMAIL_EXIST = 100002;
	public static final int PACKAGE_SET_REALITION_FAILED = 100003;
	public static final int NOT_LOGIN = 100004;
	public static final int MOBILE_EXIST = 100005;
	public static final int PASSWORD_USERNAME_WRONG = 100006;
	public static final int VERIFICATION_CODE_OVERTIME = 100007;

	public static final int VERIFICATION_ERROR = 100009;
	public static final int SEND_VERIFICATION_CODE_FAILED = 100011;
	public static final int CELLPHONE_NOT_EXIST = 100014;
	public static final int EMAIL_NOT_EXIST = 100013;
	public static final int USER_NOT_EXIST = 100012;
	
	public static final int RESET_CAMERA_PASSWORD_SUCCESS = 1;
	public static final int RESET_CAMERA_PASSWORD_FEILED = 2;
	public static final int RESET_CAMERA_PASSWORD_SUCCESS_WITHOUT_REBOOT = 3;
	
	
	public static final int CAMERA_CONNECTING = 1;
	public static final int CAMERA_CONNECTED_FAILED = 2;
	public static final int CAMERA_CONNECTED = 3;
	public static final int CAMERA_INITIALING = 4;
	public static final int CAMERA_INVALID_ID = 5;
	public static final int CAMERA_ON_LINE = 6;
	public static final int CAMERA_NOT_ON_LINE = 7;
	public static final int CAMERA_CONNECT_TIMEOUT = 8;
	public static final int CAMERA_WRONG_PASSWORD = 9;
	public static final int CAMERA_UNKNOW = 10;
	public static final int CAMERA_DISCONNECTED = 11;
	public static final int CAMERA_UNSUPPORT = 12;
	
	public static final int CAMERA_MODE_DERICTION_UP = 0;
	public static final int CAMERA_MODE_DERICTION_DOWN = 1;
	public static final int CAMERA_MODE_DERICTION_LEFT = 2;
	public static final int CAMERA_MODE_DERICTION_RIGHT = 3;

	/**
	 * These carry the same 0 to 3 values as the CAMERA_MODE_DERICTION constants, so either set
	 * compares equal against the same direction value.
	 */
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	
	// 广播端口
	public static final int BROADCAST_DEST_PORT = 3000;
	public static final int BROADCAST_LOCAL_PORT = 33571;
	public static final String BROADCAST_IP = "255.255.255.255";
	public static final String ACTION_KEEP_ALIVE = "com.guogee.keepalive";

	public static final int BORADCAST_VOICE_BOX_PORT = 3300;

 	/**
 	 * Each base URL ends with a slash, so a caller can append a relative path directly.
 	 */
 	public static final String CONTROL_SERVER_URL =
	  "http://203.0.113.10:4001/"; 
 	public static final String  DATA_SERVER_URL =
	 "http://203.0.113.10:86/"; 
	 

	public static final String CONTROL_SERVER_URL_PUB = "http://regsrv.example:4001/";
	public static final String DATA_SERVER_URL_PUB = "http://regsrv.example:86/";
	
	
	/**
	 * Performs a linear scan and returns the first matching position, or -1 when nothing matches.
	 * A null deviceType never matches because the array elements are non-null and equals(null) is
	 * false, so null also yields -1.
	 */
	public static int deviceTypeIndex(String deviceType) {
		int type = -1;
		for (int i= 0;i < deviceTypeStr.length;i++) {
            if (deviceTypeStr[i].equals(deviceType)) {
            	return i;
            } 

		}
		return type;
	}
	
	public static final String [] airTagStr = new String[] {"18","20","22","100"}; 
	public static final String [] tvTagStr = new String[] {"100","100","101"}; 
	public static final String [] tvBoxTagStr = new String[] {"100","100","101"}; 
	public static final String [] dvdTagStr = new String[] {"100","100","101"}; 
	public static final String [] fanTagStr = new String[] {"100","100"}; 
	public static final String [] curtainTagStr = new String[] {"100","101","102"}; 
	
	/**
	 * Parallel to iconsStr: entry i here is the drawable named by iconsStr[i], twelve entries
	 * each. Any change to one array needs the same change at the same position in the other.
	 */
	public static int[] icons = new int[] {R.drawable.zq_scene_icon1,R.drawable.zq_scene_icon2,R.drawable.zq_scene_icon3,R.drawable.zq_scene_icon4,R.drawable.zq_scene_icon5,R.drawable.zq_scene_icon6
		,R.drawable.zq_scene_icon7,R.drawable.zq_scene_icon8,R.drawable.zq_scene_icon9,R.drawable.zq_scene_icon10,R.drawable.zq_scene_icon11,R.drawable.zq_scene_icon12};
	
	public static String[] iconsStr = new String[] {"zq_scene_icon1","zq_scene_icon2","zq_scene_icon3","zq_scene_icon4","zq_scene_icon5","zq_scene_icon6","zq_scene_icon7","zq_scene_icon8","zq_scene_icon9","zq_scene_icon10","zq_scene_icon11","zq_scene_icon12"};

	/**
	 * Returns a single drawable id for a device flag, with add_bg as the fallback for unknown
	 * flags and for unhandled combinations.
	 */
	public static int deviceTypeIcon(String deviceType,boolean isHighLight,int switchNum) {
		int icon = R.drawable.add_bg ;
		int type = deviceTypeIndex(deviceType);
		// An unknown flag stops here, so the switch below only ever sees valid indexes 0 to 44.
		if(type == -1) return icon;

		// Case labels are positions in deviceTypeStr, and the trailing comments name the flag at
		// each position. Positions 21 (CAMERA), 24 (IRRFMOTE), 26 to 28 (touch switches), 38, 39,
		// 42 and 43 have no case. They fall to default and keep add_bg.
		switch (type) {
		case 0://"RGBLIGHT":
		case 12://"LIGHTCONTROL":
			if (isHighLight) {
				icon = R.drawable.rgblight_h_bg;
			} else {
				icon = R.drawable.rgblight_bg;
			}
			break;
		case 1://"OUTLET":
		case 44://"OUTLET_V2":
			if (isHighLight) {
				icon = R.drawable.outlet_h_bg;
			} else {
				icon = R.drawable.outlet_bg;
			}
			break;
		// TV, TVBOX, FAN, DVD, KT and CUSTOM have a single drawable each, so isHighLight has no
		// effect for them.
		case 2://"TV":
			icon = R.drawable.tv_bg;
			break;
		case 3://"TVBOX":
			icon = R.drawable.tvbox_bg;
			break;
		case 4: //"FAN":
			icon = R.drawable.fan_bg;
			break;
		case 5://"DVD":
			icon = R.drawable.dvd_bg;
			break;
		case 6://"KT":
			icon = R.drawable.kt_bg;
			break;
		case 7://"CUSTOM":
			icon = R.drawable.custom_bg;
			break;
		case 8://"ENVSENSER":
		case 9://"IRMOTE":
		case 36://"ROBOT":
			icon = R.drawable.zq_room_rebot_selector;
			break;
		case 10://"RGBLIGHT_GROUP":
			if (isHighLight) {
				icon = R.drawable.rgblight_group_h_bg;
			} else {
				icon = R.drawable.rgblight_group_bg;
			}
			break;

		case 11://"LAMPHOLDER":
			if (isHighLight) {
				icon = R.drawable.lampholder_h_bg;
			} else {
				icon = R.drawable.lampholder_bg;
			}
			break;
		case 13://"WallSwitch1":
			if (isHighLight) {
				icon = R.drawable.zq_room_icon_switch1_1_h_bg;
			} else {
				icon = R.drawable.zq_room_icon_switch1_1_bg;
			}
			break;
		case 14://"WallSwitch2":
			// switchNum is the zero-based gang index. Only 0 and 1 are handled for a two-gang
			// switch, so, for example, switchNum 2 leaves add_bg in place.
			switch (switchNum) {
			case 0:
				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch2_1_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch2_1_bg;
				}
				break;
			case 1:

				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch2_2_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch2_2_bg;
				}
				break;
			}

			break;
		case 15://"WallSwitch3":
			// Gangs 0 to 2 are handled for a three-gang switch; any other switchNum returns
			// add_bg.
			switch (switchNum) {
			case 0:
				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch3_1_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch3_1_bg;
				}

				break;
			case 1:
				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch3_2_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch3_2_bg;
				}

				break;
			case 2:
				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch3_3_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch3_3_bg;
				}

				break;
			}
			break;
		case 16://"WallSwitch4":
			// Gangs 0 to 3 are handled for a four-gang switch; any other switchNum returns add_bg.
			switch (switchNum) {
			case 0:
				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch4_1_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch4_1_bg;
				}

				break;
			case 1:

				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch4_2_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch4_2_bg;
				}
				break;
			case 2:

				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch4_3_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch4_3_bg;
				}
				break;
			case 3:

				if (isHighLight) {
					icon = R.drawable.zq_room_icon_switch4_4_h_bg;
				} else {
					icon = R.drawable.zq_room_icon_switch4_4_bg;
				}
				break;
			}
			break;
		// GATEWAY, YWLIGHT and YWLIGHTCONTROL share the same drawables as RGBLIGHT and
		// LIGHTCONTROL in case 0 and 12.
		case 17://"GATEWAY":
		case 18://"YWLIGHT":
		case 19://"YWLIGHTCONTROL":
			if (isHighLight) {
				icon = R.drawable.rgblight_h_bg;
			} else {
				icon = R.drawable.rgblight_bg;
			}
			break;
		case 20://"YWLIGHT_GROUP":
			if (isHighLight) {
				icon = R.drawable.rgblight_group_h_bg;
			} else {
				icon = R.drawable.rgblight_group_bg;
			}
			break;

		case 22://"CURTAIN":
			icon = R.drawable.curtain_bg;
			break;

		case 23://"SECURITY":
			if (isHighLight) {
				icon = R.drawable.zq_room_room_security_c;
			} else {
				icon = R.drawable.zq_room_room_security;
			}

			break;
		case 25://"POWERCONTROL1":
		case 37://"POWERCONTROL_V2":
			if (isHighLight) {
				icon = R.drawable.powercontrol_h_bg;
			} else {
				icon = R.drawable.powercontrol_bg;
			}
			break;
		case 29://"CELLING_LAMP"
			icon = R.drawable.celling_lamp_icon_slector;
			break;
		case 30://"SINGLE_CELLING_LAMP"
			icon = R.drawable.celling_lamp_single_icon_selector;
			break;
		// All five curtain variants share the drawable used by the plain CURTAIN flag at index 22.
		case 31://"CURTAIN_ELEC"
		case 32://"CURTAIN_ROLL_SINGLE"
		case 33://"CURTAIN_ROLL_DOUBLE"
		case 34://"CURTAIN_OPENCLOSE_SINGLE"
		case 35://"CURTAIN_OPENCLOSE_DOUBLE"
			icon = R.drawable.curtain_bg;
			break;
		case 40:// 投影仪
			icon = R.drawable.zp_livingroom_projector;
			break;
		case 41://"IPTV"
			icon = R.drawable.ip_tv_bg;
			break;
		default:
			break;
		}

		return icon;

	};
	
	
	/**
	 * The position here is the case label in deviceSecurityTypeIcon: 0 is DOOR, 2 is PIR_SENSOR
	 * and 8 is RAIN. Keep the order in step with that switch.
	 */
	public static String[] deviceSecurityTypeStr = new String[] {												
		SECURITY_DOOR_FLAG,
		SECURITY_WINDOW_FLAG,
		SECURITY_HUMAN_FLAG,
		SECURITY_SMOKE_FLAG,
		SECURITY_GAS_FLAG,
		SECURITY_INFRARED_FLAG,
		SECURITY_SHOCK_FLAG,
		SECURITY_LIQUID_FLAG,
		SECURITY_RAIN_FLAG		
	};
	
	/**
	 * Uses the same first-match scan as deviceTypeIndex, but only over the security flags. A
	 * general device flag such as OUTLET, or a null value, returns -1.
	 */
	public static int deviceSecurityTypeIndex(String deviceType) {
		int type = -1;
		for (int i= 0;i < deviceSecurityTypeStr.length;i++) {
            if (deviceSecurityTypeStr[i].equals(deviceType)) {
            	type = i;
            	break;
            } 
		}
		return type;		
	}
	
	/**
	 * Uses the same shape as deviceTypeIcon but is indexed through deviceSecurityTypeStr. DOOR,
	 * WINDOW and PIR_SENSOR therefore get different icons here than from deviceTypeIcon, which
	 * sends them to add_bg.
	 */
	public static int deviceSecurityTypeIcon(String deviceType,boolean isHighLight,int switchNum) {
		int icon = R.drawable.add_bg ;
		int type = deviceSecurityTypeIndex(deviceType);
		// An unknown flag returns add_bg before the switch.
		if(type == -1) return icon;
		
		switch(type) {		
		case 0:
			if (isHighLight) { // 磁力
				icon = R.drawable.zq_icon_magnetic_a;
			} else {
				icon = R.drawable.zq_icon_magnetic_b;
			}

			break;
		case 1:
			if (isHighLight) { // 窗户
				icon = R.drawable.zq_icon_window_a;
			} else {
				icon = R.drawable.zq_icon_window_a;
			}

			break;
		case 2:
			if (isHighLight) { // 人体红外
				icon = R.drawable.zq_icon_human_a;
			} else {

				icon = R.drawable.zq_icon_human_a;
			}

			break;
		case 3:
			if (isHighLight) { // 烟雾
				icon = R.drawable.zq_icon_smoke_a;
			} else {
				icon = R.drawable.zq_icon_smoke_b;
			}

			break;
		case 4:
			if (isHighLight) { // 可燃气体
				icon = R.drawable.zq_icon_gas_a;
			} else {
				icon = R.drawable.zq_icon_gas_b;
			}

			break;
		case 5:
			if (isHighLight) { // 栅栏
				icon = R.drawable.zq_icon_infrared_a;
			} else {
				icon = R.drawable.zq_icon_infrared_b;
			}

			break;
		case 6:
			if (isHighLight) { // 震动
				icon = R.drawable.zq_icon_shock_a;

			} else {
				icon = R.drawable.zq_icon_shock_b;
			}

			break;
		case 7:

			if (isHighLight) { // 液浸
				icon = R.drawable.zq_icon_liquid_a;

			} else {
				icon = R.drawable.zq_icon_liquid_b;
			}

			break;
		case 8:
			if (isHighLight) { // 雨感

				icon = R.drawable.zq_icon_rain_a;
			} else {
				icon = R.drawable.zq_icon_rain_b;
			}
			break;
		default:
			break;

		}
		return icon;

	};
	/**
	 * Maps a raw signal byte to one of five bar drawables, from zq_signal_0 to zq_signal_4.
	 */
	public static int signalDrawble(byte signal) {
		int drawble = R.drawable.zq_signal_0;
		// Masking with 0xff reads the byte as unsigned 0 to 255, so byte -56 becomes 200 and not a
		// negative value that would fall to the zero-bar icon.
		int signaltemp = (int) signal & 0xff;

		// A value of 0 keeps zq_signal_0. Values 1 to 99 are bucketed by twenties, and 100 or more
		// goes straight to the full icon.
		if (signaltemp > 0 && signaltemp < 100) {

			// Integer division gives 1 to 19 → 0 → signal_1, 20 to 39 → signal_2, 40 to 59 →
			// signal_3, and 60 to 79 → signal_4. Values 80 to 99 give level 4 and reach default,
			// which is also signal_4.
			int signal_level = signaltemp / 20;

			switch (signal_level) {
			case 0:
				drawble = R.drawable.zq_signal_1;
				break;
			case 1:
				drawble = R.drawable.zq_signal_2;
				break;
			case 2:
				drawble = R.drawable.zq_signal_3;
				break;
			case 3:
				drawble = R.drawable.zq_signal_4;
				break;
			default:
				drawble = R.drawable.zq_signal_4;
				break;
			}
		} else if (signaltemp >= 100) {
			drawble = R.drawable.zq_signal_4;
		}

		return drawble;
	}
	
	/**
	 * Entry i names the drawable that roomBg(i) returns for i from 0 to 4, so a stored name and
	 * its index refer to the same background.
	 */
	public static String[] roomBgStr  =  new String[] {"zq_setting_background",
		"zq_house_setting_skin0",
		"zq_house_setting_skin4",
		"zq_house_setting_skin5",
		"zq_house_setting_skin8",
	};
	
	/**
	 * Index 0, any negative index and anything above 4 all return zq_setting_background. Indexes 1
	 * to 4 return the four skin drawables in roomBgStr order.
	 */
	public static int roomBg(int index) {
		int result = R.drawable.zq_setting_background;
		switch (index) {
		case 1:
			result = R.drawable.zq_house_setting_skin0;
			break;
	
		case 2:
			result = R.drawable.zq_house_setting_skin4;
			break;
		case 3:
			result = R.drawable.zq_house_setting_skin5;
			break;
		case 4:
			result = R.drawable.zq_house_setting_skin8;
			break;
		default:
			result = R.drawable.zq_setting_background;
			break;
		}
		return result;
	}
	
	/**
	 * Returns a pair of drawables for a device flag; slot 0 takes the _a or _c resource and slot 1
	 * takes the _b or _d resource.
	 */
	public static int [] deviceTypeIconArr(String deviceType, boolean isHighLight, int switchNum) {
		// A new array is built on every call, so a caller may modify the returned pair without
		// affecting later calls. Unknown flags get the add pair.
		int [] icon = new int [] {R.drawable.zq_room_icon_add_a,R.drawable.zq_room_icon_add_b};
		int index = deviceTypeIndex(deviceType);
		if(index == -1) return icon;
		
		// The case labels follow deviceTypeIndex exactly as in deviceTypeIcon. The same positions
		// (21, 24, 26 to 28, 38, 39, 42, 43) reach default and keep the add pair. For types with a
		// highlight state, isHighLight switches both slots from the a/b suffixes to c/d.
		switch(index) {
	
		case 1://"OUTLET":
		case 44://"OUTLET_V2":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_socket_c;
				icon[1] = R.drawable.zq_room_icon_socket_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_socket_a;
				icon[1] = R.drawable.zq_room_icon_socket_b;
			}
			
			break;
		case 0://"RGBLIGHT":
		case 12://"LIGHTCONTROL":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_bulb_c;
				icon[1] = R.drawable.zq_room_icon_bulb_d;		
			} else {
				icon[0] = R.drawable.zq_room_icon_bulb_a;
				icon[1] = R.drawable.zq_room_icon_bulb_b;
			}
			break;
		case 2://"TV":
			icon[0] = R.drawable.zq_room_icon_tv_a;
			icon[1] = R.drawable.zq_room_icon_tv_b;
			break;
		case 3://"TVBOX":
			icon[0] = R.drawable.zq_room_icon_tvbox_a;
			icon[1] = R.drawable.zq_room_icon_tvbox_b;
			break;
		case 4: //"FAN":
			icon[0] = R.drawable.zq_room_icon_fan_a;
			icon[1] = R.drawable.zq_room_icon_fan_b;
			break;
		case 5://"DVD":
			icon[0] = R.drawable.zq_room_icon_dvd_a;
			icon[1] = R.drawable.zq_room_icon_dvd_b;
			break;
		case 6://"KT":
			icon[0] = R.drawable.zq_room_icon_airconditioning_a;
			icon[1] = R.drawable.zq_room_icon_airconditioning_b;
			break;
		case 7://"CUSTOM":
			icon[0] = R.drawable.zq_room_icon_custom_a;
			icon[1] = R.drawable.zq_room_icon_custom_b;
			break;
		case 8://"ENVSENSER":
		case 9://"IRMOTE":
		case 36://"ROBOT":
			icon[0] = R.drawable.zq_room_icon_jiqir_a;
			icon[1] = R.drawable.zq_room_icon_jiqir_b;
			break;
		case 10://"RGBLIGHT_GROUP":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_light_group_c;
				icon[1] = R.drawable.zq_room_icon_light_group_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_light_group_a;
				icon[1] = R.drawable.zq_room_icon_light_group_b;
			}
			break;

		case 11://"LAMPHOLDER":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_lampholder_c;
				icon[1] = R.drawable.zq_room_icon_lampholder_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_lampholder_a;
				icon[1] = R.drawable.zq_room_icon_lampholder_b;
			}
			break;
		case 13://"WallSwitch1":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_switch1_1_c;
				icon[1] = R.drawable.zq_room_icon_switch1_1_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_switch1_1_a;
				icon[1] = R.drawable.zq_room_icon_switch1_1_b;
			}
			break;
		// switchNum selects the gang from 0. A value outside the handled range keeps the add pair,
		// for example switchNum 3 on a three-gang switch.
		case 14://"WallSwitch2":
			switch (switchNum) {
			case 0:
				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch2_1_c;
					icon[1] = R.drawable.zq_room_icon_switch2_1_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch2_1_a;
					icon[1] = R.drawable.zq_room_icon_switch2_1_b;
				}
				break;
			case 1:

				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch2_2_c;
					icon[1] = R.drawable.zq_room_icon_switch2_2_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch2_2_a;
					icon[1] = R.drawable.zq_room_icon_switch2_2_b;
				}
				break;
			}

			break;
		case 15://"WallSwitch3":
			switch (switchNum) {
			case 0:
				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch3_1_c;
					icon[1] = R.drawable.zq_room_icon_switch3_1_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch3_1_a;
					icon[1] = R.drawable.zq_room_icon_switch3_1_b;
				}

				break;
			case 1:
				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch3_2_c;
					icon[1] = R.drawable.zq_room_icon_switch3_2_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch3_2_a;
					icon[1] = R.drawable.zq_room_icon_switch3_2_b;
				}

				break;
			case 2:
				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch3_3_c;
					icon[1] = R.drawable.zq_room_icon_switch3_3_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch3_3_a;
					icon[1] = R.drawable.zq_room_icon_switch3_3_b;
				}

				break;
			}
			break;
		case 16://"WallSwitch4":
			switch (switchNum) {
			case 0:
				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch4_1_c;
					icon[1] = R.drawable.zq_room_icon_switch4_1_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch4_1_a;
					icon[1] = R.drawable.zq_room_icon_switch4_1_b;
				}

				break;
			case 1:

				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch4_2_c;
					icon[1] = R.drawable.zq_room_icon_switch4_2_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch4_2_a;
					icon[1] = R.drawable.zq_room_icon_switch4_2_b;
				}
				break;
			case 2:

				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch4_3_c;
					icon[1] = R.drawable.zq_room_icon_switch4_3_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch4_3_a;
					icon[1] = R.drawable.zq_room_icon_switch4_3_b;
				}
				break;
			case 3:

				if (isHighLight) {
					icon[0] = R.drawable.zq_room_icon_switch4_4_c;
					icon[1] = R.drawable.zq_room_icon_switch4_4_d;
				} else {
					icon[0] = R.drawable.zq_room_icon_switch4_4_a;
					icon[1] = R.drawable.zq_room_icon_switch4_4_b;
				}
				break;
			}
			break;
		case 17://"GATEWAY":
		case 18://"YWLIGHT":
		case 19://"YWLIGHTCONTROL":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_bulb_c;
				icon[1] = R.drawable.zq_room_icon_bulb_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_bulb_a;
				icon[1] = R.drawable.zq_room_icon_bulb_b;
			}
			break;
		case 20://"YWLIGHT_GROUP":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_light_group_c;
				icon[1] = R.drawable.zq_room_icon_light_group_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_light_group_a;
				icon[1] = R.drawable.zq_room_icon_light_group_b;
			}
			break;

		case 22://"CURTAIN":
			icon[0] = R.drawable.zq_room_icon_curtains_a;
			icon[1] = R.drawable.zq_room_icon_curtains_b;
			break;

		// When highlighted, both slots receive zq_room_room_security_c; otherwise the slots get
		// the a and b resources.
		case 23://"SECURITY":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_room_security_c;
				icon[1] = R.drawable.zq_room_room_security_c;
			} else {
				icon[0] = R.drawable.zq_room_room_security_a;
				icon[1] = R.drawable.zq_room_room_security_b;
			}

			break;
		case 25://"POWERCONTROL1":
		case 37://"POWERCONTROL_V2":
			if (isHighLight) {
				icon[0] = R.drawable.zq_room_icon_diany_c;
				icon[1] = R.drawable.zq_room_icon_diany_d;
			} else {
				icon[0] = R.drawable.zq_room_icon_diany_a;
				icon[1] = R.drawable.zq_room_icon_diany_b;
			}
			break;
		case 29://"CELLING_LAMP"
			icon[0] = R.drawable.zq_room_icon_xilight2_a;
			icon[1] = R.drawable.zq_room_icon_xilight2_b;
			break;
		case 30://"SINGLE_CELLING_LAMP"
			icon[0] = R.drawable.zq_room_icon_xilight_a;
			icon[1] = R.drawable.zq_room_icon_xilight_b;
			break;
		case 31://"CURTAIN_ELEC"
		case 32://"CURTAIN_ROLL_SINGLE"
		case 33://"CURTAIN_ROLL_DOUBLE"
		case 34://"CURTAIN_OPENCLOSE_SINGLE"
		case 35://"CURTAIN_OPENCLOSE_DOUBLE"
			icon[0] = R.drawable.zq_room_icon_curtains_a;
			icon[1] = R.drawable.zq_room_icon_curtains_b;
			break;
		case 40:// 投影仪
			icon[0] = R.drawable.zp_livingroom_projector_a;
			icon[1] = R.drawable.zp_livingroom_projector_b;
			break;
		case 41://"IPTV"
			icon[0] = R.drawable.zq_room_icon_iptv_a;
			icon[1] = R.drawable.zq_room_icon_iptv_b;
			break;
		default:
			break;
		}

		return icon;

	};


	/**
	 * Accepts a name made only of CJK ideographs in the range U+4E00 to U+9FA5, or exactly "dvd"
	 * or "vcd" in any case, optionally followed by digits.
	 */
	public static boolean isChineseDeviceName(String deviceName) {
		boolean result = false;
		// Lowercasing first lets "DVD" and "Vcd" match the lowercase alternatives. A null name
		// throws NullPointerException here.
		String key = deviceName.toLowerCase();
		// The pattern is compiled on every call. matches() requires the whole string to fit, so
		// "客厅1" and "DVD2" pass, while "tv" or a mix such as "dvd客厅" fails. An empty name also
		// passes because both parts may be empty.
		String REGEX_MOBILE = "(dvd|vcd|[\u4e00-\u9fa5]*)[0-9]*";
		 Pattern pattern = Pattern.compile(REGEX_MOBILE);  
		 Matcher isNum  =  pattern.matcher(key);  
		 if(isNum.matches()){  
			 result =  true;  
		   }
		return result;
	}
	/**
	 * Accepts ASCII letters and spaces followed by optional trailing digits. "Fan 2" passes and
	 * "2Fan" fails; an empty string also passes, since both parts allow zero characters.
	 */
	public static boolean isEnglishDeviceName(String deviceName) {
		boolean result = false;
		// Digits are allowed only after all letters and spaces, so "Fan 2 B" fails because a
		// letter follows the digit.
		String REGEX_MOBILE = "[A-Za-z ]*[0-9]*";
		 Pattern pattern = Pattern.compile(REGEX_MOBILE);  
		 Matcher isNum  =  pattern.matcher(deviceName);  
		 if(isNum.matches()){  
			 result =  true;  
		   }
		 
		return result;
	}
	/**
	 * 根据当地语言判断设备名称是否合法
	 * @param isapp
	 * @param local
	 * @param deviceName
	 * @return
	 */
	public static boolean checkDeviceName(iSmartApplication isapp,String local,String deviceName){
		// The choice of rule is made only by local: exactly "CN", case-sensitive, selects the
		// Chinese rule, and any other value selects the English rule. A null local throws here.
		boolean result = false;
		if(local.equals("CN")){
			result = Constant.isChineseDeviceName(deviceName);
			if(!result){
				// A rejected name shows a long toast with the matching rule text and then returns
				// false. The call is made through Toast, so it must happen on a thread that can
				// show UI.
				Toast.makeText(isapp.getApplicationContext(), R.string.device_name_rule_cn, Toast.LENGTH_LONG).show();
			}
		}else{
			result = Constant.isEnglishDeviceName(deviceName);
			if(!result){
				Toast.makeText(isapp.getApplicationContext(), R.string.device_name_rule_en, Toast.LENGTH_LONG).show();
			}
		}
		
		return result;
	}
	
	
	/**
	 * 验证手机号码
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles){
		// Accepts exactly eleven digits whose first two are 13, 15 or 18. "13812345678" passes,
		// while "14712345678" and a ten-digit number fail.
		boolean flag = false;
		try{
	       Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
	       Matcher m = p.matcher(mobiles);
	       flag = m.matches();
		}catch(Exception e){
	    	   flag = false;
		}
	   
	   return flag;
	}
	
	/**
	 * Rewrites a reported version number for certain device flags and returns ver unchanged for
	 * every other combination. The else-if chain stops at the first matching branch, so each flag
	 * is rewritten at most once.
	 */
	public static int getDeviceVersion(String flag, int ver) {

		// The first six branches, and the curtain branch below, fire only when ver is 1. For
		// example, ("YWLIGHT", 1) returns 16, while ("YWLIGHT", 2) falls through and returns 2.
		if (LIGHT_FALG.equals(flag) && ver == 1) {
			ver = 0;
		} else if (YWLIGHT_FALG.equals(flag) && ver == 1) {
			ver = 16;
		} else if (YWLIGHTCONTROL_FALG.equals(flag) && ver == 1) {
			ver = 32;
		} else if (IRRFMOTE_FLAG.equals(flag) && ver == 1) {
			ver = 2;
		} else if (POWER_CONTROL_1_FLAG.equals(flag) && ver == 1) {// 电能检测
			ver = 32;
		}else if (LAMPHOLDER_FALG.equals(flag) && ver == 1) {
			ver = 16;
		}else if((flag.equals(CURTAIN_OPENCLOSE_DOUBLE) ||
				flag.equals(CURTAIN_OPENCLOSE_SINGLE) ||
				flag.equals(CURTAIN_ROLL_DOUBLE) ||
				flag.equals(CURTAIN_ROLL_SINGLE)) && ver == 1){
			ver = 0;
		}else if(flag.equals(POWER_CONTROL_VER2_FLAG)){
			ver = 16;
		}else if(flag.equals(SECURITY_DOOR_FLAG) || flag.equals(SECURITY_WINDOW_FLAG) || flag.equals(SECURITY_HUMAN_FLAG)){
			ver = 0;
		}else if(flag.equals(IRMOTE_V2_FLAG)){
			ver = 16;
		}else if(OUTLET_V2_FLAG.equals(flag)){
			ver = 0;
		}
		
		return ver;
	}
}
