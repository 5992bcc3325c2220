/*
 * Shared constants and lookup helpers for the smart-home client, covering network ports, device
 * type strings, server result codes, broadcast action names and drawable ids. The type strings sit
 * in two ordered arrays. deviceTypeIndex and deviceSecurityTypeIndex turn a type into its array
 * position, and deviceTypeIcon and deviceSecurityTypeIcon then switch on that position to pick a
 * drawable, so reordering an array changes which icon each type gets. Other helpers map a signal
 * byte or a background index to a drawable, check device names and phone numbers with regular
 * expressions, and rewrite a reported version number per device type. All members are static.
 */
package com.zalnelin.ismartandroid2.utils;

import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {
	
	//设备监听端口号
	public static final int BROADCAST_DEST_PORT = 3000;
	public static final int BROADCAST_LOCAL_PORT = 33571;
	//广播地址
	public static final String BROADCAST_IP = "255.255.255.255";
	public static final String CONTROL_SERVER_URL = "http://203.0.113.10:4001/";
	public static final String CONTROL_SERVER_URL_PUB = "http://regsrv1.server.example:4001/";
	public static final String DATA_SERVER_URL = "http://203.0.113.10:86/";
	public static final String DATA_SERVER_URL_PUB = "http://regsrv1.server.example:86/";
	//设备类型定义
	public final static String YWLIGHT_FALG = "YWLIGHT"; //彩灯控制
	public final static String YWLIGHTCONTROL_FALG = "YWLIGHTCONTROL"; //彩灯控制
	public final static String CELLING_LAMP = "CELLING_LAMP";//吸顶灯    
	public final static String LIGHTCONTROL_FALG = "LIGHTCONTROL";//彩灯控制
	public final static String LIGHTCONTROL_SINGLE = "SINGLE_CELLING_LAMP";//独立吸顶灯, 
	public final static String LIGHT_FALG = "RGBLIGHT"; //彩灯
	public final static String LIGHT_GROUP_FALG = "RGBLIGHT_GROUP";//彩灯分组
	
	public final static String OUTLET_FALG = "OUTLET";//插座
	public final static int EMAIL_EXIST=100002; //邮箱已存在
	public final static int EMAIL_NOT_EXIST=100013; //邮箱不存在
	public final static int PACKAGE_NOT_EXIST=100001; //套餐下mac不存在
	public final static int PACKAGE_PWD_WRONG=100002; //套餐密码错误
	public final static int PACKAGE_SET_REALITION_FAILED=100003; //设置mac套餐关联失败
	public final static int NOT_LOGIN=100004; //未登录
	public final static int MOBILE_EXIST=100005; //手机号已存在
	public final static int PASSWORD_USERNAME_WRONG=100006; //登陆用户名或密码错误
	public final static int VERIFICATION_CODE_OVERTIME=100007; //验证码超时
	public final static int VERIFICATION_ERROR=100009; //验证码有误
	public final static int JAVA_ERROR=100010; //java 后台异常
	public final static int SEND_VERIFICATION_CODE_FAILED=100011; //发送验证码失败
	public final static int USER_NOT_EXIST = 100012;//用户不存在
	public final static int USER_EXIST = 100001;//用户存在
	public final static int CELLPHONE_NOT_EXIST = 100014;//手机号不存在
	
	public static final String TV_FALG = "TV";
	public static final String TVBOX_FALG = "TVBOX";
	public static final String DVD_FALG = "DVD";
	public static final String FAN_FALG = "FAN";
	public static final String CURTAIN_FALG = "CURTAIN";
	public static final String IPTV = "IPTV";
	public static final String GATEWAY_FALG = "GATEWAY";
	public static final String CUSTOM_FALG = "CUSTOM";
	public final static String CURTAIN_OPENCLOSE_DOUBLE = "CURTAIN_OPENCLOSE_DOUBLE";//窗帘开合
	public final static String CURTAIN_OPENCLOSE_SINGLE = "CURTAIN_OPENCLOSE_SINGLE";//窗帘开合
	public final static String CURTAIN_ROLL_DOUBLE = "CURTAIN_ROLL_DOUBLE";//窗帘滚动
	public final static String CURTAIN_ROLL_SINGLE = "CURTAIN_ROLL_SINGLE";//窗帘滚动
	public final static String CURTAIN_ELEC = "CURTAIN_ELEC";//电机
	
	public static final String SWITCH_ONE_FALG = "WallSwitch1";//一开墙壁开关
	public static final String SWITCH_TWO_FALG = "WallSwitch2";//二开墙壁开关
	public static final String SWITCH_THREE_FALG = "WallSwitch3";//三开墙壁开关
	public static final String SWITCH_FOUR_FALG = "WallSwitch4";//四开墙壁开关
	public static final String TOUCH_SWITCH_1_FLAT = "TouchSwitch1";//触摸一开
	public static final String TOUCH_SWITCH_2_FLAT = "TouchSwitch2";//触摸二开
	public static final String TOUCH_SWITCH_3_FLAT = "TouchSwitch3";//触摸三开
		
	public static final String ENVSENSER_FALG = "ENVSENSER";// 环控传感器
	public static final String IRMOTE_FALG = "IRMOTE";//万能转发
	public static final String IRRFMOTE_FLAG = "IRRFMOTE";//在线监视魔房(rf)
	public static final String IRMOTE_V2_FLAG = "IRMOTE_V2";//万能转发(rf)
	public static final String LIGHT_GROUP_RGBLIGHT_FALG = "RGBLIGHT_GROUP";
	public static final String LIGHT_GROUP_YWLIGHT_FALG = "YWLIGHT_GROUP";
	public static final String CAMERA_FLAG = "CAMERA";//网络摄像头
	public static final String SECURITY_FLAG = "SECURITY";// 门窗感应器
	//第一路电源开关
	public static final String POWER_CONTROL_1_FLAG = "POWERCONTROL1";
	public static final String LAMPHOLDER_FALG = "LAMPHOLDER"; //灯座控制
	public static final String PROJECTOR= "PROJECTOR";//投影仪
	public static final String MAGNET_DEVICE_FLAG = "MAGNET";
	
	public final static String ROBOT = "ROBOT";//扫地机器人
	//电源控制
	public final static String POWER_CONTROL_VER2_FLAG = "POWERCONTROL_V2";
	//人体传感器
	public final static String SECURITY_HUMAN_FLAG = "PIR_SENSOR";
	//开合感应器（磁感应）
	public final static String SECURITY_DOOR_FLAG = "DOOR";
	//窗户
	public final static String SECURITY_WINDOW_FLAG = "WINDOW";
	//归类
	//烟雾，可燃气报警器，红外探测，震动传感器，水浸传感器，雨滴传感器
	public final static String SECURITY_SMOKE_FLAG = "SMOKE";
	public final static String SECURITY_GAS_FLAG = "GAS";
	public final static String SECURITY_INFRARED_FLAG = "INFRARED";
	public final static String SECURITY_SHOCK_FLAG = "SHOCK";
	public final static String SECURITY_LIQUID_FLAG = "LIQUID";
	public final static String SECURITY_RAIN_FLAG = "RAIN";
	
	//定义广播action
	public static final String GATEWAY_FOUND_ACTION = "com.guogee.gateway.found";
    public static final String GATEWAY_STATUS_CHANGE_ACTION = "com.guogee.gateway.statuschange";
    public static final String ACTION_KEEP_ALIVE = "com.guogee.keepalive"; // 心跳
	public final static String UI_SCENE_CHANGE_ACTION = "com.guogee.ui.scenechange";
    //UP和DOWN的键值
	public static final int UP = 0;
	public static final int DOWN = 1;
    //灯座Lamp LEFT和RIGHT
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	//摄像头在线/关联标志
	public static final int CAMERA_UNKNOW = 10;//未关联
	public static final int CAMERA_CONNECTING = 1;// 正在关联
	public static final int CAMERA_CONNECTED = 3;// 已关联
	public static final int CAMERA_INITIALING = 4;// 正在初始化关联
	public static final int CAMERA_CONNECTED_FAILED = 2;// 关联失败
	public static final int CAMERA_INVALID_ID = 5;// 摄像头ID无效
	public static final int CAMERA_ON_LINE = 6;// 在线
	public static final int CAMERA_NOT_ON_LINE = 7;// 不在线
	public static final int CAMERA_CONNECT_TIMEOUT = 8;// 关联超时
	public static final int CAMERA_WRONG_PASSWORD = 9;// 密码错误
	public static final int CAMERA_DISCONNECTED = 11;// 不在线
	public static final int CAMERA_UNSUPPORT = 12;// 不支持
	//重置摄像头密码
	public static final int RESET_CAMERA_PASSWORD_SUCCESS = 1;
	public static final int RESET_CAMERA_PASSWORD_FEILED = 2;
	public static final int RESET_CAMERA_PASSWORD_SUCCESS_WITHOUT_REBOOT = 3;//直接修改并且不重启摄像头
	//摄像头方向
	public final static int CAMERA_MODE_DERICTION_UP = 0;
	public final static int CAMERA_MODE_DERICTION_DOWN = 1;
	public final static int CAMERA_MODE_DERICTION_LEFT = 2;
	public final static int CAMERA_MODE_DERICTION_RIGHT = 3;

	public static final String AIR_FALG = "KT";
	public static final String VOICE_BOX = "VOICE_BOX";
	public static final int BORADCAST_VOICE_BOX_PORT = 3300;
	
	/**
	 * Order matters here: deviceTypeIndex returns a position in this array and deviceTypeIcon
	 * switches on that number. For example, TV is at 2 and maps to tv_bg, and WallSwitch2 is at
	 * 14. Add new types only at the end, or renumber the switch cases to match.
	 */
	public static String[] deviceTypeStr = {LIGHT_FALG, OUTLET_FALG, TV_FALG, TVBOX_FALG, FAN_FALG, DVD_FALG, 
		AIR_FALG, CUSTOM_FALG, ENVSENSER_FALG, IRMOTE_FALG, LIGHT_GROUP_FALG, LAMPHOLDER_FALG, LIGHTCONTROL_FALG, 
		SWITCH_ONE_FALG, SWITCH_TWO_FALG, SWITCH_THREE_FALG, SWITCH_FOUR_FALG,GATEWAY_FALG, 
		YWLIGHT_FALG, YWLIGHTCONTROL_FALG,LIGHT_GROUP_YWLIGHT_FALG, CAMERA_FLAG, CURTAIN_FALG, 
		SECURITY_FLAG, IRRFMOTE_FLAG, POWER_CONTROL_1_FLAG, TOUCH_SWITCH_1_FLAT, 
		TOUCH_SWITCH_2_FLAT, TOUCH_SWITCH_3_FLAT, CELLING_LAMP, LIGHTCONTROL_SINGLE,
		CURTAIN_ELEC,CURTAIN_ROLL_SINGLE, CURTAIN_ROLL_DOUBLE, CURTAIN_OPENCLOSE_SINGLE,
		CURTAIN_OPENCLOSE_DOUBLE,ROBOT,POWER_CONTROL_VER2_FLAG,SECURITY_HUMAN_FLAG,
		IRMOTE_V2_FLAG,PROJECTOR,IPTV,SECURITY_DOOR_FLAG,SECURITY_WINDOW_FLAG};
	public final static String[] airTagStr = {"18", "20", "22","100"};
	public final static String[] tvTagStr = {"100", "100", "101"};
	public static final String tvBoxTagStr[] = {"100", "100", "101"};
	public static final String dvdTagStr[] = {"100", "100", "101"};
	public static final String fanTagStr[] = {"100", "100"};
	public final static String[] curtainTagStr = {"100", "101", "102"};
	/**
	 * Parallel to iconsStr, with twelve entries each: entry i here is the drawable whose resource
	 * name is iconsStr[i], so both arrays must keep the same length and order.
	 */
	public static int [] icons = {R.drawable.zq_scene_icon1,R.drawable.zq_scene_icon2,R.drawable.zq_scene_icon3,R.drawable.zq_scene_icon4,R.drawable.zq_scene_icon5,R.drawable.zq_scene_icon6,
		R.drawable.zq_scene_icon7,R.drawable.zq_scene_icon8,R.drawable.zq_scene_icon9,R.drawable.zq_scene_icon10,R.drawable.zq_scene_icon11,R.drawable.zq_scene_icon12};
	public static String [] iconsStr = {"zq_scene_icon1","zq_scene_icon2","zq_scene_icon3","zq_scene_icon4","zq_scene_icon5","zq_scene_icon6",
		"zq_scene_icon7","zq_scene_icon8","zq_scene_icon9","zq_scene_icon10","zq_scene_icon11","zq_scene_icon12"};
	
	/**
	 * This order drives deviceSecurityTypeIcon: DOOR is 0, WINDOW 1, PIR_SENSOR 2, and so on
	 * through RAIN at 8.
	 */
	public static String[] deviceSecurityTypeStr = {SECURITY_DOOR_FLAG, SECURITY_WINDOW_FLAG, SECURITY_HUMAN_FLAG, SECURITY_SMOKE_FLAG, SECURITY_GAS_FLAG, 
    	SECURITY_INFRARED_FLAG, SECURITY_SHOCK_FLAG, SECURITY_LIQUID_FLAG, SECURITY_RAIN_FLAG};
	
	/**
	 * Linear search for the first exact, case-sensitive match. It returns -1 for an unknown type
	 * and also for null, since equals(null) is false.
	 */
	public static int deviceSecurityTypeIndex(String deviceType){
		int type= -1;
		for(int i=0; i<deviceSecurityTypeStr.length; i++){
			if(deviceSecurityTypeStr[i].equals(deviceType)){
				type = i;
				break;
			}
		}
		return type;
	}
	/**
	 * Returns add_bg when the type is not in deviceSecurityTypeStr. Otherwise each case picks the
	 * _a drawable when highlighted and the _b one when not, except WINDOW and PIR_SENSOR, which
	 * use their _a drawable in both states.
	 */
	public static int deviceSecurityTypeIcon(String deviceType,boolean isHighLight, int switchNum){
		int icon = R.drawable.add_bg;
		int type = deviceSecurityTypeIndex(deviceType);
		if(type!=-1){
			switch (type) {
			case 0://进门
				if(isHighLight){
					icon = R.drawable.zq_icon_magnetic_a;
				}else{
					icon = R.drawable.zq_icon_magnetic_b;
				}
				break;
			case 1://窗户
				if(isHighLight){
					icon = R.drawable.zq_icon_window_a;
				}else{
					icon = R.drawable.zq_icon_window_a;
				}
				break;
			case 2://人体
				if(isHighLight){
					icon = R.drawable.zq_icon_human_a;
				}else{
					icon = R.drawable.zq_icon_human_a;
				}
				break;
			case 3://烟雾
				if(isHighLight){
					icon = R.drawable.zq_icon_smoke_a;
				}else{
					icon = R.drawable.zq_icon_smoke_b;
				}
				break;
			case 4://可燃气
				if(isHighLight){
					icon = R.drawable.zq_icon_gas_a;
				}else{
					icon = R.drawable.zq_icon_gas_b;
				}
				break;
			case 5://红外
				if(isHighLight){
					icon = R.drawable.zq_icon_infrared_a;
				}else{
					icon = R.drawable.zq_icon_infrared_b;
				}
				break;
			case 6://震动
				if(isHighLight){
					icon = R.drawable.zq_icon_shock_a;
				}else{
					icon = R.drawable.zq_icon_shock_b;
				}
				break;
			case 7://水浸
				if(isHighLight){
					icon = R.drawable.zq_icon_liquid_a;
				}else{
					icon = R.drawable.zq_icon_liquid_b;
				}
				break;
			case 8://雨滴
				if(isHighLight){
					icon = R.drawable.zq_icon_rain_a;
				}else{
					icon = R.drawable.zq_icon_rain_b;
				}
				break;
			default:
				break;
			}

			
		}
		return icon;
	}
	
	/**
	 * Maps a signal-strength byte to one of five bar icons. A value of 0 gives signal_0, and then
	 * each band of 20 moves up one level: 1–19 gives signal_1, 20–39 signal_2, 40–59 signal_3, and
	 * 60 or more signal_4. Example: 45 gives 45/20 = 2, so signal_3.
	 */
	public static int signalDrawble(byte signal){
		int drawble = R.drawable.zq_signal_0;
		int signaltemp=0;
		// Masking undoes sign extension. Without it, a byte of -56 would be negative and show no
		// signal; with it, the value reads as 200, which is at least 100 and gives signal_4.
		signaltemp=signal&0xFF;
		if(signaltemp>0){
			if(signaltemp<100){
				int temp = signaltemp/20;
				switch (temp) {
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
				// Reached by quotient 4, that is 80–99, which gets the same full-bar icon as case
				// 3 and the 100-plus branch.
				default:
					drawble = R.drawable.zq_signal_4;
					break;
				}
			}else{
				drawble = R.drawable.zq_signal_4;
			}
		}
		return drawble;
	}
	
	/**
	 * Entry i is the resource name of the drawable that roomBg(i) returns, for i from 0 to 4.
	 */
	public static String[] roomBgStr={"zq_setting_background","zq_house_setting_skin0","zq_house_setting_skin4","zq_house_setting_skin5","zq_house_setting_skin8"};
	/**
	 * Any index outside 1–4, including 0 and negative values, gives the default setting
	 * background.
	 */
	public static int roomBg(int index){
		int resultIndex = R.drawable.zq_setting_background;
		switch (index) {
		case 1:
			resultIndex = R.drawable.zq_house_setting_skin0;
			break;
		case 2:
			resultIndex = R.drawable.zq_house_setting_skin4;
			break;
		case 3:
			resultIndex = R.drawable.zq_house_setting_skin5;
			break;
		case 4:
			resultIndex = R.drawable.zq_house_setting_skin8;
			break;
		default:
			resultIndex = R.drawable.zq_setting_background;
			break;
		}
		return resultIndex;
	}
	
	/**
	 * Same search as deviceSecurityTypeIndex but over deviceTypeStr; -1 means the type is unknown
	 * or null.
	 */
	public static int deviceTypeIndex(String deviceType){
		int type= -1;
		for(int i=0; i<deviceTypeStr.length; i++){
			if(deviceTypeStr[i].equals(deviceType)){
				type = i;
				break;
			}
		}
		return type;
	}
	
	/**
	 * Starts from add_bg and replaces it only when the index has a case. Types without one, such
	 * as CAMERA (21), IRRFMOTE (24), the touch switches (26–28) or DOOR (42), return add_bg. For
	 * most lighting and power types, isHighLight selects the _h_ variant.
	 */
	public static int deviceTypeIcon(String deviceType,boolean isHighLight, int switchNum){
		int icon = R.drawable.add_bg;
		int type = deviceTypeIndex(deviceType);
		if(type!=-1){
			switch (type) {
			case 0://rgbLight
			case 12://聚光灯
				if(isHighLight){
					icon = R.drawable.rgblight_h_bg;
				}else{
					icon = R.drawable.rgblight_bg;
				}
				break;
			case 1://outlet
				if(isHighLight){
					icon = R.drawable.outlet_h_bg;
				}else{
					icon = R.drawable.outlet_bg;
				}
 				break;
			case 2://tv_z
				icon = R.drawable.tv_bg;
				break;
			case 3://tvbox
				icon = R.drawable.tvbox_bg;
				break;
			case 4://fan
				icon = R.drawable.fan_bg;
				break;
			case 5://dvd_z
				icon = R.drawable.dvd_bg;
				break;
			case 6://kt_z
				icon = R.drawable.kt_bg;
				break;
			case 7:
				icon = R.drawable.custom_bg;
				break;
			case 8://环控
			case 9://万能转发
			case 36://扫地机器人
				icon = R.drawable.zq_room_rebot_selector;
				break;
			case 10://灯组
				if(isHighLight){
					icon = R.drawable.rgblight_group_h_bg;
				}else{
					icon = R.drawable.rgblight_group_bg;
				}
				break;
			case 11://灯座
				if(isHighLight){
					icon = R.drawable.lampholder_h_bg;
				}else{
					icon = R.drawable.lampholder_bg;
				}
				break;
			case 13://一路开关
				if(isHighLight){
					icon = R.drawable.zq_room_icon_switch1_1_h_bg;
				}else{
					icon = R.drawable.zq_room_icon_switch1_1_bg;
				}
				break;
			case 14://二路开关
				// switchNum selects one gang of a multi-gang wall switch, counted from 0; a value
				// past the last gang leaves add_bg. Example: WallSwitch3 with switchNum 2 and
				// isHighLight true gives switch3_3_h_bg.
				switch (switchNum) {
				case 0:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch2_1_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch2_1_bg;
					}
					break;
				case 1:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch2_2_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch2_2_bg;
					}
					break;
				default:
					break;
				}
				break;
			case 15://三路开关
				switch (switchNum) {
				case 0:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch3_1_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch3_1_bg;
					}
					break;
				case 1:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch3_2_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch3_2_bg;
					}
					break;
				case 2:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch3_3_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch3_3_bg;
					}
					break;
				default:
					break;
				}
				break;
			case 16://四路开关
				switch (switchNum) {
				case 0:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch4_1_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch4_1_bg;
					}
					break;
				case 1:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch4_2_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch4_2_bg;
					}
					break;
				case 2:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch4_3_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch4_3_bg;
					}
					break;
				case 3:
					if(isHighLight){
						icon = R.drawable.zq_room_icon_switch4_4_h_bg;
					}else{
						icon = R.drawable.zq_room_icon_switch4_4_bg;
					}
					break;
				default:
					break;
				}
				break;
			case 17://网关
			case 18://YW灯
			case 19://YW灯控
				if(isHighLight){
					icon = R.drawable.rgblight_h_bg;
				}else{
					icon = R.drawable.rgblight_bg;
				}
				break;
			// Index 22 is the generic CURTAIN, and 31–35 are the motor and the four curtain
			// variants; all of them share one icon.
			case 22://窗帘
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				icon = R.drawable.curtain_bg;
				break;
			case 20://YW灯组
				if(isHighLight){
					icon = R.drawable.rgblight_group_h_bg;
				}else{
					icon = R.drawable.rgblight_group_bg;
				}
				break;
			case 23://安防
				if(isHighLight){
					icon = R.drawable.zq_room_room_security_c;
				}else{
					icon = R.drawable.zq_room_room_security;
				}
				break;
			// Index 25 is POWERCONTROL1 and index 37 is POWERCONTROL_V2.
			case 25://第一路开关
			case 37://电源插座
				if(isHighLight){
					icon = R.drawable.powercontrol_h_bg;
				}else{
					icon = R.drawable.powercontrol_bg;
				}
				break;
			case 29://吸顶灯
				icon = R.drawable.celling_lamp_icon_slector;
				break;
			case 30://独立吸顶灯
				icon = R.drawable.celling_lamp_single_icon_selector;
				break;
			case 40://投影仪
				icon = R.drawable.zp_livingroom_projector;
				break;
			// Index 41 is IPTV.
			case 41:
				icon = R.drawable.ip_tv_bg;
				break;
			default:
				break;
			}

		}
		return icon;
	}
	
	/**
	 * Lower-cases the name and then requires the whole of it to match 'dvd', 'vcd' or a run of CJK
	 * ideographs in U+4E00–U+9FA5, followed by optional digits. For example, 'DVD2' becomes 'dvd2'
	 * and passes, '客厅1' passes, and 'tv1' fails, as does any mix of ideographs with Latin letters.
	 * An empty name matches. A null name throws NullPointerException at toLowerCase.
	 */
	public static boolean isChineseDeviceName(String deviceName){
		boolean result = false;
		
		String pattern001 = "(dvd|vcd|[\u4e00-\u9fa5]*)[0-9]*";
		String devName = deviceName.toLowerCase();
		Pattern pattern = Pattern.compile(pattern001);
		Matcher matcher = pattern.matcher(devName);
		if(matcher.matches()){
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * No case folding happens here; the name must be letters and spaces followed only by digits.
	 * 'Living Room 2' passes, '2nd Room' fails because digits may not come first, and an empty
	 * name matches.
	 */
	public static boolean isEnglishDeviceName(String deviceName){
		boolean result = false;
		
		String pattern001 = "[A-Za-z ]*[0-9]*";
		String devName = deviceName;
		Pattern pattern = Pattern.compile(pattern001);
		Matcher matcher = pattern.matcher(devName);
		if(matcher.matches()){
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Chooses the rule by exact, case-sensitive comparison of local with "CN", so any other value,
	 * including "cn", uses the English rule. On failure it shows a long Toast with the matching
	 * rule text before returning false, so call it on a thread with a Looper, normally the main
	 * thread.
	 */
	public static boolean checkDeviceName(iSmartApplication isapp, String local, String deviceName){
		boolean result = false;
		if(local.equals("CN")){
			result =  isChineseDeviceName(deviceName);
			if(!result){
				Toast.makeText(isapp.getApplicationContext(),R.string.device_name_rule_cn, Toast.LENGTH_LONG).show();
			}
		}else{
			result =  isEnglishDeviceName(deviceName);
			if(!result){
				Toast.makeText(isapp.getApplicationContext(),R.string.device_name_rule_en, Toast.LENGTH_LONG).show();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Accepts exactly 11 digits whose first two are 13, 15 or 18: '13812345678' gives true and
	 * '17012345678' gives false. A null argument makes matcher throw, and the catch turns that
	 * into false.
	 */
	public static boolean isMobileNO(String mobiles) {
		boolean flag = false;
		try {
			
			Pattern p = Pattern
					.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
/**
 * 获取各类设备的当前版本
 */
	public static int getDeviceVersion(String deviceType,int version){
		// Rewrites the version passed in according to the device type. For most listed types only
		// a version of 1 changes: YWLIGHT 1 becomes 0x10, while YWLIGHT 2 stays 2. POWERCONTROL_V2
		// and IRMOTE_V2 always become 0x10, and DOOR, WINDOW and PIR_SENSOR always become 0,
		// whatever is passed in. Unlisted types are returned unchanged. The early tests call
		// equals on the constant, but later ones call deviceType.equals, so a null type throws
		// NullPointerException once it gets that far.
		if(LIGHT_FALG.equals(deviceType)&&version==1){
			version = 0;
		}else if (YWLIGHT_FALG.equals(deviceType)&&version == 1)
		{
             version = 0x10;
		}else if(YWLIGHTCONTROL_FALG.equals(deviceType)&&version == 1){
			version = 0x20;
		}else if(IRRFMOTE_FLAG.equals(deviceType)&&version ==1){
			version = 2;
		}
		else if(POWER_CONTROL_1_FLAG.equals(deviceType)&&version == 1){
			version =0x20;//第一路电源开关版本
		}
		else if(LAMPHOLDER_FALG.equals(deviceType)&&version == 1){
			//灯座
			version = 0x10;
		}else if((deviceType.equals(CURTAIN_OPENCLOSE_DOUBLE)||deviceType.equals(CURTAIN_OPENCLOSE_SINGLE)||deviceType.equals(CURTAIN_ROLL_DOUBLE)||deviceType.equals(CURTAIN_ROLL_SINGLE))&&version ==1){
			version = 0;
		}else if (deviceType.equals(POWER_CONTROL_VER2_FLAG))
		{
			// 第二路电源控制
			version = 0x10;
		}else if(deviceType.equals(SECURITY_DOOR_FLAG)
				||deviceType.equals(SECURITY_WINDOW_FLAG)
				||deviceType.equals(SECURITY_HUMAN_FLAG)){
			// 安防
			version = 0;
		}else if (deviceType.equals(IRMOTE_V2_FLAG)) {
			//新万能宝
			version = 0x10;
		}
		return version;
	}
}
