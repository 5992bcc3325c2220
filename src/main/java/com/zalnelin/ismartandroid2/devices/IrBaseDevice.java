/*
 * Holds the learned and cloud-downloaded infrared key codes of one remote-controlled device and
 * turns key presses into packets for the infrared box that transmits them. getDbDeviceKeys loads
 * the keys into the deviceKeys cache, which the send and lookup methods search by key name, so it
 * has to run before them. Sending a key uses the stored hex code; for IRMOTE_V2 boxes it can
 * instead build a 10-byte frame from the Hxw model. If neither gives a code, it asks the box to
 * learn, remembering the key in btnOnLearning so SaveIRData can store the returned code under that
 * name. Packets carry the box type, version and address set in the constructor.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IRCodeService;
import com.zalnelin.ismartandroid2.jni.JNIPacketInterface;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.List;

public class IrBaseDevice extends AbstarctDevice {

	/**
	 * Cache of this device's keys, replaced with a freshly built list by getDbDeviceKeys and
	 * delIRDbDeviceKey; it must be loaded before irBtnSend, isExistCMD or
	 * isCodeMatchCurrentIremoteBox iterate it.
	 */
	protected List<DeviceKeysModel> deviceKeys;
	/**
	 * The infrared box that transmits for this device; its type string decides the IRMOTE_V2
	 * handling and is compared with the box type tagged on each key.
	 */
	protected DeviceModel iremoteBoxModel;
	/**
	 * Hxw key data, loaded by getDbDeviceKeys only for IRMOTE_V2 boxes; explainHxwData reads its
	 * data string.
	 */
	protected DeviceKeysHxwModel deviceKeysHxwModel;
	/**
	 * Key currently being learned; set before each learning request and used by SaveIRData as the
	 * name of the stored code, which is refused while it is null.
	 */
	protected String btnOnLearning;
	protected Context context;
	/**
	 * Result codes returned by the irBtnSend overloads.
	 */
	public static final int CMD = 0;
	public static final int STUDY = 1;
	public static final int NODEVICE = 2;
	public static final int NOTDEVICECODE=3;
	public static final int CODE_DISMATCH=4;
	
	public class NumberButtonTag {
		public static final int ZERO = 200;
		public static final int ONE = 201;
		public static final int TWO = 202;
		public static final int THREE = 203;
		public static final int FOUR = 204;
		public static final int FIVE = 205;
		public static final int SIX = 206;
		public static final int SEVEN = 207;
		public static final int EIGHT = 208;
		public static final int NIGHT = 209;
		public static final int ZERO_LEFT = 210;
		public static final int ZERO_RIGHT = 211;
	}
	
	public void setTemprature(int tag){
	};
	
	/**
	 * Returns the field as it is, null included.
	 */
	public DeviceKeysHxwModel getDeviceKeysHxwModel() {
		if (deviceKeysHxwModel != null) {
			return deviceKeysHxwModel;
		} else {
			return null;
		}
	}
	
	public DeviceModel getIremoteBoxModel() {
		return iremoteBoxModel;
	}

	/**
	 * The packet header values (type byte, MAC bytes, version) are all derived here from the box
	 * model, not from the controlled device's model.
	 */
	public IrBaseDevice(Context context,DeviceModel iremoteBoxModel,DeviceModel deviceModel){
		super(context);
		this.context=context;
		this.iremoteBoxModel = iremoteBoxModel;
		this.deviceModel=deviceModel;
		deviceType = ConvertUtils.deviceTypeToByte(iremoteBoxModel
				.getDevicetype());
		setDeviceMac(ConvertUtils.boxAddrStringToByteArray(iremoteBoxModel.getRcdeviceaddr()));
		setDeviceVersion(iremoteBoxModel.getDeviceversion());
		
	}
	

	/**
	 * Copies the manager's result into a new list; for an IRMOTE_V2 box it also reloads the Hxw
	 * model, while for other boxes that field keeps whatever value it had.
	 */
	public void getDbDeviceKeys() {
		List<DeviceKeysModel> tempDeviceKeys = new ArrayList<DeviceKeysModel>();
		List<DeviceKeysModel> mResult = DeviceKeyManager.getInstance()
				.getAllDeviceKeysByName(deviceModel.getName());
		for (DeviceKeysModel m : mResult) {
			tempDeviceKeys.add(m);
		}
		this.deviceKeys = tempDeviceKeys;
		// Gb版本获取遥控器键值代码
		if (iremoteBoxModel.getDevicetype().equalsIgnoreCase("IRMOTE_V2")) {
			deviceKeysHxwModel = DeviceKeyManager.getInstance()
					.getDeviceHxwKeysByDeviceId(deviceModel.getId());
		}
	}

	/**
	 * Deletes the stored code, marks the key as the one now being learned, then reloads the key
	 * cache; the Hxw model is left untouched.
	 */
	public void delIRDbDeviceKey(String keyName) {
		DeviceKeyManager.getInstance().deleteDeviceKey(keyName,
				deviceModel.getName());
		this.btnOnLearning = keyName;
		List<DeviceKeysModel> tempDeviceKeys = new ArrayList<DeviceKeysModel>();
		List<DeviceKeysModel> mResult = DeviceKeyManager.getInstance()
				.getAllDeviceKeysByName(deviceModel.getName());
		for (DeviceKeysModel m : mResult) {
			tempDeviceKeys.add(m);
		}
		this.deviceKeys = tempDeviceKeys;
	}

	/**
	 * 当APP处于学习状态时，网关发送过来的红外数据
	 * 
	 * @param irdata
	 * @return 是否保存成功
	 */
	public boolean SaveIRData(byte[] irdata) {
		boolean rentLearnSuc = false;
		
		// The space-separated decimal dump only feeds the verbose log, e.g. {1, -2} gives "1 -2 ".
		String str = "";
		for (int j = 0; j < irdata.length; j++) {
			str += irdata[j] + " ";
		}
		byte[] irby = irdata;
		try {
			GLog.v("LZP", "irdata length:" + irdata.length + " str:" + str);
			// Only IRMOTE_V2 boxes pass the received bytes through the native getLearnIRData
			// conversion; other boxes store them unchanged. An exception there returns false
			// before anything is saved.
			if (iremoteBoxModel.getDevicetype().equalsIgnoreCase("IRMOTE_V2")) {
				irby = JNIPacketInterface.getLearnIRData(irdata, irdata.length);
			}
		} catch (Exception e) {
			GLog.e("IRDevice.SaveIRData", "所学习的红外码错误!");
			e.printStackTrace();
			return rentLearnSuc;
		}
		// The code is stored as a hex string; irBtnSend later hands this string to
		// IRCodeService.GetRaw to get bytes to send.
		String irdatastr = ConvertUtils.bytesToHexString(irby);
		GLog.d("IRDevice.GetIRData", irdatastr);
		// Nothing is saved, and false is returned, when the context is missing or no key is being
		// learned.
		if (context == null) {
			GLog.e("IRDevice.SaveIRData",
					"Context is not set,please call setContext() when the object is newed.");
		} else {
			if (btnOnLearning == null) {
				GLog.e("IRDevice.GetIRData", "btnOnLearning is null.");
			} else {
				String deviceName = deviceModel.getName();
				DeviceKeysModel mKeys = new DeviceKeysModel();
				mKeys.setDeviceName(deviceName);
				mKeys.setName(btnOnLearning);
				mKeys.setControlcmd(irdatastr);
				// 设置遥控器类型
				mKeys.setIrmoteBoxType(iremoteBoxModel.getDevicetype());
				List<DeviceKeysModel> keyNames = new ArrayList<DeviceKeysModel>();
				keyNames.add(mKeys);

				DeviceKeyManager.getInstance().addDeivceKeyList(keyNames);
				// Reloads the cache so the new key can be sent at once.
				getDbDeviceKeys();
				rentLearnSuc = true;
			}
		}
		return rentLearnSuc;
	}
	
	/**
	 * 保存云端下载的红外码
	 * 
	 */
	public void saveIrCodesClouds(String keyNumString, String irDataString){
		// Splitting on single spaces and joining the pieces removes the separators, e.g. "A1 B2
		// C3" becomes "A1B2C3" before it goes to GetRaw.
		String[] arr = irDataString.split(" ");
		StringBuilder stringBuilder = new StringBuilder("");
		for (int i = 0; i < arr.length; i++) {
			stringBuilder.append(arr[i]);
		}
		IRCodeService irCodeService = new IRCodeService();
	
		byte[] dataByte = irCodeService.GetRaw(stringBuilder.toString());
		// Cloud codes are passed through encoderIrData before being stored as hex, which learned
		// codes are not.
		byte[] encoderbyte = ConvertUtils.encoderIrData(dataByte);
		String irdatastr = ConvertUtils.bytesToHexString(encoderbyte);
		
		String deviceName = deviceModel.getName();
		DeviceKeysModel mKeys = new DeviceKeysModel();
		mKeys.setDeviceName(deviceName);
		mKeys.setName(keyNumString);
		mKeys.setControlcmd(irdatastr);
		// 设置遥控器类型
		mKeys.setIrmoteBoxType(iremoteBoxModel.getDevicetype());
		List<DeviceKeysModel> keyNames = new ArrayList<DeviceKeysModel>();
		keyNames.add(mKeys);

		// Unlike SaveIRData, the cache is not reloaded here, so getDbDeviceKeys must run before
		// the new code can be sent.
		DeviceKeyManager.getInstance().addDeivceKeyList(keyNames);
	}
	
	/**
	 * 删除所有按键数据
	 */
	public void delAllIrCodes(){
		// Database rows are removed by device name and by device id; the in-memory deviceKeys and
		// deviceKeysHxwModel keep their loaded contents until reloaded.
		String deviceName = deviceModel.getName();
		DeviceKeyManager.getInstance().deleteDeviceKey(deviceName);
		DeviceKeyManager.getInstance().deleteDeviceKeysHxwByDeviceId(deviceModel.getId());
	}
	
	/**
	 * 判断该遥控按键的红外码是否和当前的遥控器匹配
	 * 
	 * @param btn
	 *            按键
	 * @return true 匹配，false 不匹配
	 */
	public boolean isCodeMatchCurrentIremoteBox( String btn) {
		boolean existCMD = false;
		DeviceKeysModel deviceKey = null;
		// The first key with exactly this name is used.
		for (DeviceKeysModel dKeyDb : deviceKeys) {
			String btnname = dKeyDb.getName();
			if (btnname.equals(btn)) {
				deviceKey = dKeyDb;
				break;
			}
		}
		if (deviceKey != null) {
			// Only codes tagged IRMOTE_V2 must match the box type; codes with another tag or none
			// count as matching, and a missing key gives false.
			if ("IRMOTE_V2"
					.equalsIgnoreCase(deviceKey.getIrmoteBoxType())) {// Gb版本的红外数据处理
				if (iremoteBoxModel.getDevicetype().equalsIgnoreCase(
						deviceKey.getIrmoteBoxType())) {
					existCMD = true;
				}
			} else {
				existCMD = true;
			}
		}
		return existCMD;
	}
	
	/**
	 * 获取此设备为学习状态
	 * 
	 * @param btn
	 * @return
	 */
	public boolean irBtnSendStudy(String btn) {
		// Records the key first so SaveIRData can name the code the box sends back.
		this.btnOnLearning = btn;
		return sendLearningCMD();
	}

	/**
	 * local
	 * 
	 * @param btn
	 * @return int 1 学习 2无此设备 0 遥控 4红外码与遥控器不匹配
	 */
	public int irBtnSend(String btn) {
		String controlcmd = "";
		// NODEVICE also comes back when the learning request or the command send fails.
		int result = NODEVICE;
		for (DeviceKeysModel dKeyDb : deviceKeys) {
			String btnDB = dKeyDb.getName();
			if (btnDB.equals(btn)) {
				// A key tagged with a box type is used only on a box of that type, case ignored; a
				// mismatch returns CODE_DISMATCH at once. Untagged keys are used as they are.
				if (dKeyDb.getIrmoteBoxType() != null) {
					if (iremoteBoxModel.getDevicetype().equalsIgnoreCase(
							dKeyDb.getIrmoteBoxType())) {
						controlcmd = dKeyDb.getControlcmd();
					}else{
						result=CODE_DISMATCH;
						return result;
					}
				} else {
					controlcmd = dKeyDb.getControlcmd();
				}
				break;
			}
		}
		// A key with no stored code can still be sent on an IRMOTE_V2 box that has Hxw data, by
		// building a frame from it.
		if (controlcmd == null || controlcmd.isEmpty()) {
			if (iremoteBoxModel.getDevicetype().equalsIgnoreCase("IRMOTE_V2")) {
				if(deviceKeysHxwModel!=null){
					byte[] irData=explainHxwData(btn);
					controlcmd = ConvertUtils.bytesToHexString(irData);
				}
			}
		}
		// Still no code, so the box is asked to learn the key and the result is STUDY; otherwise
		// the hex code goes through GetRaw and sendCMD, giving CMD. E.g. a key tagged "IRMOTE_V2"
		// with a stored code on an "irmote_v2" box matches and returns CMD.
		if (controlcmd == null || controlcmd.isEmpty()) {
			this.btnOnLearning = btn;
			boolean sendCMDSuc = sendLearningCMD();
			if (sendCMDSuc) {
				result = STUDY;
			}
		} else {
			IRCodeService irCodeService = new IRCodeService();
			byte[] irData = irCodeService.GetRaw(controlcmd);
			boolean sendCMDSuc = sendCMD(irData);
			if (sendCMDSuc) {
				result = CMD;
			}
		}
		return result;
	}

	/**
	 * local
	 * 
	 * @param btn
	 * @return int 1 学习 2无此设备 0 遥控
	 */
	public int irBtnSend(String btn, boolean learningModel) {
		int result = NODEVICE;
		// Learning happens only when learningModel is true, skipping the lookup; unlike the
		// one-argument form, a missing code returns NOTDEVICECODE instead of starting learning.
		if (!learningModel) {
			String controlcmd = "";
			for (DeviceKeysModel dKeyDb : deviceKeys) {
				String btnDB = dKeyDb.getName();
				if (btnDB.equals(btn)) {
					if (dKeyDb.getIrmoteBoxType() != null) {
						if (iremoteBoxModel.getDevicetype().equalsIgnoreCase(
								dKeyDb.getIrmoteBoxType())) {
							controlcmd = dKeyDb.getControlcmd();
						}else{
							return CODE_DISMATCH;
						}
						
					} else {
						controlcmd = dKeyDb.getControlcmd();
					}
					break;
				}
			}
			if (controlcmd == null || controlcmd.isEmpty()) {
				if (iremoteBoxModel.getDevicetype().equalsIgnoreCase("IRMOTE_V2")) {
					if(deviceKeysHxwModel!=null){
						controlcmd = ConvertUtils.bytesToHexString(explainHxwData(btn));
					}
				}
			}
			Glog.V("LZP", "learningModel:" + learningModel + " controlcmd:"
					+ controlcmd);
			if (controlcmd != null && !controlcmd.isEmpty()) {
				IRCodeService irCodeService = new IRCodeService();
				byte[] irData = irCodeService.GetRaw(controlcmd);
				boolean sendCMDSuc = sendCMD(irData);
				if (sendCMDSuc) {
					result = CMD;
				}
			} else {
				return NOTDEVICECODE;
			}
		} else {
			this.btnOnLearning = btn;
			boolean sendCMDSuc = sendLearningCMD();
			if (sendCMDSuc) {
				result = STUDY;
			}
		}
		return result;
	}

	/**
	 * 判断该设备的按键是否存在红外码
	 * 
	 * @param btn
	 * @return
	 */
	public boolean isExistCMD(String btn) {
		String controlcmd = null;
		// There is no break, so with duplicate names the last match decides; a null code counts as
		// absent, while an empty string counts as present.
		for (DeviceKeysModel dKeyDb : deviceKeys) {
			String btnDB = dKeyDb.getName();
			if (btnDB.equals(btn)) {
				controlcmd = dKeyDb.getControlcmd();
			}
		}
		if (controlcmd != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isExistHxwCMD() {
		// This type comparison is case-sensitive, unlike the other IRMOTE_V2 checks here.
		if (iremoteBoxModel.getDevicetype().equals("IRMOTE_V2")) {
			if(deviceKeysHxwModel!=null){
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 发送学习红外的广播
	 * 
	 * @return
	 */

	public boolean sendLearningCMD() {
		boolean sendCMDSuc = false;
		if (iremoteBoxModel == null) {
			sendCMDSuc = false;
		} else {
			try {
				GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
				// Learning request: function byte 0x01, empty payload and the learning flag set.
				// Any exception while building or sending gives false.
				Packet mpkt = new Packet(deviceType,
						(byte) getDeviceVersion(), (byte) 0x01,
						netService.getSeq(seqH), getDeviceMac(), new byte[] {},
						null);

				mpkt.setIsLearningState(true);
				// Records the send time in milliseconds before the packet goes out.
				perPacketSendedSeconds = System.currentTimeMillis();
				netService.sendPkt(mpkt, deviceModel.getModelMap());
				sendCMDSuc = true;
			} catch (Exception e) {
				e.printStackTrace();
				sendCMDSuc = false;
			}
		}
		return sendCMDSuc;
	}
	
	/**
	 * 退出设备学习状态
	 * 
	 * 
	 */
	public void exitLearningCMD() {
		if (iremoteBoxModel == null) {
		} else {
			try {
				GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
				// Function byte 0x03 with the clear-same-type flag; failures are only printed and
				// nothing is reported to the caller.
				Packet mpkt = new Packet(deviceType,
						(byte) getDeviceVersion(), (byte) 0x03,
						netService.getSeq(seqH), getDeviceMac(), new byte[] {},
						null);

				perPacketSendedSeconds = System.currentTimeMillis();
				mpkt.setIsClearSameTypePacket(true);
				netService.sendPkt(mpkt, deviceModel.getModelMap());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 对DB取到的红外数据进行处理
	 * 
	 * @return
	 */
	public boolean sendCMD(byte[] data) {
		boolean sendCMDSuc = false;
		// No packet is sent, and false is returned, for a missing box or a null or empty payload.
		if (iremoteBoxModel == null) {
			sendCMDSuc = false;
		} else {

			if (data == null || data.length == 0) {
				sendCMDSuc = false;
			} else {
				try {

					// Unlike the learning packets, the function byte here is derived from the
					// device's rctype.
					byte cmd = ConvertUtils.getIRRFCmdFunc(deviceModel
							.getRctype());

					GLog.d("coco", "rcType " + deviceModel.getRctype());
					GLog.d("coco", "name " + deviceModel.getName());
					GLog.d("coco", "func " + cmd);
					GLog.d("coco", "seqH " + seqH);
					int seq = netService.getSeq(seqH);
					GLog.d("coco", "seq " + seq);

					Packet mpkt = new Packet(deviceType,
							(byte) getDeviceVersion(), cmd, seq,
							getDeviceMac(), data, null);
					perPacketSendedSeconds = System.currentTimeMillis();
					netService.sendPkt(mpkt, deviceModel.getModelMap());
					sendCMDSuc = true;
				} catch (Exception e) {
					e.printStackTrace();
					sendCMDSuc = false;
				}
			}
		}
		return sendCMDSuc;
	}
	
	public byte[] explainHxwData(String btnTag) {
		// Builds a 10-byte frame: bytes 0 and 1 fixed, byte 2 the first Hxw byte, bytes 3 and 4
		// the key's two bytes, bytes 5 to 8 the last four Hxw bytes, byte 9 a checksum.
		byte[] scheduleStrings = new byte[10];
		scheduleStrings[0] = 0x30;
		scheduleStrings[1] = 0x00;
		// The data string is parsed with the box-address parser; a null result or fewer than 4
		// bytes gives null.
		byte[] hxwByte=ConvertUtils.boxAddrStringToByteArray(deviceKeysHxwModel.getData());
		if(hxwByte==null || hxwByte.length<4){
			return null;
		}
		scheduleStrings[2] = hxwByte[0];
		int keyPostion=getKeyPosition(btnTag);
		// The key bytes sit at 2*position+1 and 2*position+2; e.g. with 10 bytes, position 3
		// copies indices 7 and 8, while position 4 gives 11 > 10 and returns null.
		if(keyPostion*2+3>hxwByte.length){
			return null;
		}
		System.arraycopy(hxwByte, keyPostion*2+1, scheduleStrings, 3, 2);
		System.arraycopy(hxwByte, hxwByte.length-4, scheduleStrings, 5, 4);		
		// Checksum is the low byte of the signed sum of bytes 0 to 8, e.g. a sum of 300 stores 44.
		int countCheck = 0;
		for (int i = 0; i < scheduleStrings.length - 1; i++) {
			countCheck += scheduleStrings[i];
		}
		scheduleStrings[9] = (byte) countCheck;
		return scheduleStrings;
	}
	
	/**
	 * Returns 0 here, so frames use Hxw bytes 1 and 2 unless a subclass overrides it.
	 */
	protected  int getKeyPosition(String btnTag){
		return 0;
	}
	
}
