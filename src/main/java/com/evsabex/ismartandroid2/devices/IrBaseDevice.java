/*
 * Wraps one IR remote box and one device it controls. It keeps an in-memory copy of that device's
 * stored keys and sends control or learning packets through the inherited network service.
 * getDbDeviceKeys loads the key list from DeviceKeyManager, plus a compact code record for an
 * IRMOTE_V2 box; the save and delete methods write to the same store. irBtnSend finds a key by
 * name in the loaded list and sends its command with sendCMD, or starts learning mode when none is
 * found. The key name stored in btnOnLearning by the learning calls is the one SaveIRData later
 * writes.
 */
package com.evsabex.ismartandroid2.devices;

import android.content.Context;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.controlService.IRCodeService;
import com.evsabex.ismartandroid2.manager.DeviceKeyManager;
import com.evsabex.ismartandroid2.model.DeviceKeysHxwModel;
import com.evsabex.ismartandroid2.model.DeviceKeysModel;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IrBaseDevice extends AbstarctDevice {
	/**
	 * Result codes of the two irBtnSend methods: CMD when a command was sent, STUDY when learning
	 * mode was requested, NODEVICE when a packet could not be sent, NOTDEVICECODE when the
	 * non-learning call finds no command, and CODE_DISMATCH when the key was saved for a different
	 * box type.
	 */
	public static final int CMD = 0;
	public static final int STUDY = 1;
	public static final int NODEVICE = 2;
	public static final int NOTDEVICECODE = 3;
	public static final int CODE_DISMATCH = 4;
	/**
	 * The box that emits the IR; its device type, address and version go into the header of every
	 * packet built here.
	 */
	protected DeviceModel iremoteBoxModel;

	/**
	 * Key name that the next SaveIRData writes to; it is null until irBtnSendStudy, irBtnSend or
	 * delIRDbDeviceKey sets it, and SaveIRData refuses to save while it is null.
	 */
	protected String btnOnLearning;
	protected Context context;

	/**
	 * Snapshot of this device's stored keys, replaced whole by getDbDeviceKeys and
	 * delIRDbDeviceKey; the lookup methods iterate it, so one of those must have run before any
	 * lookup.
	 */
	protected List<DeviceKeysModel> deviceKeys;
	/**
	 * Loaded only for an IRMOTE_V2 box; explainHxwData builds a command from it for a key that has
	 * no stored command.
	 */
	protected DeviceKeysHxwModel deviceKeysHxwModel;

	public DeviceKeysHxwModel getDeviceKeysHxwModel() {
		if (deviceKeysHxwModel != null) {
			return deviceKeysHxwModel;
		}
		return null;
	}

	public DeviceModel getIremoteBoxModel() {
		return iremoteBoxModel;
	}

	/**
	 * deviceType, MAC address and version come from the box model rather than the controlled
	 * device, since packets are addressed to the box; deviceMap becomes deviceModel, whose name
	 * and id select the stored codes.
	 */
	public IrBaseDevice(Context context, DeviceModel iremoteBoxMap,
			DeviceModel deviceMap) {
		super(context);
		this.context = context;
		this.iremoteBoxModel = iremoteBoxMap;
		this.deviceModel = deviceMap;
		deviceType = ConvertUtils.deviceTypeToByte(iremoteBoxModel
				.getDevicetype());
		setDeviceMac(ConvertUtils.boxAddrStringToByteArray(iremoteBoxMap
				.getRcdeviceaddr()));
		setDeviceVersion(iremoteBoxMap.getDeviceversion());
	}

	/**
	 * Copies the keys stored under the device name into a new list, so the field is replaced
	 * rather than changed in place.
	 */
	public void getDbDeviceKeys() {
		List<DeviceKeysModel> deviceKeys = new ArrayList<DeviceKeysModel>();
		List<DeviceKeysModel> list = DeviceKeyManager.getInstance()
				.getAllDeviceKeysByName(deviceModel.getName());
		for (DeviceKeysModel deviceKeysMap : list) {
			deviceKeys.add(deviceKeysMap);
		}
		this.deviceKeys = deviceKeys;
		// The type check ignores case; for any other box type deviceKeysHxwModel keeps whatever it
		// already held.
		if (iremoteBoxModel.getDevicetype().equalsIgnoreCase("IRMOTE_V2")) {
			deviceKeysHxwModel = DeviceKeyManager.getInstance()
					.getDeviceHxwKeysByDeviceId(deviceModel.getId());
		}
	}

	/**
	 * Deletes one key's stored code and makes that key the learning target, so the next SaveIRData
	 * refills it. It then reloads the key list but, unlike getDbDeviceKeys, leaves
	 * deviceKeysHxwModel untouched.
	 */
	public void delIRDbDeviceKey(String btnName) {
		DeviceKeyManager.getInstance().deleteDeviceKey(btnName,
				deviceModel.getName());
		btnOnLearning = btnName;
		List<DeviceKeysModel> deviceKeys = new ArrayList<DeviceKeysModel>();
		List<DeviceKeysModel> list = DeviceKeyManager.getInstance()
				.getAllDeviceKeysByName(deviceModel.getName());
		for (DeviceKeysModel deviceKeysMap : list) {
			deviceKeys.add(deviceKeysMap);
		}
		this.deviceKeys = deviceKeys;
	}

	/**
	 * 将学习到的数据以十六进制字符串保存到当前学习的按键
	 * 
	 * @param irdata
	 *            - 学习到的ir数据
	 */
	public boolean SaveIRData(byte[] irdata) {

		// The learned bytes are stored as hex text; irBtnSend later passes that text to
		// IRCodeService.GetRaw before sending.
		String irdatastr = ConvertUtils.bytesToHexString(irdata);

		GLog.d("IRDevice.GetIRData", irdatastr);

		if (context == null) {
			GLog.e("IRDevice.SaveIRData",
					"Context is not set,please call setContext() when the object is newed.");
			return false;
		}
		// Saves a new record under btnOnLearning and reloads the list so the key can be sent at
		// once; btnOnLearning is not cleared, so a second save targets the same key.
		if (btnOnLearning != null) {
			String deviceName = deviceModel.getName();
			DeviceKeysModel deviceKeys = new DeviceKeysModel();
			deviceKeys.setDeviceName(deviceName);
			deviceKeys.setName(btnOnLearning);
			deviceKeys.setControlcmd(irdatastr);
			deviceKeys.setIrmoteBoxType(iremoteBoxModel.getDevicetype());
			List<DeviceKeysModel> list = new ArrayList<DeviceKeysModel>();
			list.add(deviceKeys);
			DeviceKeyManager.getInstance().addDeivceKeyList(list);
			getDbDeviceKeys();
			return true;

		} else {
			GLog.e("IRDevice.GetIRData", "btnOnLearning is null.");
			return false;
		}
	}
	/**
	 * @param codeType
	 * 			- 码类型
	 * @param jsonArray
	 * 				一组数据，每项包含 "keyName" 和 "codeData"
	 */
	
	public void saveIrCodesList(int codeType, JSONArray jsonArray) throws JSONException {
			// All records go to the store in one call, and a missing keyName or codeData makes
			// getString throw before anything is saved. deviceKeys is not reloaded here, so the
			// new keys are not found by irBtnSend until getDbDeviceKeys runs. Each record keeps
			// codeType; irBtnSend uses function byte 0x14 for codeType 1.
			List<DeviceKeysModel> list = new ArrayList<DeviceKeysModel>();
			for(int i = 0; i<jsonArray.length(); i++){
				DeviceKeysModel deviceKeys = new DeviceKeysModel();
				deviceKeys.setDeviceName(deviceModel.getName());
				deviceKeys.setName(jsonArray.getJSONObject(i).getString("keyName"));
				deviceKeys.setControlcmd(jsonArray.getJSONObject(i).getString("codeData"));
				deviceKeys.setIrmoteBoxType(iremoteBoxModel.getDevicetype());
				deviceKeys.setCodeType(codeType);
				list.add(deviceKeys);
			}
			DeviceKeyManager.getInstance().addDeivceKeyList(list);
	}

	public void saveIrCodesClouds(String keyNum, String irData) {

			// Spaces are removed first, so "A1 B2" becomes "A1B2" before it reaches GetRaw; the
			// raw bytes are then run through encoderIrData and stored as hex. No codeType is set
			// and the key list is not reloaded.
			String[] tempStrings = irData.split(" ");
			StringBuilder stringBuilder = new StringBuilder("");
			for (int i = 0; i < tempStrings.length; i++) {
				stringBuilder.append(tempStrings[i]);
			}

			byte[] byteData = new IRCodeService().GetRaw(stringBuilder
					.toString());

			byte[] byteEncode = ConvertUtils.encoderIrData(byteData);

			String cmd = ConvertUtils.bytesToHexString(byteEncode);

			String deviceName = deviceModel.getName();
			DeviceKeysModel deviceKeys = new DeviceKeysModel();
			deviceKeys.setDeviceName(deviceName);
			deviceKeys.setName(keyNum);
			deviceKeys.setControlcmd(cmd);
			deviceKeys.setIrmoteBoxType(iremoteBoxModel.getDevicetype());
			List<DeviceKeysModel> list = new ArrayList<DeviceKeysModel>();
			list.add(deviceKeys);
			DeviceKeyManager.getInstance().addDeivceKeyList(list);
	}

	/**
	 * Removes the per-key codes by device name and the compact record by device id; deviceKeys and
	 * deviceKeysHxwModel in memory are left as they were.
	 */
	public void delAllIrCodes() {
		String deviceName = deviceModel.getName();
		DeviceKeyManager.getInstance().deleteDeviceKey(deviceName);
		DeviceKeyManager.getInstance().deleteDeviceKeysHxwByDeviceId(
				deviceModel.getId());

	}

	/**
	 * The first key with this name decides. Keys saved with no box type or a non-IRMOTE_V2 type
	 * always match, and IRMOTE_V2 keys match only an IRMOTE_V2 box; an unknown name gives false.
	 */
	public boolean isCodeMatchCurrentIremoteBox(String name) {

		DeviceKeysModel key = null;
		for (DeviceKeysModel map : deviceKeys) {
			String btnname = map.getName();
			if (btnname.equals(name)) {
				key = map;
				break;
			}
		}
		if (key != null) {
			if ("IRMOTE_V2".equalsIgnoreCase(key
					.getIrmoteBoxType())) {
				if(iremoteBoxModel.getDevicetype().equalsIgnoreCase(
						key.getIrmoteBoxType())){
					return true;
				}
			}else{
				return true;					
			}
		}

		return false;
	}

	/**
	 * Returns true once the learning packet has been handed to the network service, not when the
	 * box has learned anything.
	 */
	public boolean irBtnSendStudy(String name) {

		btnOnLearning = name;
		return sendLearningCMD();
	}

	public int irBtnSend(String name) {
		DeviceKeysModel key = null;
		String controlcmd = "";
		// Default function byte comes from the device's rctype. A key with codeType 1, or a
		// command rebuilt from the compact record, overrides it with 0x14.
		byte func = ConvertUtils.getIRRFCmdFunc(deviceModel.getRctype());
		for (DeviceKeysModel map : deviceKeys) {
			String btnname = map.getName();
			if (btnname.equals(name)) {
				key = map;
				break;
			}
		}
		if (key != null) {
			// A key saved with no box type is sent on any box; one saved for another type returns
			// CODE_DISMATCH before anything is sent.
			if (key.getIrmoteBoxType() != null) {
				if (iremoteBoxModel.getDevicetype().equalsIgnoreCase(
						key.getIrmoteBoxType())) {
					controlcmd = key.getControlcmd();					
					if (key.getCodeType() == 1) {
						func = 0x14;
					}
				} else {
					return CODE_DISMATCH;
				}
			}else{
				controlcmd = key.getControlcmd();
			}
		}

		// This holds while controlcmd is null or empty, whether unset or stored that way.
		if ((controlcmd == null || controlcmd.length() == 0)
				&& iremoteBoxModel.getDevicetype().equalsIgnoreCase(
						"IRMOTE_V2") && deviceKeysHxwModel != null) {
			controlcmd = ConvertUtils.bytesToHexString(explainHxwData(name));
			func = 0x14;
		}

		// With no command the key becomes the learning target: for example, an unknown name on a
		// box that is not IRMOTE_V2 returns STUDY, or NODEVICE if the learning packet failed.
		if (controlcmd == null || controlcmd.length() == 0) {
			btnOnLearning = name;
			boolean result = sendLearningCMD();
			if (result) {
				return STUDY;
			} else {
				return NODEVICE;
			}
		} else {

			// sendCMD also returns false when GetRaw yields null or no bytes, which is reported
			// here as NODEVICE.
			boolean result = sendCMD(new IRCodeService().GetRaw(controlcmd),
					func);
			if (result) {
				return CMD;
			} else {
				return NODEVICE;
			}
		}
	}

	/**
	 * With learningModel true the lookup is skipped and the key always goes to learning mode. With
	 * false, a missing command returns NOTDEVICECODE instead of starting learning.
	 */
	public int irBtnSend(String name, boolean learningModel) {
		if (!learningModel) {
			byte func = ConvertUtils.getIRRFCmdFunc(deviceModel.getRctype());
			DeviceKeysModel key = null;
			String controlcmd = "";
			for (DeviceKeysModel map : deviceKeys) {
				String btnname = map.getName();
				if (btnname.equals(name)) {
					key = map;
					break;
				}
			}
			if (key != null) {
				if (key.getIrmoteBoxType() != null) {
					if (iremoteBoxModel.getDevicetype().equalsIgnoreCase(
							key.getIrmoteBoxType())) {
						controlcmd = key.getControlcmd();
						if (key.getCodeType() == 1) {
							func = 0x14;
						}
					} else {
						return CODE_DISMATCH;
					}
				}else{
					controlcmd = key.getControlcmd();
				}
			}

			// Same IRMOTE_V2 compact-record fallback as the one-argument irBtnSend.
			if (controlcmd == ""
					&& iremoteBoxModel.getDevicetype().equalsIgnoreCase(
							"IRMOTE_V2") && deviceKeysHxwModel != null) {
				controlcmd = ConvertUtils.bytesToHexString(explainHxwData(name));
				func = 0x14;
			}
			Glog.V("LZP", "learningModel:" +learningModel+" controlcmd:"+controlcmd);

			if (controlcmd == "" || controlcmd == null) {
				return NOTDEVICECODE;
			} else {

				boolean result = sendCMD(new IRCodeService()
						.GetRaw(controlcmd), func);
				if (result) {
					return CMD;
				} else {
					return NODEVICE;
				}
			}
		} else {
			btnOnLearning = name;
			boolean result = sendLearningCMD();
			if (result) {
				return STUDY;
			} else {
				return NODEVICE;
			}
		}
	}

	/**
	 * There is no break, so with duplicate names the last match decides; the result is true for
	 * any non-null command, even an empty one.
	 */
	public boolean isExistCMD(String name) {
		String controlcmd = null;
		for (DeviceKeysModel map : deviceKeys) {
			String btnname = map.getName();
			if (btnname.equals(name)) {
				controlcmd = map.getControlcmd();
			}
		}

		if (controlcmd == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only when the box type is exactly "IRMOTE_V2", with case compared, and a compact record
	 * is loaded.
	 */
	public boolean isExistHxwCMD() {

		if (iremoteBoxModel.getDevicetype().equals("IRMOTE_V2")
				&& deviceKeysHxwModel != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends function 1 with an empty payload, flagged as a learning-state packet; any exception
	 * while building or sending the packet returns false.
	 */
	public boolean sendLearningCMD() {

		if (this.iremoteBoxModel == null)
			return false;
		try {
			
			GLog.d("coco","DEVICEVERSION " + getDeviceVersion());
			Packet pkt = new Packet(deviceType, (byte) getDeviceVersion(),
					(byte) 1, netService.getSeq(seqH),
					getDeviceMac(), new byte[] {}, null);							//下发的数据为空
			pkt.setIsLearningState(true);
			// Records the send time in milliseconds in the inherited field.
			perPacketSendedSeconds = System.currentTimeMillis();
			netService.sendPkt(pkt, deviceModel.getModelMap());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends function 3 with an empty payload; errors are printed and swallowed, so the caller gets
	 * no result.
	 */
	public void exitLearningCMD() {
		if (this.iremoteBoxModel == null)
			return;
		try {
			GLog.d("coco","DEVICEVERSION " + getDeviceVersion());
			Packet pkt = new Packet(deviceType, (byte) getDeviceVersion(),
					(byte) 3,
					netService.getSeq(seqH), getDeviceMac(), new byte[] {}, null);
			perPacketSendedSeconds = System.currentTimeMillis();
			// 只保留最新的一个同类命令
			pkt.setIsClearSameTypePacket(true);
			netService.sendPkt(pkt, deviceModel.getModelMap());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Returns false without sending when there is no box or no command bytes. Otherwise it sends
	 * one packet with the given function byte and a fresh sequence number from seqH, and returns
	 * true once sendPkt returns without throwing.
	 */
	public boolean sendCMD(byte[] byteCmd, byte func) {

		if (this.iremoteBoxModel == null)
			return false;

		if (byteCmd == null || byteCmd.length == 0) {
			return false;
		}

		GLog.v("IrBaseDevice", "byteCmd:" + byteCmd.length);
		// Each byte is logged as signed decimal, so 0xFF appears as -1.
		String str = "";
		for (int i = 0; i < byteCmd.length; i++) {
			str += byteCmd[i] + " ";
		}
		GLog.v("IrBaseDevice", "Send:" + str);

		try {
			
			GLog.d("IrBaseDevice", "rcType " + deviceModel.getRctype());
			GLog.d("IrBaseDevice", "name " + deviceModel.getName());
			GLog.d("IrBaseDevice", "func " + func);
			GLog.d("IrBaseDevice", "seqH " + seqH);			
			int seq = netService.getSeq(seqH);
			GLog.d("IrBaseDevice", "seq " + seq);
			Packet pkt = new Packet(deviceType,
					(byte) this.getDeviceVersion(), func, seq,
					getDeviceMac(), byteCmd, null);
			perPacketSendedSeconds = System.currentTimeMillis();
			netService.sendPkt(pkt, deviceModel.getModelMap());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Builds a 10-byte command: two fixed header bytes, the record's first byte, two bytes picked
	 * by key position, the record's last four bytes, and a checksum byte. Callers must check that
	 * deviceKeysHxwModel is not null first.
	 */
	public byte[] explainHxwData(String name) {
		byte[] data = new byte[10];
		data[0] = (byte) 0x30;
		data[1] = (byte) 0x00;
		int Position = 0;

		byte[] hxwData = ConvertUtils.boxAddrStringToByteArray(deviceKeysHxwModel.getData());
		if (hxwData == null) {
			return null;
		}
		data[2] = hxwData[0];

		Position = getKeyPosition(name);

		// Position p reads record bytes 2p+1 and 2p+2, so the record needs at least 2p+3 bytes;
		// for example p=3 reads bytes 7 and 8 and needs length 9, otherwise null is returned.
		if (((Position * 2) + 3) > hxwData.length) {

			return null;
		}

		System.arraycopy(hxwData, (Position * 2) + 1, data, 3, 2);

		// The record's last four bytes fill data[5] to data[8].
		System.arraycopy(hxwData, (hxwData.length - 4), data, 5, 4);

		// 最后一个字节为前面各字节之和的校验值
		for (int i = 0, check = 0; i < data.length - 1; i++) {
			// check is an int sum of the signed bytes data[0] to data[8], and the cast keeps its
			// low eight bits; a sum of 300 stores 44.
			check += data[i];
			data[data.length - 1] = (byte) check;
		}

		return data;

	}

	// 由子类按按键返回其在数据中的位置
	protected int getKeyPosition(String name) {
		// Every key gets position 0 here, so explainHxwData reads record bytes 1 and 2 unless a
		// subclass overrides this.
		return 0;
	}

	/**
	 * Tags for the number keys, consecutive from 200 for ZERO to 211 for ZERO_RIGHT.
	 */
	public class NumberButtonTag {

		public static final int ZERO = 200;
		public static final int ONE = ZERO + 1;
		public static final int TWO = ZERO + 2;
		public static final int THREE = ZERO + 3;
		public static final int FOUR = ZERO + 4;
		public static final int FIVE = ZERO + 5;
		public static final int SIX = ZERO + 6;
		public static final int SEVEN = ZERO + 7;
		public static final int EIGHT = ZERO + 8;
		public static final int NIGHT = ZERO + 9;
		public static final int ZERO_LEFT = ZERO + 10;
		public static final int ZERO_RIGHT = ZERO + 11;

	}
	
	/**
	 * Does nothing in this class.
	 */
	public void setTemprature(int temprature) {
	
	}

}
