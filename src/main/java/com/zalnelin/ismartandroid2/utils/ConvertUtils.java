package com.zalnelin.ismartandroid2.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceIRMoteCMD;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceOutletCMD;
import com.zalnelin.ismartandroid2.ui.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Conversions between wire bytes, hex text, model maps and UI helpers.
 */
public class ConvertUtils {

	/** Device type name -> type byte on the wire (networkingProtocol/DeviceDefines). Others are 0x00. */
	private static final HashMap<String, Byte> TYPE_BYTES = new HashMap<String, Byte>();
	/** Device type name -> default name string, the same labels as SpinnerListData.getDeviceTypes. */
	private static final HashMap<String, Integer> TYPE_NAMES = new HashMap<String, Integer>();

	static {
		TYPE_BYTES.put(Constant.GATEWAY_FALG, DeviceDefines.DEVICE_BOX);
		TYPE_BYTES.put(Constant.IRRFMOTE_FLAG, DeviceDefines.DEVICE_BOX_CENTER);
		for (String t : new String[] { Constant.LIGHT_FALG, Constant.YWLIGHT_FALG, Constant.YWLIGHTCONTROL_FALG,
				Constant.LIGHT_GROUP_RGBLIGHT_FALG, Constant.LIGHT_GROUP_YWLIGHT_FALG })
			TYPE_BYTES.put(t, DeviceDefines.DEVICE_RGBLIGHT);
		TYPE_BYTES.put(Constant.SWITCH_ONE_FALG, DeviceDefines.DEVICE_SWITCH_ONE);
		TYPE_BYTES.put(Constant.SWITCH_TWO_FALG, DeviceDefines.DEVICE_SWITCH_TWO);
		TYPE_BYTES.put(Constant.SWITCH_THREE_FALG, DeviceDefines.DEVICE_SWITCH_THREE);
		TYPE_BYTES.put(Constant.SWITCH_FOUR_FALG, DeviceDefines.DEVICE_SWITCH_FOUR);
		for (String t : new String[] { Constant.TOUCH_SWITCH_1_FLAT, Constant.TOUCH_SWITCH_2_FLAT,
				Constant.TOUCH_SWITCH_3_FLAT })
			TYPE_BYTES.put(t, DeviceDefines.Device_RFWallSwitch1);
		// IR boxes, and the appliances that are driven through them
		for (String t : new String[] { Constant.IRMOTE_FALG, Constant.IRMOTE_V2_FLAG, Constant.TV_FALG,
				Constant.TVBOX_FALG, Constant.DVD_FALG, Constant.FAN_FALG, Constant.AIR_FALG, Constant.CUSTOM_FALG,
				Constant.CURTAIN_FALG, Constant.PROJECTOR, Constant.IPTV })
			TYPE_BYTES.put(t, DeviceDefines.DEVICE_IRMOTE);
		TYPE_BYTES.put(Constant.ENVSENSER_FALG, DeviceDefines.DEVICE_ENVIRONMENT);
		for (String t : new String[] { Constant.SECURITY_FLAG, Constant.SECURITY_DOOR_FLAG,
				Constant.SECURITY_WINDOW_FLAG, Constant.MAGNET_DEVICE_FLAG })
			TYPE_BYTES.put(t, DeviceDefines.DEVICES_SECURITY);
		TYPE_BYTES.put(Constant.SECURITY_HUMAN_FLAG, DeviceDefines.DEVICE_PIR_SENSOR);
		TYPE_BYTES.put(Constant.POWER_CONTROL_VER2_FLAG, DeviceDefines.DEVICE_POWER_CONTROL_VER2);
		for (String t : new String[] { Constant.OUTLET_FALG, Constant.POWER_CONTROL_1_FLAG,
				Constant.LAMPHOLDER_FALG, Constant.LIGHTCONTROL_FALG })
			TYPE_BYTES.put(t, DeviceDefines.DEVICE_POWER_CONTROL);
		for (String t : new String[] { Constant.CURTAIN_ELEC, Constant.CURTAIN_ROLL_SINGLE,
				Constant.CURTAIN_ROLL_DOUBLE, Constant.CURTAIN_OPENCLOSE_SINGLE, Constant.CURTAIN_OPENCLOSE_DOUBLE })
			TYPE_BYTES.put(t, DeviceDefines.DEVICES_CURTAIN_ELEC);
		TYPE_BYTES.put(Constant.VOICE_BOX, DeviceDefines.DEVICE_VOICE_CONTROL_CENTER);
		TYPE_BYTES.put(Constant.ROBOT, DeviceDefines.DEVICE_VOICE_CONTROL_CENTER);

		TYPE_NAMES.put(Constant.GATEWAY_FALG, R.string.zq_gateway);
		TYPE_NAMES.put(Constant.IRMOTE_FALG, R.string.redbox);
		TYPE_NAMES.put(Constant.IRRFMOTE_FLAG, R.string.redbox);
		TYPE_NAMES.put(Constant.IRMOTE_V2_FLAG, R.string.redbox);
		TYPE_NAMES.put(Constant.LIGHT_FALG, R.string.Smart_bulb);
		TYPE_NAMES.put(Constant.YWLIGHT_FALG, R.string.Smart_bulb);
		TYPE_NAMES.put(Constant.YWLIGHTCONTROL_FALG, R.string.dimmer_board);
		TYPE_NAMES.put(Constant.OUTLET_FALG, R.string.smart_outlet);
		TYPE_NAMES.put(Constant.ENVSENSER_FALG, R.string.pm2_5);
		TYPE_NAMES.put(Constant.LAMPHOLDER_FALG, R.string.zq_lampholder);
		TYPE_NAMES.put(Constant.LIGHTCONTROL_FALG, R.string.zq_lightcontrol);
		TYPE_NAMES.put(Constant.SWITCH_ONE_FALG, R.string.one_touch_switch);
		TYPE_NAMES.put(Constant.SWITCH_TWO_FALG, R.string.two_touch_switch);
		TYPE_NAMES.put(Constant.SWITCH_THREE_FALG, R.string.three_touch_switch);
		TYPE_NAMES.put(Constant.SWITCH_FOUR_FALG, R.string.four_touch_switch);
		TYPE_NAMES.put(Constant.CURTAIN_FALG, R.string.zq_smart_curtain);
		TYPE_NAMES.put(Constant.CURTAIN_ELEC, R.string.electric_curtains);
		TYPE_NAMES.put(Constant.SECURITY_FLAG, R.string.smart_security);
		TYPE_NAMES.put(Constant.POWER_CONTROL_1_FLAG, R.string.power_control);
		TYPE_NAMES.put(Constant.POWER_CONTROL_VER2_FLAG, R.string.power_control);
		TYPE_NAMES.put(Constant.CAMERA_FLAG, R.string.camera_devices_name);
		TYPE_NAMES.put(Constant.ROBOT, R.string.add_robot);
	}

	/** "AA-BB-..." from bytes, upper case; null gives "". */
	public static String boxAddrByteArrayToString(byte[] addr) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; addr != null && i < addr.length; i++) {
			sb.append(i == 0 ? "" : "-").append(String.format("%02X", addr[i] & 0xFF));
		}
		return sb.toString();
	}

	/** Bytes from "AA-BB-..." (any count, any case); null when empty or not of that form. */
	public static byte[] boxAddrStringToByteArray(String addr) {
		if (addr == null || addr.length() == 0)
			return null;
		String[] parts = addr.split("-", -1);
		byte[] out = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].matches("[0-9A-Fa-f]{1,2}"))
				return null;
			out[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return out;
	}

	/** Contiguous upper-case hex; null gives "". */
	public static String bytesToHexString(byte[] data) {
		return boxAddrByteArrayToString(data).replace("-", "");
	}

	/**
	 * Cloud form of learned IR data: upper-case hex bytes separated by spaces, the same form as
	 * the code library's CodeData (saveIrCodesClouds and BrandActivity strip the spaces again).
	 */
	public static String bytesToHexStringCloud(byte[] data) {
		return boxAddrByteArrayToString(data).replace('-', ' ');
	}

	/** Bytes from contiguous hex in any case; an odd length gets a leading 0 ("0" -> 00). Null when empty or not hex. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0)
			return null;
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}

	/**
	 * Raw IR durations (IRCodeService form) to the code the IR box sends. The box takes the raw
	 * form as it is, so the bytes are passed on unchanged; learned codes are stored the same way.
	 */
	public static byte[] encoderIrData(byte[] raw) {
		return raw;
	}

	public static byte deviceTypeToByte(String devicetype) {
		Byte b = TYPE_BYTES.get(devicetype);
		return b == null ? DeviceDefines.DEVICE_BOX : b;
	}

	/** Send func for a remote's rctype: 315M and 433M RF, anything else IR. */
	public static byte getIRRFCmdFunc(String rctype) {
		if ("315M".equals(rctype))
			return DeviceIRMoteCMD.SEND_M315_DATA;
		if ("433M".equals(rctype))
			return DeviceIRMoteCMD.SEND_M433_DATA;
		return DeviceIRMoteCMD.SEND_IR_DATA;
	}

	/** Big-endian: the low byte is at [3]. */
	public static byte[] intToBytes2(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/** Big-endian int from the first 4 bytes. */
	public static int byteToInt2(byte[] b) {
		return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
	}

	/** UTC seconds as 4 bytes, big-endian. */
	public static byte[] UTCTimeToByteArr(long secs) {
		return intToBytes2((int) secs);
	}

	/** UTC seconds from 4 big-endian bytes, read unsigned. */
	public static long byteToTimeUTC(byte[] b) {
		return byteToInt2(b) & 0xFFFFFFFFL;
	}

	/**
	 * Outlet timer data, the same layout as the status reply bytes 1..10: [open secs BE4][flag]
	 * [close secs BE4][flag]; the flag is ON/OFF when that timer is set, else CANCLE.
	 */
	public static byte[] calOutLetTime(int openSecs, int closeSecs, boolean isOpen, boolean isClose) {
		byte[] out = new byte[10];
		System.arraycopy(intToBytes2(openSecs), 0, out, 0, 4);
		out[4] = isOpen ? DeviceOutletCMD.ON : DeviceOutletCMD.CANCLE;
		System.arraycopy(intToBytes2(closeSecs), 0, out, 5, 4);
		out[9] = isClose ? DeviceOutletCMD.OFF : DeviceOutletCMD.CANCLE;
		return out;
	}

	/** WifiInfo.getIpAddress() holds the first octet in its low byte. */
	public static byte[] intToIp(int ip) {
		return SplashActivity.intToIp(ip);
	}

	public static String intToStringIp(int ip) {
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/** Every non-static field (public ones too) by field name, as String.valueOf; nulls left out. */
	public static HashMap<String, String> getValueMap(Object bean) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Object v = fieldValue(f, bean, false);
				if (v != null)
					map.put(f.getName(), String.valueOf(v));
			}
		}
		return map;
	}

	/**
	 * The columns of a model: private non-static fields by field name. Unset values are left out:
	 * null, an int of -1, and an id of 0 or less (so a new row gets its id from the database).
	 */
	public static HashMap<String, Object> getObjectMap(Object bean) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Object v = fieldValue(f, bean, true);
				if (v == null || (v instanceof Integer
						&& ((Integer) v == -1 || ("id".equals(f.getName()) && (Integer) v <= 0))))
					continue;
				map.put(f.getName(), v);
			}
		}
		return map;
	}

	private static Object fieldValue(Field f, Object bean, boolean privateOnly) {
		int mod = f.getModifiers();
		if (Modifier.isStatic(mod) || (privateOnly && !Modifier.isPrivate(mod)))
			return null;
		try {
			f.setAccessible(true);
			return f.get(bean);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/** Slides the bar between fromY and toY (fractions of its own height); nothing if already so. */
	public static void showNotification(LinearLayout bar, float fromY, float toY, boolean isShow) {
		if (isShow == (bar.getVisibility() == View.VISIBLE))
			return;
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(1000);
		animation.initialize(2, 2, 30, 30);
		bar.startAnimation(animation);
		bar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public static void hideNotification(LinearLayout bar) {
		if (bar.getVisibility() == View.VISIBLE)
			showNotification(bar, 0, -1, false);
	}

	/** Epoch seconds of the next hour:min:00 in local time (tomorrow if already past today). */
	public static long getZeroZoneTime(int hour, int min) {
		Calendar now = Calendar.getInstance();
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.before(now))
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis() / 1000;
	}

	/** Repeat 1 = once; else the week bits (bit0 = Sunday) as every day, working days or day names. */
	public static String getWeeklyInfo(Context context, byte repeat, byte weekly) {
		if (repeat == 1)
			return context.getString(R.string.once_timming);
		if ((weekly & 0x7f) == 0x7f)
			return context.getString(R.string.everyday);
		if ((weekly & 0x7f) == 0x3e)
			return context.getString(R.string.working_day);
		int[] days = { R.string.sunday_temp, R.string.monday_temp, R.string.tuesday_temp, R.string.wednesday_temp,
				R.string.thursday_temp, R.string.friday_temp, R.string.saturday_temp };
		String str = "";
		for (int i = 0; i < 7; i++) {
			if ((weekly >> i & 1) != 0)
				str += context.getString(days[i]) + " ";
		}
		return str;
	}

	public static boolean isChineseLanguage(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/** The first formatted_address of a reverse-geocoding reply, already in the language asked for. */
	public static String explainLocation(String json, String lang) throws JSONException {
		return new JSONObject(json).getJSONArray("results").getJSONObject(0).getString("formatted_address");
	}

	/** Sizes a ListView inside a ScrollView to the full height of its rows. */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void turnOnGPS(Context context) {
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/** Apps can no longer switch Wi-Fi themselves, so the Wi-Fi settings screen is opened. */
	public static void turnOnWIFI(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/** Default device name (string id) for a device type; unknown types get R.string.unknown. */
	public static int getDeviceName(String deviceType) {
		Integer id = TYPE_NAMES.get(deviceType);
		return id == null ? R.string.unknown : id;
	}

	/** Message (string id) for a server errno; codes shared with package requests read as user ones. */
	public static int getMessageByErrCode(int errno) {
		switch (errno) {
		case Constant.USER_EXIST:
			return R.string.user_exist;
		case Constant.EMAIL_EXIST:
			return R.string.email_exist;
		case Constant.NOT_LOGIN:
			return R.string.package_not_login;
		case Constant.MOBILE_EXIST:
			return R.string.mobile_exist;
		case Constant.PASSWORD_USERNAME_WRONG:
			return R.string.login_err;
		case Constant.VERIFICATION_CODE_OVERTIME:
			return R.string.verification_code_overtime;
		case Constant.VERIFICATION_ERROR:
			return R.string.verification_code_error;
		case Constant.SEND_VERIFICATION_CODE_FAILED:
			return R.string.send_verifycode_failed;
		case Constant.USER_NOT_EXIST:
			return R.string.user_not_exist;
		case Constant.EMAIL_NOT_EXIST:
			return R.string.email_not_exist;
		case Constant.CELLPHONE_NOT_EXIST:
			return R.string.cellphone_not_exist;
		default:
			return R.string.request_failed;
		}
	}

	/** Length in display columns: a non-ASCII (e.g. Chinese) character counts 2. */
	public static int StringLength(String s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++)
			len += s.charAt(i) < 0x80 ? 1 : 2;
		return len;
	}

	/** Package password as sent to the server: lower-case hex MD5 of its UTF-8 bytes. */
	public static String enCrypt(String s) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return bytesToHexString(md5).toLowerCase();
	}
}
