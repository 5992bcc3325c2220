/*
 * Turns a stored scene into a list of per-device entries and then sends each entry's command.
 * getSceneAction reads the scene's actions and pairs each with its action and device records. It
 * deletes action rows whose device is gone and, for infrared appliances, works out the IR code and
 * the room's IR box address. sendSceneCmd takes that list, picks a send path by device type, and
 * records each entry's sequence number and sent state. Both methods work on the deviceDatas list,
 * which getSceneAction clears and refills on every call.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.ActionManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.model.ActionModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandlerRealize;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneDevice {
	/**
	 * getSceneAction returns this same list object, so a later call empties and rewrites a list
	 * that an earlier caller still holds.
	 */
	private List<DeviceData> deviceDatas;
	private NetworkServiceConnector mNetworkService;

	private Context context;
	private RemoteAsyhandlerCallBack callBack;
	/**
	 * Must be set before sendSceneCmd handles a SECURITY entry, because the callback is handed to
	 * that entry's HTTP response handler.
	 */
	public void setRemoteAsyhandlerCallBack(RemoteAsyhandlerCallBack callBack){
		this.callBack = callBack;
	}
	public SceneDevice(Context context) {
		this.context = context ;
		deviceDatas = new ArrayList<DeviceData>();
		mNetworkService = NetworkServiceConnector.getInstance(context);
	}

	/**
	 * Returns entries in scene action order. Actions with no matching action record are dropped.
	 * IR entries without a usable code stay in the list, flagged by isNoStudy.
	 */
	public List<DeviceData> getSceneAction(String sceneName) {

		List<SceneActionModel> seceneActions = SceneActionManager.getInstance()
				.listScenesActionMapsBySenceName(sceneName);

		deviceDatas.clear();
		for (SceneActionModel secenModel : seceneActions) {
			// The action id is stored as text and parsed here, so a non-numeric id throws
			// NumberFormatException.
			ActionModel actionModel = ActionManager.getInstance()
					.listActionFromOrder(Integer.valueOf(secenModel.getActionId()));
			if (actionModel != null) {
				DeviceModel deviceModel;
				// 63282: 智能安防设备类型
				if(Integer.valueOf(actionModel.getDeviceType()) == 63282 ){
					  // For security entries the scene data holds the room name, which
					  // sendSceneCmd later uses to find the room's boxID; no device record is
					  // looked up.
					  deviceModel = new DeviceModel();
					  deviceModel.setDevicetype("SECURITY");
					  deviceModel.setName(context.getResources().getString(R.string.smart_security));
					  deviceModel.setRoom(secenModel.getData());
				}else{
					  deviceModel = DeviceManager.getInstance()
							.getDeviceByMac(secenModel.getDevMac());
					// A device that is gone or has no address makes the action unusable, so its
					// scene action row is deleted from storage and the loop moves on.
					if (deviceModel == null || deviceModel.getRcdeviceaddr() == null)
					{
						SceneActionManager.getInstance().deleSceneActionErrorDataById(
								Integer.valueOf(secenModel.getId()));
						continue;
					}
				}
				
				DeviceData data = new DeviceData(deviceModel, actionModel, secenModel);
				String deviceType = data.getDeviceModel().getDevicetype();

				// Only these types go through infrared; the CURTAIN_OPENCLOSE and CURTAIN_ROLL
				// types fall to the direct or curtain paths in sendSceneCmd.
				if ("KT".equals(deviceType) || "DVD".equals(deviceType)
						|| "FAN".equals(deviceType) || "TV".equals(deviceType)
						|| "TVBOX".equals(deviceType)
						|| "IPTV".equals(deviceType)
						|| "PROJECTOR".equals(deviceType)
						|| "CURTAIN".equals(deviceType)) {

					data.setIsIrDevcie(true);
					int key;
					if ("KT".equals(deviceType))
					{
						key = actionModel.getCmd();

						// 22: 空调温度设置，温度值存于场景数据中
						if(key == 22){
							key = Integer.parseInt(secenModel.getData());
						}
						GLog.v("LZP", "key:"+key);
						// The resolved air conditioner key is kept on the scene action model as
						// text.
						secenModel.key = ""+key;
					}
					else {
						key = actionModel.getCmd();
						// Commands below 100 are shifted into the 200 range, matching the digit
						// tags in the TV and TV box key tables: command 5 becomes key 205, while
						// command 110 stays 110.
						if(key < 100){
							key += 200;
						}
					}

					GLog.v("LZP", "cmd:"+key+" "+ deviceModel.getName());

					DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance()
							.getAllDeviceKeysByNameDeviceName(key + "", deviceModel.getName());

					String irData;
					if(modelDeviceKey != null){
						irData = modelDeviceKey.getControlcmd();
					}else{
						irData = "";
					}

					// A missing key record and an empty code both mark the entry as not learned;
					// otherwise the learned hex code replaces the scene data and becomes the
					// packet payload in sendSceneCmd.
					if (irData == null || irData.equals("")) {
						data.setIsNoStudy(true);
					}else{
						secenModel.setData(irData);
					}
					
					// Only the first IR device returned for the room is used as the transmitter
					// for this entry.
					List<DeviceModel> deviceModels = DeviceManager
							.getInstance().getAllIRDeviceByRoom(
									data.getDeviceModel().getRoom());
					
					if (deviceModels.size() > 0) {
						
						if(modelDeviceKey != null){
							// A learned code recorded for a different box type than the room's
							// transmitter is treated as not learned, even though irData was
							// already copied into the scene data.
							if(modelDeviceKey.getIrmoteBoxType() !=null
									&&!deviceModels.get(0).getDevicetype().equals(modelDeviceKey.getIrmoteBoxType())){
								data.setIsNoStudy(true);
							}
						}else {
							// With no learned code, an IRMOTE_V2 box can produce the code itself.
							// A type-specific IrBaseDevice loads its key records, and if a code
							// library model is present the key is encoded to hex, stored as the
							// scene data, and the entry is marked learned.
							if(deviceModels.get(0).getDevicetype().equals("IRMOTE_V2")){
								IrBaseDevice irdev ;
								
								if (deviceModel.getDevicetype().equals("KT")) {
									
									irdev = new AirDevice(context,deviceModels.get(0),deviceModel);
								}else if(deviceModel.getDevicetype().equals("TVBOX")){
									irdev = new TVBOXDevice(context,deviceModels.get(0),deviceModel);
								}else if(deviceModel.getDevicetype().equals("TV")){
									irdev = new TVDevice(context,deviceModels.get(0),deviceModel);
								}else if(deviceModel.getDevicetype().equals("DVD")){
									irdev = new DvdDevice(context,deviceModels.get(0),deviceModel);
								}else if(deviceModel.getDevicetype().equals("FAN")){
									irdev = new FanDevice(context,deviceModels.get(0),deviceModel);
								}else if(deviceModel.getDevicetype().equals("PROJECTOR")){
									irdev = new ProjectorDevice(context,deviceModels.get(0),deviceModel);
								}else if(deviceModel.getDevicetype().equals("IPTV")){
									irdev = new IPTVDevice(context,deviceModels.get(0),deviceModel);
								}else {
									irdev = new IrBaseDevice(context,deviceModels.get(0),deviceModel) ;
								}
								
								irdev.getDbDeviceKeys();
								if(irdev.getDeviceKeysHxwModel() != null){
									irdev.setTemprature(key);
									irData = ConvertUtils.bytesToHexString(irdev.explainHxwData(key + ""));
									data.setIsNoStudy(false);
									secenModel.setData(irData);
								}
							}
						}
						// A room without an IR device gets a null address here, which makes
						// sendSceneCmd skip the entry.
						data.setIrAddr(deviceModels.get(0).getRcdeviceaddr());
					}else {
						data.setIrAddr(null);
					}

				}


				// Every entry with an action record is added, including ones flagged as not
				// learned.
				deviceDatas.add(data);
			}
		}
		return deviceDatas;
	}

	/**
	 * Sends every entry that has a code and an address, drawing sequence numbers with seqH and
	 * forcing remote delivery when isAleaysRemote is true. The return value counts entries, not
	 * packets: a curtain with two addresses sends two packets but adds one.
	 */
	public int sendSceneCmd(List<DeviceData> deviceDatas,byte seqH,boolean isAleaysRemote) {

		int count = 0;
		// delay starts at 0 and only changes in the IR branch; once set to 200 it stays for every
		// later packet of this call, in all branches.
		int delay = 0;
		for (DeviceData deviceData : deviceDatas) {
			// Non-IR entries keep the non-null default irAddr, so the null test only removes IR
			// entries whose room had no IR device.
			if (deviceData.getIsNoStudy()||deviceData.getIrAddr() == null) {
				continue;
			}

			if (deviceData.getDeviceModel().getDevicetype().equals("CELLING_LAMP")||deviceData.getDeviceModel().getDevicetype().equals("SINGLE_CELLING_LAMP")) {
				String data = deviceData.getSceneActionModel().getData();
				GLog.v("LZP", "deviceType:"+deviceData.getDeviceModel() +" data:"+data);
				int seq = mNetworkService.getSeq(seqH);
				// Ceiling lamps are driven through the room's box, found via the first room with
				// this name. An empty room list makes get(0) throw, and a null map leaves the
				// address as eight zero bytes.
				Map<String, String> roomMap = RoomManager.getInstance().getAllRoomByName(deviceData.getDeviceModel().getRoom()).get(0).getModelMap();
				byte[] address = new byte[8];
				if (roomMap != null) {
					address = ConvertUtils.boxAddrStringToByteArray(roomMap.get("boxID"));
				}
				Packet pkt = new Packet(DeviceDefines.DEVICE_BOX, (byte) 1, (byte) -64, seq, 
						address,ConvertUtils.hexStringToBytes(data), null);
				pkt.setDelay(delay);
				// setRemote is only called with true, so when isAleaysRemote is false the packet
				// keeps the remote setting it was built with.
				if(isAleaysRemote){
					GLog.v("LZP", "Send isAleaysRemote:"+isAleaysRemote);
					pkt.setRemote(isAleaysRemote);
				}
				mNetworkService.sendPkt(pkt, deviceData.getDeviceModel().getModelMap());

				deviceData.setSeq(seq);
				deviceData.setSendState(1);
				count++;
			} else if(deviceData.getDeviceModel().getDevicetype()
					.equals("CURTAIN_OPENCLOSE_DOUBLE")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("CURTAIN_OPENCLOSE_SINGLE")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("CURTAIN_ROLL_DOUBLE")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("CURTAIN_ROLL_SINGLE"))
			{

				String data = deviceData.getSceneActionModel().getData();
				String addr = deviceData.getDeviceModel().getRcdeviceaddr();
				byte deviceVer = (byte)deviceData.getDeviceModel().getDeviceversion();
				byte deviceType = ConvertUtils.deviceTypeToByte(deviceData.getDeviceModel().getDevicetype());
				GLog.v("LZP", "deviceType:"+deviceData.getDeviceModel().toString() +" data:"+data+ " addr:"+addr);
				// Curtains store several addresses joined by '&'. For example "A&B" yields two
				// packets with function 2 and the same payload, each drawing its own sequence
				// number, and the entry keeps the last one.
				String[] add = addr.split("&");
				for (int i = 0; i < add.length; i++) {
					int seq = mNetworkService.getSeq(seqH);
					// Each packet gets its own copy of the device's model map; the cast assumes
					// getModelMap returns a HashMap and throws ClassCastException otherwise.
					HashMap<String, String> deviceMap = (HashMap<String, String>) ((HashMap<String, String>) deviceData.getDeviceModel()
						.getModelMap()).clone();
					Packet pkt = new Packet(deviceType, 
							deviceVer,(byte) 2,seq,
							ConvertUtils.boxAddrStringToByteArray(add[i]),ConvertUtils.hexStringToBytes(data), null);
					pkt.setDelay(delay);
					if(isAleaysRemote){
						GLog.v("LZP", "Send isAleaysRemote:"+isAleaysRemote);
						pkt.setRemote(isAleaysRemote);
					}
					mNetworkService.sendPkt(pkt,deviceMap);
					
					deviceData.setSeq(seq);
				}
				deviceData.setSendState(1);
				count++;
			} else if(deviceData.getDeviceModel().getDevicetype().equals("SECURITY")){
				// Security actions skip the packet path and go through the remote HTTP service
				// with the room's boxID; only an action named "open" enables it, and any other
				// name disables it.
				int seq = mNetworkService.getSeq(seqH);
				
				Map<String, String> roomMap = RoomManager.getInstance().getAllRoomByName(deviceData.getDeviceModel().getRoom()).get(0).getModelMap();
				boolean enable = false;
				if(deviceData.getActionModel().getName().equals("open")){
					enable = true;
				}
				AsyncHttpResponseHandlerRealize handler = new AsyncHttpResponseHandlerRealize(seq, callBack, enable);
				RemoteUserService.setSecurityDeviceStatus(roomMap.get("boxID"), enable,seq+"", handler);
				deviceData.setSeq(seq);
				deviceData.setSendState(1);
				count++;
			}else {
				
				// Direct devices use their own type and version, with the action command cut to a
				// byte as the function code.
				byte deviceType = ConvertUtils.deviceTypeToByte(deviceData.getDeviceModel().getDevicetype());
				byte func = (byte) deviceData.getActionModel().getCmd();
				byte deviceVer = (byte)deviceData.getDeviceModel().getDeviceversion();

				String addr = deviceData.getDeviceModel().getRcdeviceaddr();
				String data = deviceData.getSceneActionModel().getData();
				 int seq = mNetworkService.getSeq(seqH);
				// IR entries are sent to the IR box instead: the function comes from the device's
				// rctype and the address from irAddr. An IRRFMOTE box is addressed as a box center
				// with the box's own version.
				if (deviceData.getIsIrDevice()) {
					
					func = ConvertUtils.getIRRFCmdFunc(deviceData.getDeviceModel().getRctype());
					 addr = deviceData.getIrAddr();
					 deviceType = DeviceDefines.DEVICE_IRMOTE;
					 DeviceModel box = DeviceManager.getInstance()
							.getDeviceByMac(addr);
					 if(box.getDevicetype().equals("IRRFMOTE")){
						 deviceType = DeviceDefines.DEVICE_BOX_CENTER;
						 deviceVer = (byte)box.getDeviceversion();
					 }

					// 同一房间连续的红外命令之间加延时
					int n = deviceDatas.indexOf(deviceData) - 1;
					// indexOf compares by identity because DeviceData does not override equals, so
					// n is the entry just before this one; only an IR neighbour in the same room
					// raises the delay.
					if(n >= 0 && deviceDatas.get(n).getIsIrDevice()){
						if(deviceData.getDeviceModel().getRoom().equals(deviceDatas.get(n).getDeviceModel().getRoom())){
							delay = 200;
						}
					}
				}

				
				Packet dataPacket = new Packet(deviceType, deviceVer,
						func, seq, 
						ConvertUtils.boxAddrStringToByteArray(addr),
						ConvertUtils.hexStringToBytes(data), null);
				dataPacket.setDelay(delay);
				GLog.d("","======发送场景命令");
				if(isAleaysRemote){
					GLog.v("LZP", "Send isAleaysRemote:"+isAleaysRemote);
					dataPacket.setRemote(isAleaysRemote);
				}
				mNetworkService.sendPkt(dataPacket,deviceData.getDeviceModel().getModelMap());

				deviceData.setSeq(seq);
				deviceData.setSendState(1);
				count++;

			}
		}
		return count;
	}

	/**
	 * Holds one scene action with its device and action records, plus the flags and send state
	 * written by getSceneAction and sendSceneCmd.
	 */
	public class DeviceData implements Serializable {

		private static final long serialVersionUID = 3303959530646596612L;

		/**
		 * True when no IR code was found or the code belongs to another box type; sendSceneCmd
		 * skips such entries.
		 */
		private boolean isNoStudy = false;
		private boolean isIrDevice = false;
		/**
		 * Non-null by default so that non-IR entries pass the null test in sendSceneCmd;
		 * getSceneAction overwrites it for IR entries.
		 */
		private String irAddr = "00-12-4B-00-02-5E-C8-0E";
		/**
		 * 0 until sendSceneCmd sends the entry, then 1.
		 */
		private int sendState = 0;
		/**
		 * -1 until sent; afterwards it holds the last sequence number used for this entry.
		 */
		private int seq = -1;
		private boolean isOpen = false;

		private DeviceModel deviceModel;
		private ActionModel actionModel;
		private SceneActionModel sceneActionModel;

		public DeviceData(DeviceModel deviceModel, ActionModel actionModel,
				SceneActionModel sceneActionModel) {
			this.deviceModel = deviceModel;
			this.actionModel = actionModel;
			this.sceneActionModel = sceneActionModel;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public int getSeq() {
			return this.seq;
		}

		public void setIsOpen(boolean isOpen) {
			this.isOpen = isOpen;
		}

		public boolean getIsOpen() {
			return this.isOpen;
		}

		public void setSendState(int state) {
			this.sendState = state;
		}

		public int getSendState() {
			return this.sendState;
		}

		public void setIsIrDevcie(boolean isIrDevice) {
			this.isIrDevice = isIrDevice;
		}

		public boolean getIsIrDevice() {
			return this.isIrDevice;
		}

		public void setIrAddr(String irAddr) {
			this.irAddr = irAddr;
		}

		public String getIrAddr() {
			return this.irAddr;
		}

		public void setIsNoStudy(boolean isNoStudy) {
			this.isNoStudy = isNoStudy;
		}

		public boolean getIsNoStudy() {
			return this.isNoStudy;
		}

		public SceneActionModel getSceneActionModel() {
			return sceneActionModel;
		}

		public void setSceneActionModel(SceneActionModel sceneActionModel) {
			this.sceneActionModel = sceneActionModel;
		}

		public ActionModel getActionModel() {
			return actionModel;
		}

		public void setActionModel(ActionModel actionModel) {
			this.actionModel = actionModel;
		}

		public DeviceModel getDeviceModel() {
			return deviceModel;
		}

		public void setDeviceModel(DeviceModel deviceModel) {
			this.deviceModel = deviceModel;
		}

	}
}
