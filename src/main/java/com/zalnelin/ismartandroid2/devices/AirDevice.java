/*
 * Air conditioner driven through an IR remote box, keeping a local model of power, mode, fan
 * speed, vane direction, auto swing, temperature and the kind of button last pressed. Every button
 * tag passes through changeDeviceStatus first. irBtnSend then sends through the superclass and
 * saves the state to SharedPreferences, keyed by the device's rcdeviceaddr. explainHxwData packs
 * the state into a byte frame ending in a checksum. The constructor reloads the saved state, so it
 * outlives the object.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

/**
 * 空调设备,这是一个红外设备，所以继承于IrBaseDevice
 * 
 */
public class AirDevice extends IrBaseDevice {

	/**
	 * 空调的状态
	 */
	private int airMode;
	private int airWindSpeed;
	private int airPowerStatus;
	private int airWindDirection;
	private int airWindDirectionAutoStatus;
	private int airTemperature;
	/**
	 * Holds an AirconditionStatus.CLICK_* code; it is never saved or loaded, so it is 0 until a
	 * button is handled.
	 */
	private int airCurrentPressBtnType;
	/**
	 * Preferences file CONFIG; each key is rcdeviceaddr followed by the field name, so each air
	 * conditioner keeps separate state.
	 */
	private SharedPreferences spf;

	/**
	 * 构造函数，首先需要一个上下文，因为对于普通设备发命令的时候，首先得触发这个设备，把自己当成是这个设备
	 * 对于组合设备，把自己当成是iRemoteBox在发命令,在这里要传入一些参数
	 * 
	 * @param context
	 * @param iremoteBoxModel
	 * @param deviceModel
	 */
	public AirDevice(Context context, DeviceModel iremoteBoxModel,
			DeviceModel deviceModel) {
		super(context, iremoteBoxModel, deviceModel);
		spf = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		initAirconditionData();
	}

	private void initAirconditionData() {
		// Defaults when nothing is saved: mode auto, speed auto, power off, direction up, auto
		// swing open, 25 degrees.
		airMode = spf.getInt(deviceModel.getRcdeviceaddr()
				+ "airMode", 1);
		airWindSpeed = spf.getInt(deviceModel.getRcdeviceaddr()
				+ "airWindSpeed", 1);
		airPowerStatus = spf.getInt(deviceModel.getRcdeviceaddr()
				+ "airPowerStatus", 0);
		airWindDirection = spf.getInt(deviceModel.getRcdeviceaddr()
				+ "airWindDirection", 1);
		airWindDirectionAutoStatus = spf
				.getInt(deviceModel.getRcdeviceaddr()
						+ "airWindDirectionAutoStatus", 1);
		airTemperature = spf.getInt(deviceModel.getRcdeviceaddr()
				+ "airTemperature", 25);
	}

	@Override
	public int irBtnSend(String btn) {
		// btn must be a decimal tag, or Integer.valueOf throws before any state changes; the state
		// is updated before the send and saved after it, whatever the return value.
		int btnTag = Integer.valueOf(btn);
		changeDeviceStatus(btnTag);
		int l = super.irBtnSend(btn);
		saveDeviceStatus(l);
		return l;
	}

	@Override
	public int irBtnSend(String btn, boolean btnLearning) {
		// Same sequence as irBtnSend(String), with the learning flag passed on to the superclass.
		int btnTag = Integer.valueOf(btn);
		changeDeviceStatus(btnTag);
		int l = super.irBtnSend(btn, btnLearning);
		saveDeviceStatus(l);
		return l;
		
	}

	private void saveDeviceStatus(int l) {
			// Writes all six persisted fields on every call, each with its own synchronous commit;
			// airCurrentPressBtnType is not written.
			spf.edit()
					.putInt(deviceModel.getRcdeviceaddr()
							+ "airPowerStatus", airPowerStatus).commit();
			spf.edit()
					.putInt(deviceModel.getRcdeviceaddr()
							+ "airWindSpeed", airWindSpeed)
					.commit();
			spf.edit()
					.putInt(deviceModel.getRcdeviceaddr()
							+ "airWindDirection",
							airWindDirection).commit();
			spf.edit()
					.putInt(deviceModel.getRcdeviceaddr()
							+ "airWindDirectionAutoStatus",
							airWindDirectionAutoStatus).commit();
			spf.edit().putInt(
					deviceModel.getRcdeviceaddr() + "airMode",
					airMode).commit();
			spf.edit()
					.putInt(deviceModel.getRcdeviceaddr()
							+ "airTemperature", airTemperature)
					.commit();
	}

	private void changeDeviceStatus(int btnTag) {
		// Every branch except POWER_OFF also sets power on.
		switch (btnTag) {
		case AirconditionButtonTag.POWER_OFF:
			airPowerStatus = AirconditionStatus.POWER_OFF;
			airCurrentPressBtnType = AirconditionStatus.CLICK_POWER;
			break;
		case AirconditionButtonTag.POWER_ON:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airCurrentPressBtnType = AirconditionStatus.CLICK_POWER;
			break;
		case AirconditionButtonTag.WIND_SPEED_AUTO:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_AUTO;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
			break;
		case AirconditionButtonTag.WIND_SPEED_LOW:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_LOW;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
			break;
		case AirconditionButtonTag.WIND_SPEED_MID:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_MID;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
			break;
		case AirconditionButtonTag.WIND_SPEED_HIGH:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_HIGH;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
			break;
		// Choosing a fixed vane position switches auto swing off.
		case AirconditionButtonTag.WIND_DIRECTION_DOWN:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_DOWN;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
			break;
		case AirconditionButtonTag.WIND_DIRECTION_MID:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_MID;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
			break;
		case AirconditionButtonTag.WIND_DIRECTION_UP:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_UP;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
			break;
		// Turning auto swing on marks the vane as CLOSE, which explainHxwData later sends as DOWN.
		case AirconditionButtonTag.WIND_DIRECTION_AUTO_OPEN:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_OPEN;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION_AUTO;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_CLOSE;
			break;
		case AirconditionButtonTag.MODE_AUTO:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_AUTO;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
			break;
		case AirconditionButtonTag.MODE_COLD:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_COLD;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
			break;
		case AirconditionButtonTag.MODE_DEHUMINIFIER:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_DEHUMINIFIER;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
			break;
		case AirconditionButtonTag.MODE_WIND:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_WIND;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
			break;
		case AirconditionButtonTag.MODE_WARM:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_WARM;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
			break;
		default:
			// Tags outside the temperature ranges only set power on and leave the click type
			// unchanged.
			airPowerStatus = AirconditionStatus.POWER_ON;
			// Temperature tags come in two ranges: 117–130 for heating and 217–230 for cooling,
			// with the degree being the tag minus 100 or minus 200.
			if ((AirconditionButtonTag.TEMPERATURE_17 <= btnTag && btnTag <= AirconditionButtonTag.TEMPERATURE_30)
					|| (AirconditionButtonTag.TEMPERATURE_17 + 100 <= btnTag && btnTag <= AirconditionButtonTag.TEMPERATURE_30 + 100)) {
				// At 25 degrees, tag 222 means 22, which is lower, so MINUS; tag 126 means 26, so
				// PLUS; an unchanged temperature also counts as PLUS.
				if (airTemperature > (btnTag > 200 ? btnTag - 200 : btnTag - 100)){
					airCurrentPressBtnType = AirconditionStatus.CLICK_TEMPERATURE_MINUS;
				}
				else {
					airCurrentPressBtnType = AirconditionStatus.CLICK_TEMPERATURE_PLUS;
				}
				// 2xx为制冷温度，1xx为制热温度
				if (btnTag > 200) {
					airMode = AirconditionStatus.MODE_COLD;
					airTemperature = btnTag - 200;
				} else {
					airMode = AirconditionStatus.MODE_WARM;
					airTemperature = btnTag - 100;
				}
			}
			break;
		}
	}

	/**
	 * Updates the state as irBtnSend does but does not save it, then lays out a header, the state
	 * bytes, the bytes of deviceKeysHxwModel's data, a -1 marker and a checksum.
	 */
	@Override
	public byte[] explainHxwData(String btnTag) {
		int btnTemp = Integer.valueOf(btnTag);
		changeDeviceStatus(btnTemp);
		// tb must hold at least one byte because tb[0] is read; its length sets the frame size.
		byte[] tb = ConvertUtils.boxAddrStringToByteArray(deviceKeysHxwModel
				.getData());
		// With a 3-byte tb the frame is 16 bytes: fields at 0–10, tb[0]+1 at 11, tb[1..2] at
		// 12–13, -1 at 14 and the checksum at 15.
		byte[] data = new byte[13 + tb.length];
		data[0] = '0'; // 设备大类
		data[1] = 1; // 数据长度说是每次都是1
		// Only elements 2 and 3 of the array that intToBytes2 returns for the code group are sent.
		byte[] h = ConvertUtils.intToBytes2(deviceKeysHxwModel.getCodeGroup());
		data[2] = h[2]; // 类型高位
		data[3] = h[3]; // 类型低位
		data[4] = (byte) getAirTemperature();
		data[5] = (byte) getAirWindSpeed();
		// A CLOSE direction is replaced by DOWN in the field itself, so the modelled state stays
		// DOWN afterwards.
		if (getAirWindDirection() == AirconditionStatus.WIND_DIRECTION_CLOSE) {
			airWindDirection = AirconditionStatus.WIND_DIRECTION_DOWN;
		}
		data[6] = (byte) getAirWindDirection();
		data[7] = (byte) getAirWindDirectionAutoStatus();
		data[8] = (byte) getAirPowerStatus();
		data[9] = (byte) getClickBtnType();
		data[10] = (byte) getAirMode();
		data[11] = (byte) (tb[0] + 1);
		System.arraycopy(tb, 1, data, 12, tb.length - 1);
		data[data.length - 2] = -1;
		// Sums every byte except the last as signed values and keeps the low 8 bits, which match
		// an unsigned sum; a total of 300 is stored as 44.
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i];
		}
		data[data.length - 1] = (byte) sum;
		return data;
	}

	public int getAirMode() {
		return airMode;
	}

	public int getAirWindSpeed() {
		return airWindSpeed;
	}

	public int getAirPowerStatus() {
		return airPowerStatus;
	}

	public int getAirWindDirection() {
		return airWindDirection;
	}

	public int getAirWindDirectionAutoStatus() {
		return airWindDirectionAutoStatus;
	}

	public int getAirTemperature() {
		return airTemperature;
	}

	public int getClickBtnType() {
		return airCurrentPressBtnType;
	}

	/**
	 * Byte codes kept in the state fields and written into the frame; values repeat across groups,
	 * so each code has meaning only in its own slot.
	 */
	public static class AirconditionStatus {
		public static final byte MODE_AUTO = 0x01;
		public static final byte MODE_COLD = 0x02;
		public static final byte MODE_DEHUMINIFIER = 0x03;
		public static final byte MODE_WIND = 0x04;
		public static final byte MODE_WARM = 0x05;
		public static final byte WIND_SPEED_AUTO = 0x01;
		public static final byte WIND_SPEED_LOW = 0x02;
		public static final byte WIND_SPEED_MID = 0x03;
		public static final byte WIND_SPEED_HIGH = 0x04;
		public static final byte WIND_DIRECTION_AUTO_OPEN = 0x01;
		public static final byte WIND_DIRECTION_AUTO_CLOSE = 0x02;
		public static final byte POWER_ON = 0x01;
		public static final byte POWER_OFF = 0x00;
		// 分别为上中下关闭
		public static final byte WIND_DIRECTION_UP = 0x01;
		public static final byte WIND_DIRECTION_MID = 0x02;
		public static final byte WIND_DIRECTION_DOWN = 0x03;
		public static final byte WIND_DIRECTION_CLOSE = 0x04;

		/**
		 * Click-type codes set by changeDeviceStatus and sent at index 9.
		 */
		public static final byte CLICK_POWER = 0x01;
		public static final byte CLICK_MODE = 0x02;
		public static final byte CLICK_WIND_SPEED = 0x03;
		public static final byte CLICK_WIND_DIRECTION = 0x04;
		public static final byte CLICK_WIND_DIRECTION_AUTO = 0x05;
		public static final byte CLICK_TEMPERATURE_PLUS = 0x06;
		public static final byte CLICK_TEMPERATURE_MINUS = 0x07;
	}

	/**
	 * Integer tags that arrive as strings; temperature tags are 100 plus the degree, and the
	 * cooling form, 200 plus the degree, has no named constant.
	 */
	public static class AirconditionButtonTag {
		public static final int POWER_ON = 101;
		public static final int POWER_OFF = 100;
		public static final int MODE_AUTO = 111;
		public static final int MODE_COLD = 112;
		public static final int MODE_DEHUMINIFIER = 113;
		public static final int MODE_WIND = 114;
		public static final int MODE_WARM = 115;
		public static final int TEMPERATURE_17 = 117;
		public static final int TEMPERATURE_18 = 118;
		public static final int TEMPERATURE_19 = 119;
		public static final int TEMPERATURE_20 = 120;
		public static final int TEMPERATURE_21 = 121;
		public static final int TEMPERATURE_22 = 122;
		public static final int TEMPERATURE_23 = 123;
		public static final int TEMPERATURE_24 = 124;
		public static final int TEMPERATURE_25 = 125;
		public static final int TEMPERATURE_26 = 126;
		public static final int TEMPERATURE_27 = 127;
		public static final int TEMPERATURE_28 = 128;
		public static final int TEMPERATURE_29 = 129;
		public static final int TEMPERATURE_30 = 130;
		public static final int WIND_SPEED_AUTO = 102;
		public static final int WIND_SPEED_LOW = 103;
		public static final int WIND_SPEED_MID = 104;
		public static final int WIND_SPEED_HIGH = 105;
		public static final int WIND_DIRECTION_DOWN = 106;
		public static final int WIND_DIRECTION_MID = 107;
		public static final int WIND_DIRECTION_UP = 108;
		public static final int WIND_DIRECTION_AUTO_OPEN = 109;
	}

	/**
	 * Sets temperature, mode and power without touching the click type or saving. Any value above
	 * 200 counts as cooling, so 250 gives 50 degrees; 117–130 counts as heating, and anything else
	 * is ignored.
	 */
	@Override
	public void setTemprature(int temprature) {
		if (temprature > 200) {
			airTemperature = temprature - 200;
			airMode = AirconditionStatus.MODE_COLD;
			airPowerStatus = AirconditionStatus.POWER_ON;
		} else if (temprature >= AirconditionButtonTag.TEMPERATURE_17
				&& temprature <= AirconditionButtonTag.TEMPERATURE_30) {
			airTemperature = temprature - 100;
			airMode = AirconditionStatus.MODE_WARM;
			airPowerStatus = AirconditionStatus.POWER_ON;
		}
	}
}
