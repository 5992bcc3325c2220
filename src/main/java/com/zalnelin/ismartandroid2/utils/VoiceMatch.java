/*
 * Turns one recognized voice phrase into control packets for smart-home devices and sends them.
 * The constructor reads rooms, scenes, resource word lists and the device list once, splitting
 * names joined by "&&" into one entry per switch way. parsing() then normalizes numerals and
 * tries, in order, the longest device name found in the phrase, a device-type keyword plus a room,
 * and a scene. Every matcher ends in deviceSelector, which picks a per-type builder that appends a
 * VoiceCmdData carrying a Packet to listCmdData; parsing sends that list only on success and
 * copies each entry into the caller's voiceQueueCmd. Problems are kept as numbered messages in
 * errResultMap with their numbers in errIndexList, and brightness or random-color requests queue a
 * placeholder that secondaryAction completes once it is handed the light's reply packet.
 */
package com.zalnelin.ismartandroid2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.VoiceCmdData;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IRCodeService;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.AirDevice;
import com.zalnelin.ismartandroid2.devices.DvdDevice;
import com.zalnelin.ismartandroid2.devices.FanDevice;
import com.zalnelin.ismartandroid2.devices.IPTVDevice;
import com.zalnelin.ismartandroid2.devices.IrBaseDevice;
import com.zalnelin.ismartandroid2.devices.ProjectorDevice;
import com.zalnelin.ismartandroid2.devices.RGBLightDevice;
import com.zalnelin.ismartandroid2.devices.SceneDevice;
import com.zalnelin.ismartandroid2.devices.TVBOXDevice;
import com.zalnelin.ismartandroid2.devices.TVDevice;
import com.zalnelin.ismartandroid2.devices.YWLightDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SceneModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandlerRealize;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the state of one parse: listCmdData, deviceTypes, errIndex and errIndexList are reset by
 * every parsing() call. errResultMap is only pruned by clearErrPacket, so a message whose number
 * is reused in a later parse is overwritten, not removed.
 */
public class VoiceMatch {

	private static final String TAG = "VoiceMatch";
	/**
	 * Shared by every instance. ktAction appends one map per temperature request, with keys
	 * "temperature" (16 to 30) and "rcdeviceaddr"; nothing here removes entries.
	 */
	public static List<Map<String, String>> ktTemp = new ArrayList<Map<String, String>>();
	private iSmartApplication isapp;
	private NetworkServiceConnector networkService;
	private List<Map<String, String>> roomMaps;
	private List<VoiceCmdData> listCmdData;
	/**
	 * Flattened device list built by the constructor; a multi-way switch appears once per way,
	 * each copy with its own name and switchNum.
	 */
	private List<DeviceModel> deviceModel;
	/**
	 * Numeral-normalized, lower-cased phrase. matchDeviceType overwrites it with the phrase after
	 * synonym rewriting and keyword removal, and that rewritten text is what matchRoomName parses.
	 */
	private String voiceString;
	private Context context;
	/**
	 * When false, phrases are lower-cased before scene and action matching, and scene action words
	 * are rewritten through the instead arrays; setIsChinese sets it.
	 */
	private boolean isChinese = false;
	private SceneDevice sceneDevice;
	private List<SceneModel> sceneModels;
	/**
	 * Indexes into Constant.deviceTypeStr chosen by switchDeviceType; matchRoomName looks up
	 * devices of each listed type in each matched room.
	 */
	List<Integer> deviceTypes = new ArrayList<Integer>();
	private RemoteAsyhandlerCallBack callBack;
	/**
	 * Regular expressions indexed by action number; the handlers switch on these indexes (0 and 1
	 * are handled as on and off). getIndexAction tests the whole phrase against them from the
	 * highest index down.
	 */
	private String[] deviceAction;
	/**
	 * Parallel to numAArray: replaceNumber substitutes numAArray[i] with numArray[i] for each i,
	 * so numArray needs at least as many entries.
	 */
	private String[] numArray;
	private String[] numAArray;
	/**
	 * Spoken confirmation text by action index; insertTheActionStr clamps indexes past the end to
	 * the last entry.
	 */
	private String[] speekArray;
	private String[] securityArray;
	/**
	 * Caller-owned list, cleared at the start of each parsing() and filled with every command
	 * actually sent, including those the secondary light actions send later.
	 */
	private List<VoiceCmdData> voiceQueueCmd;
	private SharedPreferences sharedPreferences;
	// 设备按键未学习红外码时的提示文字
	private String isNoIrmoteData;
	/**
	 * Passed to networkService.getSeq for every packet's sequence number.
	 */
	public byte seqH;

	/**
	 * Resource text stripped from the phrase by getIndexAction before the action patterns are
	 * tried.
	 */
	private String keyName;

	/**
	 * Result codes returned by the matchers; parsing() sends packets only for RECOGNIZE_SUCCESS.
	 */
	public static final int RECOGNIZE_FAILED = 0;
	public static final int RECOGNIZE_SUCCESS = 1;

	/**
	 * Returned by matchSceneAction when the last scene it handled has no stored actions.
	 */
	public static final int RECOGNIZEZ_SCENCE_NO_ACTION = 2;
	/**
	 * Returned by addIrmoteDataCmd when a key has no learned or library code; the matchers record
	 * it in errIndexList but still count the device as handled.
	 */
	public static final int RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND = 3;
	/**
	 * Numbers error messages: each writer increments it before putting into errResultMap, so the
	 * first message of a parse has key 1.
	 */
	private int errIndex = 0;
	private Map<Integer, String> errResultMap = new HashMap<Integer, String>();
	/**
	 * errIndex values recorded at each failed device; a failure that wrote no message records the
	 * current value, which can repeat or be 0.
	 */
	private List<Integer> errIndexList = new ArrayList<Integer>();

	/**
	 * Positions in the voice device-type keyword array as handled by switchDeviceType.
	 * irMoteAction compares TV, TVBOX, FAN, DVD, KT, PROJECTOR and IPTV with
	 * Constant.deviceTypeIndex results, so those values must also equal the stored type positions.
	 */
	public static final int RGBLIGHT = 0; // 彩灯
	public static final int OUTLET = 1; // 插座
	public static final int TV = 2; // 电视
	public static final int TVBOX = 3; // 电视机顶盒
	public static final int FAN = 4; // 风扇
	public static final int DVD = 5; // DVD
	public static final int KT = 6; // 空调
	public static final int CUSTOM = 7; // 自定义
	public static final int ENVSENSER = 8; // 环境传感器
	public static final int IRMOTE = 9; // 红外转发器
	public static final int PROJECTOR = 40; // 投影机
	public static final int IPTV = 41; // IPTV
	public static final int CURTAIN = 22; // 窗帘
	

	/**
	 * Rooms and devices are read once here; parsing() does not reload them.
	 */
	public VoiceMatch(Context context, byte seqH, List<VoiceCmdData> voiceQueueCmd) {
		this.context = context;
		this.seqH = seqH;
		// Requires the application object to be an iSmartApplication, otherwise the cast throws
		// ClassCastException.
		isapp = (iSmartApplication) context.getApplicationContext();
		roomMaps = new ArrayList<Map<String, String>>();
		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
		for (int i = 0; i < listRoom.size(); i++) {
			roomMaps.add(listRoom.get(i).getModelMap());
		}
		deviceModel = new ArrayList<DeviceModel>();
		listCmdData = new ArrayList<VoiceCmdData>();
		sceneDevice = new SceneDevice(context);
		sceneModels = SceneManager.getInstance().listScenesMapsOrderByOrders();
		deviceAction = context.getResources().getStringArray(R.array.voice_device_action_array);
		numArray = context.getResources().getStringArray(R.array.voice_num_array);
		numAArray = context.getResources().getStringArray(R.array.voice_numA_array);
		speekArray = context.getResources().getStringArray(R.array.voice_speek_array);
		securityArray = context.getResources().getStringArray(R.array.security_string_array);

		this.voiceQueueCmd = voiceQueueCmd;

		isNoIrmoteData = context.getString(R.string.button_no_irmote_please_study);

		networkService = NetworkServiceConnector.getInstance(context);
		sharedPreferences = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

		keyName = context.getResources().getString(R.string.zq_devices_key_name_replace);

		List<DeviceModel> listDevice = DeviceManager.getInstance()
				.listPortionDeviceMaps();
		for (DeviceModel device : listDevice) {
			// A name like "Desk&&Fan" yields two entries, "Desk" with switchNum "0" and "Fan" with
			// switchNum "1"; a single name keeps the original model, switchNum included.
			String[] name = device.getName().split("&&");
			if (name.length == 1) {// 单模块
				this.deviceModel.add(device);
			} else {
				for (int i = 0; i < name.length; i++) {// 多模块
					// Only the fields set below are copied; anything else stays at DeviceModel's
					// defaults.
					DeviceModel devi = new DeviceModel();
					devi.setName(name[i]);
					devi.setId(device.getId());
					devi.setSystemid(device.getSystemid());
					devi.setVisible(device.getVisible());
					devi.setRcdeviceaddr(device.getRcdeviceaddr());
					devi.setDeviceversion(device.getDeviceversion());
					devi.setOrders(device.getOrders());
					devi.setDevicetype(device.getDevicetype());
					devi.setRctype(device.getRctype());
					devi.setRoom(device.getRoom());
					devi.switchNum = i + "";
					this.deviceModel.add(devi);
				}
			}
		}
	}

	public void setRemoteAsyhandlerCallBack(RemoteAsyhandlerCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Returns the matching result code. listCmdData, voiceQueueCmd, deviceTypes and errIndexList
	 * are emptied first, so anything left from a previous call is lost.
	 */
	public int parsing(String voiceString) {
		listCmdData.clear();
		voiceQueueCmd.clear();
		deviceTypes.clear();
		errIndexList.clear();
		errIndex = 0;
		// Numerals are normalized before anything else so that device and room names, normalized
		// the same way, compare equal; the field keeps a lower-cased copy for type and room
		// matching.
		String strNum = replaceNumber(voiceString);
		this.voiceString = strNum.toLowerCase();

		int result = matchDeviceNameAndRoomName(strNum);

		// 发送匹配到的指令
		VoiceCmdData cmdData;

		// Same lock that addCmdList takes when appending.
		synchronized (listCmdData) {
			if (result == 1 && listCmdData.size() > 0) {
				for (int i = 0; i < listCmdData.size(); i++) {
					cmdData = listCmdData.get(i);
					// Security devices are armed or disarmed through RemoteUserService instead of
					// a packet on the local network.
					if (cmdData.getDeviceType() == DeviceDefines.DEVICES_SECURITY) {
						// 安防设备通过远程服务设置布防/撤防
						GLog.v("LZP", "安防设备");
						// The packet's sequence number is passed both to the response handler and
						// as the request's sequence value.
						int seq = cmdData.getUDPDataPacket().getSeq();
						// Takes the first room with the device's room name; an empty result throws
						// IndexOutOfBoundsException.
						Map<String, String> roomModel = RoomManager.getInstance().getAllRoomByName(cmdData.getDeviceModel().getRoom()).get(0).getModelMap();
						boolean isOpen = false;
						// func 0 is what securityDeviceAction writes for arming, so it becomes
						// isOpen = true.
						if(cmdData.getUDPDataPacket().getFunc() ==0){
							isOpen = true;
						}
						AsyncHttpResponseHandlerRealize responseHandlerRealize = new AsyncHttpResponseHandlerRealize(seq, callBack, isOpen);
						RemoteUserService.setSecurityDeviceStatus(roomModel.get("boxID"), isOpen, seq+"", responseHandlerRealize);
					}else{
						// Every other command goes out as a packet, together with the device's own
						// model map.
						networkService.sendPkt(cmdData.getUDPDataPacket(), cmdData.getDeviceModel().getModelMap());
					}
					voiceQueueCmd.add(cmdData);
				}
			}
		}

		return result;
	}

	/**
	 * 按设备名称匹配语音，名称最长的设备优先；未匹配到设备名称时，
	 * 依次按设备类型与房间、场景进行匹配。
	 */
	private int matchDeviceNameAndRoomName(String voiceString) {
		int result = RECOGNIZE_FAILED;
		DeviceModel maxNameLengthDevice = null;

		voiceString = voiceString.toLowerCase();
		// Containment is tested on normalized, lower-cased names, but the tie-break compares raw
		// name lengths, and with equal lengths the earlier device is kept. Example: for "turn on
		// bedroom lamp" both "lamp" and "bedroom lamp" match, and "bedroom lamp" wins.
		for (int i = 0; i < deviceModel.size(); i++) {
			DeviceModel devic = deviceModel.get(i);
			// 全部转换小写再进行比较
			String deviceName = replaceNumber(devic.getName()).toLowerCase();
			if (voiceString.contains(deviceName)) {
				if (maxNameLengthDevice != null) {
					if (maxNameLengthDevice.getName().length() < devic.getName()
							.length()) {
						maxNameLengthDevice = devic;
					}
				} else {
					maxNameLengthDevice = devic;
				}
				GLog.i(TAG, "找到设备：" + deviceName);
			}
		}
		// 未匹配到设备名称时，按设备类型关键字匹配房间下的设备
		if (maxNameLengthDevice == null) {
			// Type matching reads and rewrites the field voiceString, and matchRoomName then works
			// on that rewritten text, not on the parameter.
			if (matchDeviceType(this.voiceString)) {
				result = matchRoomName(this.voiceString,
						maxNameLengthDevice == null);
			}
		}
		// Scenes are tried only when neither a device name nor a type-plus-room match succeeded.
		if (result == RECOGNIZE_FAILED) {
			if (maxNameLengthDevice == null) {
				result = matchSceneAction(voiceString);
			}
		}

		// The named-device branch runs last, and a phrase that names a device is never handled as
		// a scene or by type.
		if (maxNameLengthDevice != null && result == RECOGNIZE_FAILED) {
			// 当匹配上设备名称时，插入错误包应该先清空再填新匹配的错误包
			clearErrPacket();
			VoiceCmdData cmdData = new VoiceCmdData(maxNameLengthDevice,
					maxNameLengthDevice.getName());
			// The device name is cut out of the phrase first, so words inside the name cannot be
			// read as the action.
			result = deviceSelector(
					replaceString(replaceNumber(maxNameLengthDevice.getName()).toLowerCase(), voiceString),
					cmdData);

			// errIndex here is whatever the device handler left: 0 after clearErrPacket unless a
			// message was written.
			if (result == RECOGNIZE_FAILED) {
				errIndexList.add(errIndex);
			}
		}

		return result;
	}

	/**
	 * 通过语音获取的关键字中，判断之前关键字匹配失败
	 * 则通过场景匹配是否能获取关键字（打开观影模式、打开回家模式等）
	 */
	private int matchSceneAction(String voiceString) {
		int result = RECOGNIZE_FAILED;
		List<RoomListItem> scenceRoom = new ArrayList<RoomListItem>();
		// zq_voice_sence holds built-in scene synonyms and zq_basic_scence the scene name at the
		// same index; the two instead arrays map action words for non-Chinese text by shared
		// index.
		String[] scenceSameStr = context.getResources().getStringArray(
				R.array.zq_voice_sence);
		String[] scenceBasicStr = context.getResources().getStringArray(
				R.array.zq_basic_scence);
		String[] scenceInsteadFrom = context.getResources().getStringArray(
				R.array.zq_voice_scence_instead_from);
		String[] scenceInsteadTo = context.getResources().getStringArray(
				R.array.zq_voice_scence_instead_to);
		String subStr = null;
		int j = -1;
		if (!isChinese) {
			voiceString = voiceString.toLowerCase();
		}
		for (int i = 0; i < scenceSameStr.length; i++) {
			// Each entry lists synonyms separated by "~". The longest synonym found anywhere wins
			// and j records its entry; ties keep the first one found.
			String[] sceneSub = scenceSameStr[i].split("~");
			for (int k = 0; k < sceneSub.length; k++) {
				if (voiceString.contains(sceneSub[k])) {
					// 取匹配到的最长同义词
					if (subStr == null || sceneSub[k].length() > subStr.length()) {
						j = i;
						subStr = sceneSub[k];
					}
				}
			}
		}

		// Every user scene whose lower-cased name appears is run, and each match is cut from the
		// phrase.
		for (SceneModel model : sceneModels) {
			String sceneName = model.getName().toLowerCase();
			if (voiceString.contains(sceneName)) {
				GLog.v("LZP", "循环中存在改场景");
				scenceRoom.add(new RoomListItem(model.getName(), true));
				voiceString = replaceString(sceneName, voiceString);
			}
		}

		// The built-in scene is used only when no user scene matched.
		if (subStr != null && scenceRoom.size() == 0) {
			GLog.v("LZP", "本地场景");
			scenceRoom.add(new RoomListItem(scenceBasicStr[j], true));
			voiceString = replaceString(subStr, voiceString);
		}
		String sceneVoice = null;
		List<SceneDevice.DeviceData> deviceActions = null;
		for (RoomListItem item : scenceRoom) {
			// result ends up reflecting the last scene in the list: a scene without actions sets
			// RECOGNIZEZ_SCENCE_NO_ACTION and one with actions sets success.
			deviceActions = sceneDevice.getSceneAction(item.roomName);
			if (deviceActions == null || deviceActions.size() == 0) {
				result = RECOGNIZEZ_SCENCE_NO_ACTION;
			} else {
				for (SceneDevice.DeviceData data : deviceActions) {
					// The label is the localized room name followed by the device name.
					String deviceName = repalceRoomNameForDatabase(data
							.getDeviceModel().getRoom())
							+ data.getDeviceModel().getName();
					String deviceAction = data.getActionModel().getName();
					String actionCmd = data.getSceneActionModel().getData();
					// If the action name equals an R.string field name, its localized text is
					// used; otherwise the stored name stays.
					try {
						@SuppressWarnings("rawtypes")
						Class classs = R.string.class;
						@SuppressWarnings("unchecked")
						Field field = classs.getField(deviceAction);
						int m = field.getInt(null);
						deviceAction = context.getString(m);
					} catch (Exception e) {
						deviceAction = data.getActionModel().getName();
					}
					// Air-conditioner keys encode temperature: 100 is off, above 200 means
					// subtract 200, otherwise subtract 100. For example, key 226 gives "26°C" and
					// 124 gives "24°C"; a non-numeric key throws NumberFormatException, which is
					// not caught here.
					if ("KT".equals(data.getDeviceModel().getDevicetype())) {
						int p = Integer.parseInt(data.getSceneActionModel().key);
						switch (p) {
						case 100:
							deviceAction = context.getString(R.string.close);
							break;
						default:
							if (p > 200) {
								deviceAction = p-200+"°C"; 
							}else{
								deviceAction = p-100+"°C";
							}
							break;
						}
					}
					// 操作指令替换
					if (!isChinese) {
						// The first case-insensitive match in the from array is replaced by the
						// entry at the same index in the to array.
						for (int i = 0; i < scenceInsteadFrom.length; i++) {
							if (deviceAction
									.equalsIgnoreCase(scenceInsteadFrom[i])) {
								deviceAction = scenceInsteadTo[i];
								break;
							}
						}
					}
					// sceneVoice is what deviceSelector parses, so the translated action must
					// match one of the deviceAction patterns.
					sceneVoice = deviceName + " " + deviceAction;
					// For multi-way wall switches the scene data is the way index: the name
					// "A&&B&&C" with data "1" becomes "B" with switchNum "1". This changes the
					// model object the scene returned, and sceneVoice, already built, keeps the
					// full name.
					if (data.getDeviceModel().getDevicetype()
							.equals("WallSwitch2")
							|| data.getDeviceModel().getDevicetype()
									.equals("WallSwitch3")
							|| data.getDeviceModel().getDevicetype()
									.equals("WallSwitch4")) {
						data.getDeviceModel().setName(
								data.getDeviceModel()
										.getName()
										.split("&&")[Integer
										.parseInt(actionCmd)]);
						data.getDeviceModel().switchNum = actionCmd;
						deviceName = repalceRoomNameForDatabase(data
								.getDeviceModel().getRoom())
								+ data.getDeviceModel().getName();
					}
					// Security commands from scenes are sent with device version 0, as
					// matchRoomName does for its synthetic security device.
					if(data.getDeviceModel().getDevicetype().equals("SECURITY")){
						data.getDeviceModel().setDeviceversion(0);
					}
					VoiceCmdData cmdData = new VoiceCmdData(
							data.getDeviceModel(), deviceName);
					// Scene data travels with the command for the handlers that use it, such as
					// stored RGB colors and curtain positions.
					cmdData.setCmdData(actionCmd);
					int temp = deviceSelector(sceneVoice, cmdData);
					if (temp == RECOGNIZE_FAILED) {
						errIndexList.add(errIndex);
					}
					if (temp == RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND) {
						errIndexList.add(errIndex);
					}
					// Each action counts as success even when its handler failed; those failures
					// show up only through errIndexList.
					result = RECOGNIZE_SUCCESS;
				}
			}

		}

		return result;
	}

	private int matchRoomName(String voiceString, boolean isNotContainsDevice) {
		int item = RECOGNIZE_FAILED;
		List<DeviceModel> roomDevices = new ArrayList<DeviceModel>();
		// Without a stored current room this returns failure at once, even when the phrase names a
		// room.
		String currentRoom = sharedPreferences.getString("currentRoom", "");
		if ("".equals(currentRoom)) {
			return RECOGNIZE_FAILED;
		}
		List<RoomListItem> list = new ArrayList<RoomListItem>();
		// Room names go through the same normalization as the phrase (numerals, localized
		// "guogee_" names, lower case), and each hit is cut out of the phrase.
		for (Map<String, String> room : roomMaps) {
			String roomStr = room.get("room");
			roomStr = replaceNumber(roomStr);
			roomStr = repalceRoomNameForDatabase(roomStr);
			roomStr = roomStr.toLowerCase();
			// 房间名称命中
			if (voiceString.contains(roomStr)) {
				list.add(new RoomListItem(room.get("room"), true));
				voiceString = replaceString(roomStr, voiceString);
			}
		}
		// 房间没有命中，默认使用当前房间名称
		if (list.size() <= 0) {
			// With no room named, the current room is used only when no device name was matched.
			if (isNotContainsDevice) {
				list.add(new RoomListItem(currentRoom, true));
			}
		}

		// 房间名称命中
		for (RoomListItem roomstr : list) {
			// 是否没有匹配到设备
			boolean isNotCheck = true;
			// One query per type index. A duplicate index in deviceTypes queries the same type
			// again and queues its devices twice.
			for (int i : deviceTypes) {
				List<DeviceModel> deviceModels = DeviceManager.getInstance()
						.getDeviceByTypeAtRoom(Constant.deviceTypeStr[i],
								roomstr.roomName);
				// A synthetic security device, named by the smart_security string with version 0
				// and this room, is added to whatever the query returned.
				if (Constant.deviceTypeStr[i].equalsIgnoreCase("SECURITY")) {
					DeviceModel devicel = new DeviceModel();
					devicel.setName(context.getResources().getString(R.string.smart_security));
					devicel.setDeviceversion(0);
					devicel.setDevicetype("SECURITY");
					devicel.setRoom(roomstr.roomName);
					deviceModels.add(devicel);
				}
				// Multi-way names are split just as in the constructor, giving switchNum "0", "1"
				// and so on per way.
				for (DeviceModel devce : deviceModels) {
					String[] name = devce.getName().split("&&");
					for (int j = 0; j < name.length; j++) {

						DeviceModel devi = new DeviceModel();
						devi.setName(name[j]);
						devi.setId(devce.getId());
						devi.setSystemid(devce.getSystemid());
						devi.setVisible(devce.getVisible());
						devi.setRcdeviceaddr(devce.getRcdeviceaddr());
						devi.setDeviceversion(devce.getDeviceversion());
						devi.setOrders(devce.getOrders());
						devi.setDevicetype(devce.getDevicetype());
						devi.setRctype(devce.getRctype());
						devi.setRoom(devce.getRoom());
						devi.switchNum = j + "";
						roomDevices.add(devi);
					}

					// Set as soon as any device of any requested type exists in the room.
					isNotCheck = false;
				}
			}
			if (!isNotCheck) {
				roomstr.noDevice = false;
			}
		}
		GLog.i(TAG, "匹配到设备:" + roomDevices.size());
		// 综合指令的调用
		for (DeviceModel devce : roomDevices) {
			String roomStr = devce.getRoom();
			roomStr = repalceRoomNameForDatabase(roomStr);
			// The command label is the localized room name, and the device name is appended as
			// result text.
			VoiceCmdData cmdData = new VoiceCmdData(devce, roomStr);
			cmdData.addResult(devce.getName());
			int temp = deviceSelector(voiceString, cmdData);
			if (temp == RECOGNIZE_FAILED) {
				errIndexList.add(errIndex);// 将错误包号添加进去
				continue;
			}
			if (temp == RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND) {
				errIndexList.add(errIndex);
			}
			item = RECOGNIZE_SUCCESS;
		}

		// A room with no device of the requested type still yields success, together with a
		// message that names the room.
		if (list.size() > 0) {
			for (RoomListItem roomstr : list) {
				if (roomstr.noDevice) {
					// 没有匹配到设备其中一个直接返回成功
					item = RECOGNIZE_SUCCESS;
					errIndex++;
					errIndexList.add(errIndex);// 将错误包号添加进去
					errResultMap.put(
							errIndex,
							repalceRoomNameForDatabase(roomstr.roomName)
									+ context
											.getString(R.string.is_check_device_fail));
				}

			}
		}

		return item;
	}

	// 清空错误的包，在重新构造新的错误包之前执行
	private boolean clearErrPacket() {
		// Only messages whose numbers were recorded in errIndexList are removed; errIndex restarts
		// so new messages begin at key 1.
		for (int i : errIndexList) {
			errResultMap.remove(i);
		}
		errIndexList.clear();
		errIndex = 0;
		// The return value is always false and carries no information.
		return false;
	}

	/**
	 * 以 guogee_ 开头的名称按同名字符串资源换成本地化文字
	 */
	private String repalceRoomNameForDatabase(String str) {
		final String findName = "guogee_";
		// The whole string, prefix included, must be the name of a public R.string field for the
		// lookup to succeed.
		if (str.contains(findName)) {
			try {
				@SuppressWarnings("rawtypes")
				Class classs = R.string.class;
				@SuppressWarnings("unchecked")
				Field field = classs.getField(str);
				int m = field.getInt(null);
				str = context.getString(m);
			} catch (Exception e) {
				// 没有对应资源时保留原名称
			}
		}
		return str;
	}

	/**
	 * 语音提供的数字匹配长度数字核心方法。 根据数据长度匹配语义可能性。
	 */
	private String replaceNumber(String strNum) {
		// support_num holds two whole-string patterns. A phrase matching one of them has
		// numAArray[10] turned into numArray[0] or numArray[1] before the general pass, which
		// would otherwise turn it into numArray[10].
		String[] support_num = context.getResources().getStringArray(
				R.array.voice_matches_num_array);
		// "一"数字匹配代替
		if (strNum.matches(support_num[0]))
			strNum = strNum.replace(numAArray[10], numArray[0]);
		if (strNum.matches(support_num[1]))
			strNum = strNum.replace(numAArray[10], numArray[1]);
		// Replacement runs in index order, so the output of an earlier entry can be rewritten
		// again by a later entry whose text it contains.
		for (int i = 0; i < numAArray.length; i++) {
			strNum = strNum.replace(numAArray[i], numArray[i]);
		}
		return strNum;
	}

	private boolean matchDeviceType(String voiceString) {
		boolean isDeviceType = false;
		// 把语音的设备指令查询出来后改成设备类型。 如："打开灯"==>"打开彩灯"。
		String[] deviceStrType = context.getResources().getStringArray(
				R.array.voice_device_type_array);
		// 设备操作的同义说法替换成标准动作词
		String[] deviceIV = context.getResources().getStringArray(
				R.array.voice_device_operation_instead);

		String[] deviceLight = context.getResources().getStringArray(
				R.array.voice_device_light_instead);

		// Synonym patterns lose their ".*" wildcards and are used as plain text; only entries 0
		// and 1 rewrite anything, into the plain text of action patterns 0 and 1.
		for (int j = 0; j < deviceIV.length; j++) {
			String deviceIVStr = deviceIV[j].replace(".*", "");
			if (voiceString.contains(deviceIVStr)) {
				switch (j) {
				case 0:
					voiceString = voiceString.replace(deviceIVStr,
							deviceAction[0].replace(".*", ""));
					break;
				case 1:
					voiceString = voiceString.replace(deviceIVStr,
							deviceAction[1].replace(".*", ""));
				}
			}
		}

		// Light synonyms become the first type keyword, so they select the RGBLIGHT group in
		// switchDeviceType.
		for (int j = 0; j < deviceLight.length; j++) {
			String deviceVoice = deviceLight[j];
			if (voiceString.contains(deviceVoice)) {
				voiceString = voiceString.replace(deviceVoice,
						deviceStrType[0]);
			}
		}

		// Every type keyword present adds its group, so one phrase can ask for several types; each
		// found keyword is cut out once.
		for (int i = 0; i < deviceStrType.length; i++) {
			if (voiceString.contains(deviceStrType[i].toLowerCase())) {
				// 设备类型匹配完成
				GLog.d("coco", "devicetype " + i);
				isDeviceType = true;
				switchDeviceType(i);
				voiceString = replaceString(
						deviceStrType[i].toLowerCase(), voiceString);
			}
		}
		// The rewritten phrase is stored for matchRoomName and for the action lookup that follows
		// it.
		this.voiceString = voiceString;
		return isDeviceType;
	}

	/**
	 * 设备关键字与数据库存储的设备类型不一致，添加到集合进行遍历，查找房间下设备
	 * 
	 * @param deviceType 语音设备类型关键字的序号
	 */
	private void switchDeviceType(int deviceType) {
		// Case labels are keyword positions; the values added are Constant.deviceTypeStr
		// positions. One keyword can cover several stored types; for example, the light keyword
		// covers 0, 11, 12, 18, 19, 29 and 30.
		switch (deviceType) {
		case RGBLIGHT:
			deviceTypes.add(0);
			deviceTypes.add(11);
			deviceTypes.add(12);
			deviceTypes.add(18);
			deviceTypes.add(19);
			deviceTypes.add(29);
			deviceTypes.add(30);
			break;
		case OUTLET:
			deviceTypes.add(1);
			break;
		case TV:
			deviceTypes.add(2);
			deviceTypes.add(41);
			break;
		case TVBOX:
			deviceTypes.add(3);
			break;
		case FAN:
			deviceTypes.add(4);
			break;
		case DVD:
			deviceTypes.add(5);
			break;
		case KT:
			deviceTypes.add(6);
			break;
		// The custom group overlaps the types added for ENVSENSER, IRMOTE, 10 and 11 (13 to 16),
		// so a phrase with both keywords lists a type twice.
		case CUSTOM:
			deviceTypes.add(25);
			deviceTypes.add(13);
			deviceTypes.add(14);
			deviceTypes.add(15);
			deviceTypes.add(16);
			deviceTypes.add(37);
			break;
		case ENVSENSER:
			deviceTypes.add(13);
			break;
		case IRMOTE:
			// 红外转发器
			deviceTypes.add(14);
			break;

		case 10:
			deviceTypes.add(15);
			break;

		case 11:
			deviceTypes.add(16);
			break;

		// These six values are the curtain types that deviceSelector sends to
		// curtainJenerationAction.
		case 12:
			GLog.d("coco", " 12");
			deviceTypes.add(22);
			deviceTypes.add(31);
			deviceTypes.add(32);
			deviceTypes.add(33);
			deviceTypes.add(34);
			deviceTypes.add(35);
			break;
		// Type 23 is the one deviceSelector handles as a security device.
		case 13:
			GLog.d("coco", " 13");
			deviceTypes.add(23);
			break;
		// Type 40 is the value of PROJECTOR.
		case 14:
			deviceTypes.add(40);
			break;
		}
	}

	private int deviceSelector(String voiceString, VoiceCmdData cmdData) {
		int deviceSelect = RECOGNIZE_FAILED;
		// The index comes from the stored type string; an unknown type matches no case and returns
		// failure without recording a message.
		int index = Constant.deviceTypeIndex(cmdData.getDeviceModel()
				.getDevicetype());
		GLog.v("LZP", "index:" + index);
		// The packet type is set before the handler because addCmdList reads it from cmdData.
		// Cases that skip it, such as 13 and 14 to 16, send with whatever type cmdData already
		// holds.
		switch (index) {
		case 0:
			cmdData.setDeviceType(DeviceDefines.DEVICE_RGBLIGHT);
			deviceSelect = rgbLightAction(voiceString, cmdData);
			break;
		case 1:
		case 11:
		case 12:
		case 25:
			cmdData.setDeviceType(DeviceDefines.DEVICE_POWER_CONTROL);
			deviceSelect = outletAction(voiceString, cmdData);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 40:
		case 41:
			cmdData.setDeviceType(DeviceDefines.DEVICE_IRMOTE);
			deviceSelect = irMoteAction(index, voiceString, cmdData);
			break;
		case 13:
			deviceSelect = outletAction(voiceString, cmdData);
			break;

		case 14:
		case 15:
		case 16:
			deviceSelect = switchAction(voiceString, cmdData);
			break;
		case 18:
		case 19:
			cmdData.setDeviceType(DeviceDefines.DEVICE_RGBLIGHT);
			deviceSelect = ywLightAction(voiceString, cmdData);
			break;
		// 电机窗帘
		case 22:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			// Curtains build their own packets with the CURTAIN_ELEC type byte, so no type is set
			// on cmdData.
			deviceSelect = curtainJenerationAction(voiceString, cmdData,
					"CURTAIN_ELEC");
			break;
		case 23:
			cmdData.setDeviceType(DeviceDefines.DEVICES_SECURITY);
			deviceSelect = securityDeviceAction(voiceString, cmdData);
			break;
		case 29:
			GLog.v("LZP", "aaaa");
			// Ceiling lamps build their own packet too, so no device type is set.
			deviceSelect = cellingLampAction(voiceString, cmdData,
					"CELLING_LAMP");
			break;

		case 30:
			GLog.v("LZP", "bbbb");
			deviceSelect = cellingLampAction(voiceString, cmdData,
					"SINGLE_CELLING_LAMP");
			break;
		case 37:
			cmdData.setDeviceType(DeviceDefines.DEVICE_POWER_CONTROL_VER2);
			deviceSelect = outletAction(voiceString, cmdData);
			break;
		}
		return deviceSelect;
	}
	
	private int securityDeviceAction(String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		int securityVoiceAction = getIndexAction(deviceAction, voiceString);
		GLog.v("LZP", "securityDeviceAction index:"+securityVoiceAction);
		int actionCmd = 0;
		// Action 0 or 43 arms with func 0x00, and 1 or 44 disarms with func 0x01. The packet
		// carries no address, and parsing() turns the func into the remote request.
		switch (securityVoiceAction) {
		case 0:
		case 43: // 布防
			actionCmd = 0x00;
			// The spoken text comes from securityArray: index 0 for arm, 1 for disarm.
			insertSecurityActionStr(cmdData, 0);
			operation = addCmdList((byte)actionCmd, null, null, null, cmdData);
			break;
		case 1:
		case 44: // 撤防
			actionCmd = 0x01;
			insertSecurityActionStr(cmdData, 1);
			operation = addCmdList((byte)actionCmd, null, null, null, cmdData);
			break;
		}
		return operation;
	}

	private int switchAction(String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		int rgbVoiceAction = getIndexAction(deviceAction, voiceString);
		byte[] moteAddr = ConvertUtils.boxAddrStringToByteArray(cmdData
				.getDeviceModel().getRcdeviceaddr());
		int actionCmd = 0;
		// switchNum must hold the way as a decimal number. Way n switches on with func 2n+1 and
		// off with 2n+2; for example, way 2 gives 5 and 6.
		int rocketNum = Integer.parseInt(cmdData.getDeviceModel().switchNum);
		switch (rgbVoiceAction) {
		case 0:
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = rocketNum * 2 + 1;// 1,3,5
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		case 1:
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = rocketNum * 2 + 2;// 2,4,6
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		}
		return operation;
	}

	private int outletAction(String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		int rgbVoiceAction = getIndexAction(deviceAction, voiceString);
		byte[] moteAddr = ConvertUtils.boxAddrStringToByteArray(cmdData
				.getDeviceModel().getRcdeviceaddr());
		int actionCmd = 0;
		// Only on (func 1) and off (func 2) are understood; any other action returns failure with
		// no message.
		switch (rgbVoiceAction) {
		case 0:
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = 1;
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		case 1:
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = 2;
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		}
		return operation;
	}

	private int irMoteAction(int index, String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		GLog.d("coco", "voiceString "+voiceString);
		int irMoteAction = getIndexAction(deviceAction, voiceString);
		// IR devices are reached through an IR transmitter in the same room, not through their own
		// address.
		DeviceModel irMoteAddress = getIrmoteAddr(cmdData.getDeviceModel()
				.getRoom());
		GLog.i(TAG, "动作序号:" + irMoteAction);
		// Without one, a message built from the room name and room_no_irmote is stored and failure
		// is returned; the caller then records errIndex.
		if (irMoteAddress == null) {
			// 房间内没有红外转发器
			String errResult = cmdData.getDeviceModel().getRoom();
			errResult = repalceRoomNameForDatabase(errResult);
			errResult += context.getString(R.string.room_no_irmote);
			errIndex++;
			errResultMap.put(errIndex, errResult);
			return operation;
		}
		switch (index) {
		case KT:
			operation = ktAction(irMoteAction, irMoteAddress, voiceString,
					cmdData);
			break;
		// 电视、电视机顶盒、投影仪用一样的控制指令.
		case DVD:
		case IPTV:
		case PROJECTOR:
			// A projector off request (1) is moved to 2 and falls through, so it sends key "101",
			// the one otherIrAction uses for action 2, instead of "100".
			if (index == PROJECTOR && irMoteAction == 1)
				irMoteAction++;
		case TV:
		case TVBOX:
		case FAN:
			operation = otherIrAction(irMoteAction, irMoteAddress, cmdData);
			break;
		case CURTAIN:
			operation = curtainAction(irMoteAction, irMoteAddress, cmdData);
			break;
		}

		return operation;
	}

	private int curtainAction(int irMoteAction, DeviceModel irMoteAddress,
			VoiceCmdData cmdData) {
		String irAirRcCmdButton = null;
		int operation = RECOGNIZE_FAILED;
		GLog.d("coco", "curtain Action "+irMoteAction);
		// On, off and action 40 map to keys "100", "102" and "101"; anything else returns failure
		// without a message.
		switch (irMoteAction) {
		case 0:
			insertTheActionStr(cmdData, irMoteAction);
			irAirRcCmdButton = "100";// 打开
			operation = addIrmoteDataCmd(irAirRcCmdButton, irMoteAddress,
					cmdData);
			break;
		case 1:
			insertTheActionStr(cmdData, irMoteAction);
			irAirRcCmdButton = "102";// 关闭
			operation = addIrmoteDataCmd(irAirRcCmdButton, irMoteAddress,
					cmdData);
			break;
		case 40:
			insertTheActionStr(cmdData, irMoteAction);
			irAirRcCmdButton = "101";
			operation = addIrmoteDataCmd(irAirRcCmdButton, irMoteAddress,
					cmdData);
			break;
		case 2:
		default:
			break;
		}

		return operation;
	}

	/**
	 * 电视、机顶盒、DVD、风扇、投影仪、IPTV 的红外指令
	 */
	private int otherIrAction(int irMoteAction, DeviceModel irMoteAddress,
			VoiceCmdData cmdData) {
		String irAirRcCmdButton = null;
		int operation = RECOGNIZE_FAILED;
		// Action 2 uses key "101", except "114" for IPTV devices.
		int tag = 101;
		switch (irMoteAction) {
		// 打开、关闭使用同一个指令
		case 0:
		case 1:
			insertTheActionStr(cmdData, irMoteAction);
			irAirRcCmdButton = "100";// 开机
			operation = addIrmoteDataCmd(irAirRcCmdButton, irMoteAddress,
					cmdData);
			break;
		case 2:
			insertTheActionStr(cmdData, irMoteAction);
			if (cmdData.getDeviceModel().getDevicetype().equals("IPTV")) {
				GLog.v("LZP", "IPTV的静音:tag = 114");
				tag = 114;
			}
			irAirRcCmdButton = tag + "";// 静音
			operation = addIrmoteDataCmd(irAirRcCmdButton, irMoteAddress,
					cmdData);
			break;
		default:
			break;
		}

		return operation;
	}

	private int ktAction(int irMoteAction, DeviceModel irMoteAddress,
			String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		String irKtRcCmdButton = null;
		// Temperature keys are 200 + degrees, or 100 + degrees when the phrase holds ktMode[1];
		// matchSceneAction decodes the same scheme.
		int temp = 200;
		String[] ktMode = context.getResources().getStringArray(
				R.array.voice_kt_array);
		if (voiceString.contains(ktMode[1])) {
			temp = 100;
		}

		switch (irMoteAction) {
		// On sends "101", which getIrCmd replaces with the key of the current temperature; off
		// sends "100".
		case 0:
			insertTheActionStr(cmdData, irMoteAction);
			irKtRcCmdButton = "101";// 开关
			operation = addIrmoteDataCmd(irKtRcCmdButton, irMoteAddress,
					cmdData);
			break;
		case 1:
			insertTheActionStr(cmdData, irMoteAction);
			irKtRcCmdButton = "100";// 开关
			operation = addIrmoteDataCmd(irKtRcCmdButton, irMoteAddress,
					cmdData);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			// 设定温度：动作序号 + 13
			insertTheActionStr(cmdData, irMoteAction);
			Map<String, String> ktModel = new HashMap<String, String>();
			ktModel.put("temperature", (irMoteAction + 13) + "");
			ktModel.put("rcdeviceaddr", cmdData.getDeviceModel()
					.getRcdeviceaddr());
			// The ktTemp entry is added before the code lookup, so it is recorded even when
			// addIrmoteDataCmd finds no code.
			ktTemp.add(ktModel);
			// Example: action 12 gives 25 degrees and key "225", or "125" when ktMode[1] was
			// spoken.
			irKtRcCmdButton = (temp + irMoteAction + 13) + "";
			operation = addIrmoteDataCmd(irKtRcCmdButton, irMoteAddress,
					cmdData);
			// The spoken result ends with the temperature and the ktMode[2] text.
			cmdData.addResult((irMoteAction + 13) + "");
			cmdData.addResult(ktMode[2]);
			break;
		default:
			return operation;
		}
		return operation;

	}

	private int addIrmoteDataCmd(String irKtRcCmdButton,
			DeviceModel irMoteAddress, VoiceCmdData cmdData) {
		// A null or empty code queues nothing and returns the IR-not-found code.
		String cmd = getIrCmd(irKtRcCmdButton, cmdData, irMoteAddress);
		int item = RECOGNIZE_FAILED;
		if (cmd != null && !"".equals(cmd)) {
			// The packet func comes from the device's rctype, and the address is the
			// transmitter's, not the device's.
			byte rcType = ConvertUtils.getIRRFCmdFunc(cmdData.getDeviceModel()
					.getRctype());
			byte[] moteAddr = ConvertUtils
					.boxAddrStringToByteArray(irMoteAddress.getRcdeviceaddr());

			// Converted back only for logging.
			String addr = ConvertUtils.boxAddrByteArrayToString(moteAddr);
			GLog.d("coco", "box addr :"+addr);

			// For this transmitter type the command goes out as a box-center packet with the
			// transmitter's version, replacing the IRMOTE type set by deviceSelector.
			if (irMoteAddress.getDevicetype().equals("IRRFMOTE")) // 增强型遥控盒
				{
				cmdData.setDeviceType(DeviceDefines.DEVICE_BOX_CENTER);
				cmdData.setDeviceVersion(irMoteAddress.getDeviceversion()+"");
			}
			// The packet data is the raw form of the stored code, produced by
			// IRCodeService.GetRaw.
			item = addCmdList(rcType, moteAddr,
					new IRCodeService().GetRaw(cmd), null, cmdData);
		} else {
			// The message is the command's result text followed by the "not learned" hint.
			String result = cmdData.getResult() + isNoIrmoteData;
			errIndex++;
			errResultMap.put(errIndex, result);
			item = RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND;
		}
		return item;
	}

	/**
	 * 根据数据控制按钮的key找到按钮所对应的data数据
	 * 
	 * @param key
	 *            按钮的key
	 * @param cmdData
	 *            语音指令数据
	 * @param irMoteAddress
	 *            红外转发器
	 * @return 这个按钮对应的data数据
	 */
	private String getIrCmd(String key, VoiceCmdData cmdData,
			DeviceModel irMoteAddress) {
		// For air conditioners, key 101 is rewritten to the current temperature key: 100 +
		// temperature in mode 5, 200 + temperature otherwise. For example, 26 degrees in mode 1
		// gives "226"; every key passed in this class is numeric, as Integer.valueOf requires.
		if (cmdData.getDeviceModel().getDevicetype().equals("KT")) {
			AirDevice airDev = new AirDevice(context, irMoteAddress,
					cmdData.getDeviceModel());
			if (Integer.valueOf(key) == 101) {
				int ktAirStatus = airDev.getAirTemperature();// 空调温度
				int ktMode = airDev.getAirMode();
				if (5 == ktMode) { // 风机
					key = (ktAirStatus + 100) + "";
				} else {
					key = (ktAirStatus + 200) + "";
				}
				GLog.v("LZP", "key:" + key);
			}
		}

		// Learned keys are looked up by key and device name.
		DeviceKeysModel deviceKeys = DeviceKeyManager.getInstance()
				.getAllDeviceKeysByNameDeviceName(key,
						cmdData.getDeviceModel().getName());
		String cmd;
		if (deviceKeys != null) {
			// A key learned for a different transmitter type yields null, which callers report as
			// a missing code.
			if (deviceKeys.getIrmoteBoxType() != null) {
				if (!irMoteAddress.getDevicetype().equals(
						deviceKeys.getIrmoteBoxType())) {
					cmd = null;
				} else
					cmd = deviceKeys.getControlcmd();
			} else
				cmd = deviceKeys.getControlcmd();
		} else if (irMoteAddress.getDevicetype().equals("IRMOTE_V2")) {
			// With no learned key and this transmitter type, the code is computed from the
			// type-specific device's library data.
			IrBaseDevice irBaseDev;
			if (cmdData.getDeviceModel().getDevicetype().equals("KT"))
				irBaseDev = new AirDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else if (cmdData.getDeviceModel().getDevicetype().equals("TVBOX"))
				irBaseDev = new TVBOXDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else if (cmdData.getDeviceModel().getDevicetype().equals("TV"))
				irBaseDev = new TVDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else if (cmdData.getDeviceModel().getDevicetype().equals("DVD"))
				irBaseDev = new DvdDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else if (cmdData.getDeviceModel().getDevicetype().equals("FAN"))
				irBaseDev = new FanDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else if (cmdData.getDeviceModel().getDevicetype()
					.equals("PROJECTOR"))
				irBaseDev = new ProjectorDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else if (cmdData.getDeviceModel().getDevicetype().equals("IPTV"))
				irBaseDev = new IPTVDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			else
				irBaseDev = new IrBaseDevice(context, irMoteAddress,
						cmdData.getDeviceModel());
			// Keys must be loaded before explainHxwData is called; without library data the result
			// is null.
			irBaseDev.getDbDeviceKeys();
			if (irBaseDev.getDeviceKeysHxwModel() != null) {
				byte[] data = irBaseDev.explainHxwData(key);
				cmd = ConvertUtils.bytesToHexString(data);
			} else {
				cmd = null;
			}
		} else {
			cmd = null;
		}
		return cmd;
	}

	private DeviceModel getIrmoteAddr(String room) {
		// When a room has several transmitters, the first one the manager returns is used.
		List<DeviceModel> deviceModels = DeviceManager.getInstance()
				.getAllIRDeviceByRoom(room);
		if (deviceModels.size() > 0) {
			return deviceModels.get(0);
		}
		return null;
	}

	/**
	 * 执行彩灯操作指令
	 */
	private int rgbLightAction(String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		int rgbVoiceAction = getIndexAction(deviceAction, voiceString);
		byte[] moteAddr = ConvertUtils.boxAddrStringToByteArray(cmdData
				.getDeviceModel().getRcdeviceaddr());
		operation = executeRGBLightAction(rgbVoiceAction, moteAddr, cmdData);
		return operation;
	}

	private int executeRGBLightAction(int rgbVoiceAction, byte[] moteAddr,
			VoiceCmdData cmdData) {
		// Every handled case overwrites this value, and unknown actions return failure.
		int operation = RECOGNIZE_SUCCESS;
		String[] colorName = context.getResources().getStringArray(
				R.array.voice_rgbligt_ation_array);
		int actionCmd = 0;
		switch (rgbVoiceAction) {
		case 0: // 打开灯
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = 1;
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		// Action 25 shares the off command and speaks with index 1.
		case 1: // 关闭灯
		case 25: // 关掉灯
			insertTheActionStr(cmdData, 1);
			actionCmd = 2;
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		case 26: // 变颜色
		case 37: // 换个颜色
			// The action index is stored so secondaryAction knows what to do with the light's
			// reply.
			cmdData.setSecondaryAction(rgbVoiceAction);
			// 占位指令，实际动作在 secondaryAction 中完成
			operation = addCmdList((byte) -1, moteAddr, null, null, cmdData);
			cmdData.addResult(deviceAction[26]);
			break;
		case 18: // 变红色
		case 19: // 变绿色
		case 20: // 变蓝色
		case 21: // 变白色
			insertTheActionStr(cmdData, rgbVoiceAction);
			// Eight bytes form four big-endian 16-bit channels in red, green, blue, white order;
			// the chosen channel gets 0x01FF (511) and the others 0.
			byte[] cmdData_color = new byte[8];
			if(rgbVoiceAction == 18) //变红色
			{
				cmdData_color[0] = (byte) 1;
				cmdData_color[1] = (byte) 255;
			}
			else if(rgbVoiceAction == 19){ //变绿色
				cmdData_color[2] = (byte) 1;
				cmdData_color[3] = (byte) 255;
			}
			else if(rgbVoiceAction == 20){//变蓝色
				cmdData_color[4] = (byte) 1;
				cmdData_color[5] = (byte) 255;
			}
			else if(rgbVoiceAction == 21){//变白色
				cmdData_color[6] = (byte) 1;
				cmdData_color[7] = (byte) 255;
			}
			actionCmd = 3;
			operation = addCmdList((byte) actionCmd, moteAddr, cmdData_color, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 22: // 变暖
			insertTheActionStr(cmdData, rgbVoiceAction);
			byte[] cmdData_color_warm = new byte[8];
			// Only low bytes are set: red 255, green 216, blue and white 0.
			cmdData_color_warm[1] = (byte) 255;
			cmdData_color_warm[3] = (byte) 216;
			int actionCmd_warm = 3;
			operation = addCmdList((byte) actionCmd_warm, moteAddr,
					cmdData_color_warm, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 23: // 变清绿
			insertTheActionStr(cmdData, rgbVoiceAction);
			byte[] cmdData_color_n = new byte[8];
			// Red 113, green 50, blue 205, white 0.
			cmdData_color_n[1] = (byte) 113;
			cmdData_color_n[3] = (byte) 50;
			cmdData_color_n[5] = (byte) 205;
			int actionCmd_n = 3;
			operation = addCmdList((byte) actionCmd_n, moteAddr,
					cmdData_color_n, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 24: // 变冷
			insertTheActionStr(cmdData, rgbVoiceAction);
			byte[] cmdData_color_cool = new byte[8];
			// Red 255, green 72, blue 253, white 0.
			cmdData_color_cool[1] = (byte) 255;
			cmdData_color_cool[3] = (byte) 72;
			cmdData_color_cool[5] = (byte) 253;
			int actionCmd_cool = 3;
			operation = addCmdList((byte) actionCmd_cool, moteAddr,
					cmdData_color_cool, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 27: // 亮一点
		case 28: // 亮一些
		case 41: // 最亮
		case 42: // 最最亮
			cmdData.setSecondaryAction(rgbVoiceAction);
			// Queued as a placeholder like the color change; the spoken text picks colorName entry
			// 0, 1, 3 or 4 by action.
			operation = addCmdList((byte) -1, moteAddr, null, null, cmdData);
			if (rgbVoiceAction == 27) {
				cmdData.addResult(colorName[0]);
			} else if (rgbVoiceAction == 28) {
				cmdData.addResult(colorName[1]);
			} else if (rgbVoiceAction == 41) {
				cmdData.addResult(colorName[3]);
			} else {
				cmdData.addResult(colorName[4]);
			}
			break;
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			// 颜色数据取自场景指令
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = 3;
			// Color bytes come from the scene data as hex, so these actions rely on the data set
			// in matchSceneAction.
			operation = addCmdList((byte) actionCmd, moteAddr,
					ConvertUtils.hexStringToBytes(cmdData.getCmdData()), null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 38:
		case 39:
			insertTheActionStr(cmdData, rgbVoiceAction);
			// Func 4 with the single data byte 1.
			actionCmd = 4;
			byte[] data = new byte[] { 1 };
			operation = addCmdList((byte) actionCmd, moteAddr, data, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		default:
			operation = RECOGNIZE_FAILED;
			return operation;
		}
		return operation;
	}

	private void insertTheActionStr(VoiceCmdData cmdData, int actionIndex) {
		// Indexes past the end use the last entry; for example, with 30 entries index 38 speaks
		// entry 29.
		if (actionIndex > speekArray.length - 1) {
			cmdData.addResult(speekArray[speekArray.length - 1]);
		} else {
			cmdData.addResult(speekArray[actionIndex]);
		}
	}
	
	private void insertSecurityActionStr(VoiceCmdData cmdData, int actionIndex) {
		// Same clamping, against securityArray.
		if (actionIndex > securityArray.length - 1) {
			cmdData.addResult(securityArray[securityArray.length - 1]);
		} else {
			cmdData.addResult(securityArray[actionIndex]);
		}
	}

	private int addCmdList(byte func, byte[] controlAddr, byte[] data,
			byte[] control_addr, VoiceCmdData cmdData) {
		// Device type and version are read from cmdData now, so they must be set before the call;
		// each call takes a fresh sequence number through seqH.
		Packet dataPacket = new Packet(cmdData.getDeviceType(),
				cmdData.getDeviceVersion(), func, networkService.getSeq(seqH),
				controlAddr, data, control_addr);

		// The new packet replaces any earlier one on this cmdData.
		cmdData.setUDPDataPacket(dataPacket);

		synchronized (listCmdData) {
			listCmdData.add(cmdData);
		}
		// Always reports success; a cmdData passed in twice is listed twice.
		return RECOGNIZE_SUCCESS;
	}

	/**
	 * 根据语音获取指令序列
	 * 
	 * @param src
	 *            以及判定的语音指令序列Array
	 * @param des
	 *            返回的语音
	 * @return 返回采用该指令在指令集中的序列号，不存在返回（-1）
	 */
	private int getIndexAction(String[] src, String des) {
		int index = -1;
		String str = des;
		if (!isChinese) {
			str = des.toLowerCase();
		}
		//去除匹配到关键字后再执行确认动作名称
		if(str.matches(".*"+keyName+".*")){
			// keyName was tested inside a regular expression, so regex metacharacters in it take
			// effect there; replace then removes every literal occurrence.
			str = str.replace(keyName, "");
		}
		GLog.d("coco", "str "+str);
		// 从后往前匹配，序号大的指令优先
		for (int i = src.length - 1; i >= 0; i--) {
			GLog.d("coco", "src["+i+"] "+src[i]);
			// Patterns must match the whole string, and -1 is returned when none does, which the
			// handlers treat as an unknown action.
			if (str.matches(src[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 去掉语音中第一次出现的指定字符串
	private String replaceString(String deviceName, String voiceString) {
		// Example: removing "ab" from "abcab" gives "cab"; text that is not found is returned
		// unchanged.
		int i = voiceString.indexOf(deviceName);
		if (i > -1) {
			voiceString = voiceString.substring(0, i)
					+ voiceString.substring(deviceName.length() + i);
		}
		return voiceString;
	}

	public boolean secondaryAction(VoiceCmdData cmdData, Packet updmsg) {
		boolean bResult = false;
		String[] colorName = context.getResources().getStringArray(
				R.array.voice_rgbligt_ation_array);
		// The action was stored by the light handlers when they queued the placeholder.
		int action = cmdData.getSecondaryAction();
		switch (action) {
		case 26:
		case 37: // 变颜色
			// Lights whose type contains "YWLIGHT" use the warm/cool handlers, and the rest use
			// the RGB ones.
			if(cmdData.getDeviceModel().getDevicetype().contains("YWLIGHT")){
				bResult = ywLightSecondaryChangeColor(updmsg.getData(), cmdData);
			}else {
				bResult = rgbLightSecondaryChangeColor(updmsg.getData(), cmdData);
			}
		
			// These handlers report failure only for a light that is off; the result text then
			// becomes room, name and colorName[2].
			if (!bResult) {
				String result = cmdData.getDeviceModel().getRoom();
				result = repalceRoomNameForDatabase(result);
				result += cmdData.getDeviceModel().getName();
				result += colorName[2];
				cmdData.setResult(result);
			}
			break;
		case 27: // 亮一点
		case 28: // 亮一些
		case 41: // 最亮
		case 42: // 最最亮
			if(cmdData.getDeviceModel().getDevicetype().contains("YWLIGHT")){
				bResult = ywLightSecondaryAction(action, updmsg.getData(),cmdData);
			}else{
				bResult = rgbLightSecondaryAction(action, updmsg.getData(), cmdData);
			}
			if (!bResult) {
				String result = cmdData.getDeviceModel().getRoom();
				result = repalceRoomNameForDatabase(result);
				result += cmdData.getDeviceModel().getName();
				result += colorName[2];
				cmdData.setResult(result);
			}
			break;

		}
		// Cleared, so a second call with the same cmdData matches no case and returns false.
		cmdData.setSecondaryAction(-1);
		return bResult;
	}

	private boolean rgbLightSecondaryChangeColor(byte[] data,
			VoiceCmdData cmdData) {
		boolean bResult = true;
		// Reply layout: byte 0 is the state, with 2 meaning off, and bytes 2 to 9 hold red, green,
		// blue and white as big-endian 16-bit values.
		byte method = data[0];
		short redNum = (short) (((data[2] << 8) & 0xff00) + (data[3] & 0xff));
		short greenNum = (short) ((((data[4]) << 8) & 0xff00) + (data[5] & 0xff));
		short blueNum = (short) (((data[6] << 8) & 0xff00) + (data[7] & 0xff));
		short whiteNum = (short) (((data[8] << 8) & 0xff00) + (data[9] & 0xff));
		float perc;
		if (method == 2) { // 处于关闭状态，因为4色灯没有关闭颜色存在
			bResult = false;
		} else {
			// Current brightness is white over its full scale when white is on, otherwise the
			// largest color channel over redfixfull.
			if (whiteNum > 0) {
				perc = (float) whiteNum / (float) RGBLightDevice.whitefixfull;
			} else {
				short maxNum = (redNum > greenNum) ? redNum : greenNum;
				maxNum = (maxNum > blueNum) ? maxNum : blueNum;
				perc = (float) maxNum / (float) RGBLightDevice.redfixfull;
			}
			//在亮度不变的情况下，更改色彩的值
			redNum = (short) (new Random().nextInt(460) + 50);
			greenNum = (short) (new Random().nextInt(460) + 50);
			blueNum = (short) (new Random().nextInt(460) + 50);
			short secondMaxNum = (redNum > greenNum) ? redNum : greenNum;
			secondMaxNum = (secondMaxNum > blueNum) ? secondMaxNum : blueNum;
			
			float secondPerc = (float) secondMaxNum / (float) RGBLightDevice.redfixfull;
			// All three channels are shifted by the same amount so the new maximum matches the old
			// brightness, and none goes below 0. For example, a new maximum of 400 against an old
			// maximum of 300 takes 100 off each channel.
			if (secondPerc != perc) {
				redNum = (short) Math.max(0, redNum - (secondPerc - perc) * RGBLightDevice.redfixfull);
				greenNum = (short) Math.max(0, greenNum - (secondPerc - perc) * RGBLightDevice.redfixfull);
				blueNum = (short) Math.max(0, blueNum - (secondPerc - perc) * RGBLightDevice.redfixfull);
			}
			byte[] dest = ConvertUtils.boxAddrStringToByteArray(cmdData
					.getDeviceModel().getRcdeviceaddr());
			// White is sent as 0, so the light leaves white mode.
			byte[] colorData = new byte[] { (byte) ((redNum >> 8) & 0xff),
					(byte) (redNum & 0xff), (byte) ((greenNum >> 8) & 0xff),
					(byte) (greenNum & 0xff), (byte) ((blueNum >> 8) & 0xff),
					(byte) (blueNum & 0xff), 0, 0 };
			addCmdList((byte) 3, dest, colorData, null,
					cmdData);
			// Sent right away, outside parsing(), and added to voiceQueueCmd like parsed commands.
			networkService.sendPkt(cmdData.getUDPDataPacket(), cmdData.getDeviceModel().getModelMap());
			voiceQueueCmd.add(cmdData);
		}
		return bResult;
	}

	private boolean rgbLightSecondaryAction(int action, byte[] data,
			VoiceCmdData cmdData) {
		boolean result = true;
		byte method = data[0];
		short redNum = (short) (((data[2] << 8) & 0xff00) + (data[3] & 0xff));
		short greenNum = (short) ((((data[4]) << 8) & 0xff00) + (data[5] & 0xff));
		short blueNum = (short) (((data[6] << 8) & 0xff00) + (data[7] & 0xff));
		short whiteNum = (short) (((data[8] << 8) & 0xff00) + (data[9] & 0xff));
		float perc;
		if (method == 2) { // 处于关闭状态，因为4色灯没有关闭颜色存在
			result = false;
		} else {
			short maxNum = 0;
			if (whiteNum > 0) {
				perc = (float) whiteNum / (float) RGBLightDevice.whitefixfull;
			} else {
				maxNum = (redNum > greenNum) ? redNum : greenNum;
				maxNum = (maxNum > blueNum) ? maxNum : blueNum;
				perc = (float) maxNum / (float) RGBLightDevice.redfixfull;
			}

			// Brightness in whole percent; a largest channel at 40 percent of redfixfull gives 40.
			int percNum = Math.round(perc * 100);
			// 处理相对值
			if (action == 28) {
				// Brighter adds 10, then snaps: 50 or more goes to 100, above 15 goes to 50. For
				// example, 30 gives 50 and 45 gives 100.
				percNum += 10;
				if (percNum >= 50) {
					percNum = 100;
				} else if (percNum > 15) {
					percNum = 50;
				}
			} else if (action == 27) {
				// Dimmer subtracts 10, then snaps: above 50 goes to 50, above 15 goes to 15. For
				// example, 70 gives 50 and 60 gives 15.
				percNum -= 10;
				if (percNum > 50) {
					percNum = 50;
				} else if (percNum > 15) {
					percNum = 15;
				}
			} else if (action == 41) {
				// Action 41 sets 15 percent and 42 sets 100 percent.
				percNum = 15;
			} else if (action == 42) {
				percNum = 100;
			}

			// The result is kept within 15 to 100 percent.
			if (percNum > 100) {
				percNum = 100;
			}
			if (percNum < 15) {
				percNum = 15;
			}

			perc = (float) percNum / (float) 100;
			// Each channel keeps its share of the largest channel, so the hue stays while
			// brightness changes; results are clamped to each channel's full scale.
			float redPerc = (float) redNum / (float) maxNum;
			float greenPerc = (float) greenNum / (float) maxNum;
			float bluePerc = (float) blueNum / (float) maxNum;
			int redR = Math.round(perc * RGBLightDevice.redfixfull);
			redR = Math.round(redR * redPerc);

			redR = (redR < 0) ? 0
					: (redR > RGBLightDevice.redfixfull ? RGBLightDevice.redfixfull
							: redR);
			int greenR = Math.round(perc * RGBLightDevice.greenfixfull);
			greenR = Math.round(greenR * greenPerc);
			greenR = (greenR < 0) ? 0
					: (greenR > RGBLightDevice.greenfixfull ? RGBLightDevice.greenfixfull
							: greenR);
			int blueR = Math.round(perc * RGBLightDevice.bluefixfull);
			blueR = Math.round(blueR * bluePerc);
			blueR = (blueR < 0) ? 0
					: (blueR > RGBLightDevice.bluefixfull ? RGBLightDevice.bluefixfull
							: blueR);
			// In white mode only the white channel is sent, scaled to the new percentage, and the
			// color values computed above are dropped.
			if (whiteNum > 0) {
				whiteNum = (short) Math.round(perc
						* RGBLightDevice.whitefixfull);
				redR = 0;
				greenR = 0;
				blueR = 0;
			} else {
				whiteNum = 0;
			}

			byte[] whiteBt = new byte[2];
			whiteBt[0] = (byte) (whiteNum >> 8);
			whiteBt[1] = (byte) whiteNum;
			byte[] dest = ConvertUtils.boxAddrStringToByteArray(cmdData
					.getDeviceModel().getRcdeviceaddr());
			byte[] destData = new byte[] { (byte) (redR >> 8), (byte) redR,
					(byte) (greenR >> 8), (byte) greenR, (byte) (blueR >> 8),
					(byte) blueR, whiteBt[0], whiteBt[1], };
			addCmdList((byte) 3, dest, destData, null,
					cmdData);
			networkService.sendPkt(cmdData.getUDPDataPacket(), cmdData.getDeviceModel().getModelMap());
			voiceQueueCmd.add(cmdData);
		}
		return result;
	}

	public Map<Integer, String> getErrMap() {
		// Returns the live map, which the next parsing() can change.
		return errResultMap;
	}

	/**
	 * Returns the live list, which the next parsing() clears.
	 */
	public List<Integer> gerErrList() {
		return errIndexList;
	}

	/**
	 * @param isChinese
	 *            the isChinese to set
	 */
	public void setIsChinese(boolean isChinese) {
		this.isChinese = isChinese;
		// Also sets VoiceCmdData's static flag, which affects every VoiceCmdData.
		VoiceCmdData.isChinese = isChinese;
	}

	/**
	 * 执行吸顶灯操作指令
	 */
	private int cellingLampAction(String voiceString, VoiceCmdData cmdData,
			String celling_lamp) {
		// Success is returned for on and off even when the lamp type string is neither known
		// value; in that case nothing is queued.
		int operation = RECOGNIZE_SUCCESS;
		byte cellingLampType = 00;
		// Type byte 0x50 or 0x4d goes into the frame. On is command 37 or 38 and off is 41 or 34,
		// by type.
		if (celling_lamp.equals("CELLING_LAMP")) {
			cellingLampType = (byte) 0x50;
		} else if (celling_lamp.equals("SINGLE_CELLING_LAMP")) {
			cellingLampType = (byte) 0x4d;
		}
		int rgbVoiceAction = getIndexAction(deviceAction, voiceString);
		String moteAddrString = cmdData.getDeviceModel().getRcdeviceaddr();
		GLog.v("LZP",
				"index:" + rgbVoiceAction + " Add:"+cmdData.getDeviceModel()
						.getRcdeviceaddr());
		int actionCmd = 0;
		switch (rgbVoiceAction) {
		case 0: // 打开灯
			insertTheActionStr(cmdData, rgbVoiceAction);
			if (cellingLampType == 0x50) {
				actionCmd = 37;
				addCellingLampActionCMD(cmdData, moteAddrString, (byte)actionCmd,
						cellingLampType);
			} else if (cellingLampType == 0x4d) {
				actionCmd = 38;
				addCellingLampActionCMD(cmdData, moteAddrString, (byte)actionCmd,
						cellingLampType);
			}
			break;
		case 1: // 关闭灯
			insertTheActionStr(cmdData, rgbVoiceAction);
			if (cellingLampType == 0x50) {
				actionCmd = 41;
				addCellingLampActionCMD(cmdData, moteAddrString, (byte)actionCmd,
						cellingLampType);
			} else if (cellingLampType == 0x4d) {
				actionCmd = 34;
				addCellingLampActionCMD(cmdData, moteAddrString,(byte) actionCmd,
						cellingLampType);
			}
			break;
		default:
			operation = RECOGNIZE_FAILED;
			return operation;
		}
		return operation;
	}

	private boolean addCellingLampActionCMD(VoiceCmdData cmdData,
			String controlAddr, byte actionCmd, byte cellingLampType) {
		// Eight-byte frame: 0x53, lamp type, command, two zero bytes, the first two address bytes,
		// and a checksum.
		byte[] commd = new byte[8];
		commd[0] = 0x53;
		commd[1] = cellingLampType;
		commd[2] = actionCmd;
		commd[3] = 0x00;
		commd[4] = 0x00;
		// The address must convert to at least two bytes. Checksum example: type 0x50, command 37
		// and address bytes 0x12 0x34 sum to 270, stored as its low byte 0x0E.
		byte[] deleteAddr = ConvertUtils.boxAddrStringToByteArray(controlAddr);
		Log.v("LZP", "addTemp:" + deleteAddr[0] + " " + deleteAddr[1]);
		commd[5] = deleteAddr[0];
		commd[6] = deleteAddr[1];
		// 校验和
		commd[7] = (byte) (commd[0] + commd[1] + commd[2] + commd[3]
				+ commd[4] + commd[5] + commd[6]);

		// The outer packet uses type 0, version 1, func 0xC0 and a zeroed 8-byte address, with the
		// frame above as its data.
		int type = 0;
		int device_version = 1;
		int func = 0xC0;
		int seq = networkService.getSeq(seqH);

		Packet dataPacket = new Packet((byte) type, (byte) device_version,
				(byte) func, seq, new byte[8], commd, null);
		cmdData.setUDPDataPacket(dataPacket);
		synchronized (listCmdData) {
			listCmdData.add(cmdData);
		}
		return true;
	}

	private int curtainJenerationAction(String voiceString,
			VoiceCmdData cmdData, String curtain) {
		int operation = RECOGNIZE_FAILED;
		String controlAddr = cmdData.getDeviceModel().getRcdeviceaddr();
		byte deviceVersion = (byte) cmdData.getDeviceModel().getDeviceversion();
		byte deviceType = ConvertUtils.deviceTypeToByte(curtain);
		int rgbVoiceAction = getIndexAction(deviceAction, voiceString);
		String data = cmdData.getCmdData();
		// Scene data is sent as given, whatever the phrase says; otherwise only on ("0") and off
		// ("64") are understood, both as hex strings.
		if (data == null || data.length() < 1) {
			switch (rgbVoiceAction) {
			case 0: // 全开
				insertTheActionStr(cmdData, rgbVoiceAction);
				data = "0";
				break;
			case 1: // 全关。
				insertTheActionStr(cmdData, rgbVoiceAction);
				data = "64";
				break;
			default:
				operation = RECOGNIZE_FAILED;
				return operation;
			}
		}

		// An address field holding several addresses joined by "&" gets one packet per address,
		// each with its own sequence number and a new VoiceCmdData; the original cmdData is not
		// queued.
		String[] controlAddrs = controlAddr.split("&");

		for (int i = 0; i < controlAddrs.length; i++) {

			int seq = networkService.getSeq(seqH);

			GLog.v("LZP", controlAddrs[i] + " seq:" + seq);
			VoiceCmdData tempCmdData = new VoiceCmdData(cmdData.getDeviceModel(), cmdData.getResult());
			// Func 2, with the position as data.
			Packet dataPacket = new Packet(deviceType,
					deviceVersion, (byte) 2, seq,
					ConvertUtils.boxAddrStringToByteArray(controlAddrs[i]),
					ConvertUtils.hexStringToBytes(data), null);

			tempCmdData.setUDPDataPacket(dataPacket);
			synchronized (listCmdData) {
				listCmdData.add(tempCmdData);
			}
		}

		operation = RECOGNIZE_SUCCESS;

		return operation;
	}
	
	/**
	 * 执行黄白光灯操作指令
	 */
	private int ywLightAction(String voiceString, VoiceCmdData cmdData) {
		int operation = RECOGNIZE_FAILED;
		int rgbVoiceAction = getIndexAction(deviceAction, voiceString);
		byte[] moteAddr = ConvertUtils.boxAddrStringToByteArray(cmdData
				.getDeviceModel().getRcdeviceaddr());
		operation = executeYWLightAction(rgbVoiceAction, moteAddr, cmdData);
		return operation;
	}
	private int executeYWLightAction(int rgbVoiceAction, byte[] moteAddr,
			VoiceCmdData cmdData) {
		int operation = RECOGNIZE_SUCCESS;
		String colorName[] = context.getResources().getStringArray(
				R.array.voice_rgbligt_ation_array);
		int actionCmd = 0;
		switch (rgbVoiceAction) {
		case 0: // 打开灯
			GLog.d("sky","ywlight open");
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = 1;
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		case 1: // 关闭灯
		case 25: // 关掉灯
			GLog.d("sky","ywlight close");
			insertTheActionStr(cmdData, 1);
			actionCmd = 2;
			operation = addCmdList((byte) actionCmd, moteAddr, null, null, cmdData);
			break;
		case 22: // 变暖
			insertTheActionStr(cmdData, rgbVoiceAction);
			// Warm sets bytes 4 and 5 to 0x01FF, and all other bytes stay 0.
			byte[] cmdData_color_warm = new byte[8];
			cmdData_color_warm[4] = (byte) 1;
			cmdData_color_warm[5] = (byte) 255;
			int actionCmd_warm = 3;
			operation = addCmdList((byte) actionCmd_warm, moteAddr,
					cmdData_color_warm, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 21: // 变冷
			insertTheActionStr(cmdData, rgbVoiceAction);
			// Action 21 sets bytes 6 and 7 to 0x01FF, and all other bytes stay 0.
			byte[] cmdData_color_cool = new byte[8];
			cmdData_color_cool[6] = (byte) 1;
			cmdData_color_cool[7] = (byte) 255;
			int actionCmd_cool = 3;
			operation = addCmdList((byte) actionCmd_cool, moteAddr,
					cmdData_color_cool, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		case 27: // 亮一点
		case 28: // 亮一些
		case 41: // 最亮
		case 42: // 最最亮
			GLog.d("sky","tiao liang and an ");
			cmdData.setSecondaryAction(rgbVoiceAction);
			operation = addCmdList((byte) -1, moteAddr, null, null, cmdData);
			if (rgbVoiceAction == 27) {
				cmdData.addResult(colorName[0]);
			} else if (rgbVoiceAction == 28) {
				cmdData.addResult(colorName[1]);
			} else if (rgbVoiceAction == 41) {
				cmdData.addResult(colorName[3]);
			} else {
				cmdData.addResult(colorName[4]);
			}
			break;
		case 38:
		case 39:
			insertTheActionStr(cmdData, rgbVoiceAction);
			actionCmd = 4;
			byte[] data = new byte[] { 1 };
			operation = addCmdList((byte) actionCmd, moteAddr, data, null, cmdData);
			cmdData.addResult(deviceAction[rgbVoiceAction]);
			break;
		default:
			operation = RECOGNIZE_FAILED;
			return operation;
		}
		return operation;
	}

	private boolean ywLightSecondaryAction(int action, byte[] data,VoiceCmdData cmdData) {
		boolean result = true;
		// State byte 2 means the light is off, and nothing is sent.
		if(data[0] == 0x02){
			result = false;
			GLog.d("sky", "ywLightSecondaryAction  close");
		}else{
			
			// Warm and cool levels are read big-endian from bytes 6 to 9 of the reply.
			int warmValue  = (data[6] & 0xff)*256 + (data[7]&0xff);
			int coolValue = (data[8] & 0xff)*256 + (data[9]&0xff);
			GLog.d("sky", "return Data:yellow "+warmValue +"white " +coolValue);
			
			float warmPerc = (float)warmValue / YWLightDevice.yellowfixfull;
			float coolPerc = (float)coolValue / YWLightDevice.whitefixfull;
			float percent;
			// Brightness is the larger of the two ratios; dividing by it makes the stronger
			// channel 1, so the warm/cool mix is kept.
			percent = (warmPerc > coolPerc)? warmPerc:coolPerc;
			
			float totalPercent = percent;
			warmPerc = warmPerc/percent;
			coolPerc = coolPerc/percent;
			int percNum = Math.round(percent * 100);
			int endPercNum;
			// Brighter adds 10 and snaps: 30 or more goes to 100, above 5 to 30, else 5. For
			// example, 25 gives 100 and 15 gives 30.
			if (action == 28) {
				endPercNum = percNum + 10;
				if (endPercNum  >= 30) {
					endPercNum  = 100;
				} else if (endPercNum  > 5) {
					endPercNum  = 30;
				} else {
					endPercNum  = 5;
				}
			} else if (action == 27) {
				// Dimmer subtracts 10 and snaps to 30 or 5; for example, 100 gives 30 and 30 gives
				// 5.
				endPercNum  = percNum - 10;
				if (endPercNum  > 30) {
					endPercNum  = 30;
				} else if (endPercNum  > 5) {
					endPercNum  = 5;
				}else {
					endPercNum  = 5;
				}
			} else if (action == 41) {
				// Action 41 sets 5 percent and 42 sets 100 percent; other actions keep the current
				// level, which is then kept within 5 to 100.
				endPercNum  = 5;
			}else if (action == 42) {
				endPercNum  = 100;
			}else{
				endPercNum  = percNum;
			}
			if (endPercNum  > 100) {
				endPercNum  = 100;
			}
			if (endPercNum  < 5) {
				endPercNum  = 5;
			}
			totalPercent = (float)endPercNum / (float) 100;
			// New levels are full scale times the new percentage times each channel's ratio.
			warmValue = Math.round(YWLightDevice.yellowfixfull * totalPercent * warmPerc);
			coolValue = Math.round(YWLightDevice.whitefixfull * totalPercent * coolPerc);
			
			byte warmValue1 = (byte)(warmValue>>8);
			byte warmValue2 = (byte)(warmValue);
			byte coolValue1 = (byte)(coolValue>>8);
			byte coolValue2 = (byte)(coolValue);
			byte[] controlAddr = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel().getRcdeviceaddr());
			// The command puts warm in bytes 4 and 5 and cool in bytes 6 and 7, unlike the reply
			// layout.
			byte[] sendData = new byte[8];
			sendData[4] = warmValue1;
			sendData[5] = warmValue2;
			sendData[6] = coolValue1;
			sendData[7] = coolValue2;
			addCmdList((byte) 3, controlAddr, sendData, null, cmdData);
			networkService.sendPkt(cmdData.getUDPDataPacket(), cmdData.getDeviceModel().getModelMap());
			voiceQueueCmd.add(cmdData);
		}
		
		return  result;
	}

	private boolean ywLightSecondaryChangeColor(byte[] data,VoiceCmdData cmdData) {
		boolean result = true;
		if(data[0] == 0x02){
			result = false;
		}else{
			// Warm is random below yellowfixfull and cool takes the rest; both are then scaled by
			// a random factor from 0 to 0.99, and a factor of 0 sends both levels as 0.
			int warmValue  = new Random().nextInt(YWLightDevice.yellowfixfull);
			int coolValue  = YWLightDevice.yellowfixfull - warmValue;
			float perc = new Random().nextInt(100) / 100f;
			warmValue = Math.round(warmValue * perc);
			coolValue = Math.round(coolValue * perc);
			
			byte warmValue1 = (byte)(warmValue>>8);
			byte warmValue2 = (byte)(warmValue);
			byte coolValue1 = (byte)(coolValue>>8);
			byte coolValue2 = (byte)(coolValue);
			byte[] controlAddr = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel().getRcdeviceaddr());
			byte[] sendData = new byte[8];
			sendData[4] = warmValue1;
			sendData[5] = warmValue2;
			sendData[6] = coolValue1;
			sendData[7] = coolValue2;
			addCmdList((byte) 3, controlAddr, sendData, null, cmdData);
			networkService.sendPkt(cmdData.getUDPDataPacket(), cmdData.getDeviceModel().getModelMap());
			voiceQueueCmd.add(cmdData);
		}
		
		return  result;
	}

	/**
	 * Room or scene name with a flag. matchRoomName clears noDevice once a room has devices of a
	 * requested type, and matchSceneAction uses only the name.
	 */
	public class RoomListItem {
		public String roomName;
		public boolean noDevice = true;

		public RoomListItem(String roomName, boolean noDevice) {
			this.noDevice = noDevice;
			this.roomName = roomName;
		}
	}
}
