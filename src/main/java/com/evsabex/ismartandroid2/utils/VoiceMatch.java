/*
 * Turns one recognized voice sentence into device commands and sends them. parsing normalizes
 * spoken numbers, then tries a device name contained in the sentence (longest wins), then
 * device-type words with room names, then scene names, and matches the leftover text against the
 * regex array deviceAction to get an action index. deviceSelector routes each device to a per-type
 * handler that builds Packets into listCmdData, which parsing sends and copies into the caller's
 * voiceQueueCmd. Light brightness and colour changes send a status query first and finish in
 * secondaryAction when the reply arrives; failures are kept in errResultMap and errIndexList.
 */
package com.evsabex.ismartandroid2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evsabex.ismartandroid2.adapter.VoiceCmdData;
import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.controlService.IRCodeService;
import com.evsabex.ismartandroid2.controlService.NetworkServiceConnector;
import com.evsabex.ismartandroid2.devices.AirDevice;
import com.evsabex.ismartandroid2.devices.DvdDevice;
import com.evsabex.ismartandroid2.devices.FanDevice;
import com.evsabex.ismartandroid2.devices.IPTVDevice;
import com.evsabex.ismartandroid2.devices.IrBaseDevice;
import com.evsabex.ismartandroid2.devices.ProjectorDevice;
import com.evsabex.ismartandroid2.devices.RGBLightDevice;
import com.evsabex.ismartandroid2.devices.SceneDevice;
import com.evsabex.ismartandroid2.devices.TVBOXDevice;
import com.evsabex.ismartandroid2.devices.TVDevice;
import com.evsabex.ismartandroid2.devices.YWLightDevice;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceKeyManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.manager.SceneManager;
import com.evsabex.ismartandroid2.model.DeviceKeysModel;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.model.RoomModel;
import com.evsabex.ismartandroid2.model.SceneModel;
import com.evsabex.ismartandroid2.remoteControlService.AsyncHttpResponseHandlerRealize;
import com.evsabex.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.evsabex.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds a snapshot of rooms, scenes and devices taken in the constructor, so devices or rooms
 * added later are not seen until a new instance is built. setIsChinese and
 * setRemoteAsyhandlerCallBack should be called before parsing, because matching and the security
 * path read them.
 */
public class VoiceMatch
{

    /**
     * Device-type codes compared in irMoteAction against the index from Constant.deviceTypeIndex;
     * several of the same names are also used by switchDeviceType as positions in
     * voice_device_type_array, so one constant can serve both roles (TV is 2 in both).
     */
    public static final int KT = 6;

    public static final int PROJECTOR = 40;

    public static final int IPTV = 41;

    /**
     * Shared by every instance because it is static; ktAction appends one map with keys
     * "temperature" and "rcdeviceaddr" per temperature command, and this class only ever adds to
     * it.
     */
    static public List<Map<String, String>> ktTemp = new ArrayList<Map<String, String>>();

    /**
     * Result codes returned by parsing and passed up from the handlers: 0 no match, 1 commands
     * queued, 2 a named scene has no actions, 3 an IR key has no learned code.
     */
    public static final int RECOGNIZE_FAILED = 0;

    public static final int RECOGNIZE_SUCCESS = 1;

    public static final int RECOGNIZEZ_SCENCE_NO_ACTION = 2;

    public static final int RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND = 3;

    private static final String TAG = "VoiceMatch";

    public static final int RGBLIGHT = 0;

    public static final int OUTLET = 1;

    public static final int FAN = 4;

    public static final int DVD = 5;

    public static final int TVBOX = 3;

    public static final int CUSTOM = 7;

    public static final int CURTAIN = 22;

    public static final int TV = 2;

    public static final int ENVSENSER = 8;

    public static final int IRMOTE = 9;

    /**
     * High part handed to networkService.getSeq for every packet built here, so replies can be
     * tied back to the commands by sequence number.
     */
    public byte seqH;

    private SharedPreferences sharedPreferences;

    private String voiceString;

    /**
     * One model map per room, read through the "room" key in matchRoomName to find room names
     * spoken in the sentence.
     */
    private List<Map<String, String>> roomMaps;

    /**
     * Owned by the caller; parsing clears it and fills it with every command it sends, and the
     * secondary light handlers append the follow-up commands they send.
     */
    private List<VoiceCmdData> voiceQueueCmd;

    private SceneDevice sceneDevice;

    private List<SceneModel> sceneModels;

    /**
     * Flattened device list used for name matching: a device whose name holds several names joined
     * by "&&" appears once per name, each copy carrying its position in switchNum.
     */
    private List<DeviceModel> deviceModel = new ArrayList<DeviceModel>();

    /**
     * Regex patterns whose index is the action code; getIndexAction returns the highest index
     * whose pattern matches the whole text, and handlers treat 44 as open and 45 as close.
     */
    private String[] deviceAction;

    /**
     * Replacement texts paired by position with numAArray; replaceNumber rewrites each
     * numAArray[i] into numArray[i], so the arrays must line up and numArray must be at least as
     * long.
     */
    private String[] numArray;

    private String[] numAArray;

    /**
     * Spoken result phrases indexed by action code; insertTheActionStr falls back to the last
     * entry when the index is past the end.
     */
    private String[] speekArray;
    
    private String[] securityArray;

    /**
     * Suffix appended to a command's result text when no learned IR code exists for the requested
     * key.
     */
    private String isNoIrmoteData;

    private NetworkServiceConnector networkService;

    /**
     * Device-type indices collected by switchDeviceType for the current sentence; cleared at the
     * start of each parsing and read by matchRoomName.
     */
    List<Integer> deviceTypes = new ArrayList<Integer>();

    private iSmartApplication isapp;

    private Context context;

    /**
     * Commands built during one parsing call; every builder adds to it inside a synchronized block
     * on the list itself, and parsing iterates it under the same lock.
     */
    private List<VoiceCmdData> listCmdData = new ArrayList<VoiceCmdData>();

    /**
     * Counter for error entries; it is incremented before each errResultMap.put, so after a reset
     * the first error text is stored under key 1.
     */
    private int errIndex = 0;

    /**
     * Error texts keyed by errIndex; parsing does not clear it, and only the keys listed in
     * errIndexList are removed by clearErrPacket, so a reused key overwrites its earlier text.
     */
    private Map<Integer, String> errResultMap = new HashMap<Integer, String>();

    /**
     * Keys of errors for the current sentence; handlers add the current errIndex on failure even
     * when that failure put nothing into errResultMap, so a listed key may have no text.
     */
    private List<Integer> errIndexList = new ArrayList<Integer>();

    /**
     * Packet func for IR commands; addIrmoteDataCmd resets it to 4 before each lookup and getIrCmd
     * raises it to 20 when the code comes from explainHxwData.
     */
    private byte func = 4;

    /**
     * Text removed from the sentence by getIndexAction before action matching, so a spoken key
     * word does not stop a pattern from matching.
     */
    private String keyName;

    private RemoteAsyhandlerCallBack callBack;

    /**
     * When false, sentences are lower-cased before pattern matching; the same value is mirrored
     * into VoiceCmdData by setIsChinese.
     */
    private boolean isChinese = false;

    /**
     * Pairs a name with a flag; matchRoomName uses it for rooms and sets noDevice false once a
     * matching device is found, while matchSceneAction reuses it with a scene name in roomName.
     */
    public class RoomListItem
    {
        public String roomName;

        public boolean noDevice = true;

        public RoomListItem(String roomName, boolean noDevice)
        {
            super();
            this.noDevice = noDevice;
            this.roomName = roomName;
        }
    }

    /**
     * Loads every lookup table once: room maps, ordered scenes, action, number, phrase and
     * security arrays, the "CONFIG" preferences and the device list, which it flattens for name
     * matching.
     */
    public VoiceMatch(Context context, byte seqH,
            List<VoiceCmdData> voiceQueueCmd)
    {
        this.context = context;
        this.seqH = seqH;
        this.isapp = (iSmartApplication) context.getApplicationContext();
        this.roomMaps = new ArrayList<Map<String, String>>();
        List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
        for (int i = 0; i < listRoom.size(); i++)
        {
            this.roomMaps.add(listRoom.get(i).getModelMap());
        }
        this.sceneDevice = new SceneDevice(context);
        this.sceneModels = SceneManager.getInstance()
                .listScenesMapsOrderByOrders();
        deviceAction = context.getResources().getStringArray(
                R.array.voice_device_action_array);
        numArray = context.getResources().getStringArray(
                R.array.voice_num_array);
        numAArray = context.getResources()
                .getStringArray(R.array.voice_numA_array);

        speekArray = context.getResources().getStringArray(
                R.array.voice_speek_array);
        
        securityArray = context.getResources().getStringArray(
                R.array.security_string_array);

        this.voiceQueueCmd = voiceQueueCmd;
        this.isNoIrmoteData = context
                .getString(R.string.button_no_irmote_please_study);

        this.networkService = NetworkServiceConnector.getInstance(context);
        // The "CONFIG" preferences supply the currentRoom key that matchRoomName needs; without it
        // room matching fails.
        sharedPreferences = context.getSharedPreferences("CONFIG", 0);
        this.keyName = context.getResources().getString(
                R.string.zq_devices_key_name_replace);

        // Splits multi-name devices into one copy per name. Example: a device named "A&&B" becomes
        // two entries named "A" and "B" with switchNum "0" and "1", all other fields copied. A
        // single-name device is added as is, keeping whatever switchNum it already has.
        List<DeviceModel> tempDevices = DeviceManager.getInstance()
                .listPortionDeviceMaps();
        String[] names = null;
        for (DeviceModel device : tempDevices)
        {
            names = device.getName().split("&&");
            if (names.length == 1)
            {
                deviceModel.add(device);
            }
            else
            {
                for (int i = 0; i < names.length; i++)
                {
                    DeviceModel d = new DeviceModel();
                    d.setName(names[i]);
                    d.setId(device.getId());
                    d.setSystemid(device.getSystemid());
                    d.setVisible(device.getVisible());
                    d.setRcdeviceaddr(device.getRcdeviceaddr());
                    d.setDeviceversion(device.getDeviceversion());
                    d.setOrders(device.getOrders());
                    d.setDevicetype(device.getDevicetype());
                    d.setRctype(device.getRctype());
                    d.setRoom(device.getRoom());
                    d.switchNum = "" + i;
                    deviceModel.add(d);
                }
            }
        }

    }

    /**
     * The callback is handed to each AsyncHttpResponseHandlerRealize built for security devices in
     * parsing, so it must be set before parsing if those replies matter.
     */
    public void setRemoteAsyhandlerCallBack(RemoteAsyhandlerCallBack callBack)
    {
        this.callBack = callBack;
    }

    /**
     * Entry point for one sentence: resets per-sentence state, normalizes numbers, runs the
     * matching chain, and on success sends every queued command and copies it into voiceQueueCmd.
     * Nothing is sent unless the chain returns RECOGNIZE_SUCCESS, so a failure after some commands
     * were queued sends none of them.
     */
    public int parsing(String voice)
    {
        listCmdData.clear();
        voiceQueueCmd.clear();
        deviceTypes.clear();
        errIndexList.clear();
        errIndex = 0;
        // Numbers are normalized before lower-casing, since numAArray texts are matched against
        // the sentence as spoken.
        voice = replaceNumber(voice);
        this.voiceString = voice.toLowerCase();
        int result = matchDeviceNameAndRoomName(voice);
        // Locked because the builders add to listCmdData under the same lock, and the loop must
        // not see the list change while it sends.
        synchronized (listCmdData)
        {
            if (result == RECOGNIZE_SUCCESS && listCmdData.size() > 0)
            {
                for (VoiceCmdData cmdData : listCmdData)
                {
                    // 安防设备走远程接口
                    if (cmdData.getDeviceType() == 49)
                    {
                        // Device type 49 is set only by deviceSelector for security devices; these
                        // go through RemoteUserService over HTTP instead of a UDP packet.
                        GLog.v("LZP", "安防设备");
                        int seq = cmdData.getSeq();
                        // The room is looked up by name and the first match's "boxID" identifies
                        // the target; an unknown room name leaves the list empty and get(0)
                        // throws.
                        Map<String, String> roomMap = ((RoomModel) RoomManager
                                .getInstance()
                                .getAllRoomByName(
                                        cmdData.getDeviceModel()
                                                .getRoom()).get(0)).getModelMap();

                        boolean status = false;

                        // securityDeviceAction gives func 0 to open-type actions (indices 41 and
                        // 44) and func 1 to close-type ones, so func 0 becomes status true here.
                        if (cmdData.getUDPDataPacket().getFunc() == 0)
                        {
                            status = true;
                        }

                        AsyncHttpResponseHandlerRealize handler = new AsyncHttpResponseHandlerRealize(
                                seq, callBack, status);

                        RemoteUserService.setSecurityDeviceStatus(
                                roomMap.get("boxID"), status, seq + "",
                                handler);

                    }
                    else
                    {
                        GLog.v("VoiceControlActivity",
                                "Send ============voiceQueueCmd:"
                                        + cmdData.getUDPDataPacket().getSeq());
                        // The command's seq is copied from its packet so the caller can match a
                        // reply against voiceQueueCmd entries.
                        cmdData.setSeq(cmdData.getUDPDataPacket().getSeq());
                        networkService.sendPkt(cmdData.getUDPDataPacket(),
                                cmdData.getDeviceModel().getModelMap());
                    }
                    voiceQueueCmd.add(cmdData);
                }
            }
        }
        return result;
    }

    /**
     * Tries three strategies in order: a device name contained in the sentence, then device-type
     * words with room names, then scene names; only the first that applies runs its commands.
     */
    private int matchDeviceNameAndRoomName(String voiceStr)
    {
        int result = RECOGNIZE_FAILED;
        voiceStr = voiceStr.toLowerCase();
        DeviceModel tempDevice = null;
        // Keeps the longest contained name. Example: for "open lamp 2" with devices "lamp" and
        // "lamp 2", both match and "lamp 2" wins because it is longer.
        for (DeviceModel me : deviceModel)
        {
            String deviceName = replaceNumber(me.getName()).toLowerCase();

            if (voiceStr.contains(deviceName))
            {
                if (tempDevice != null)
                {
                    if (tempDevice.getName().length() < me.getName().length())
                        tempDevice = me;
                }
                else
                {
                    tempDevice = me;
                    GLog.i(TAG, "找到设备：" + deviceName);
                }
            }
        }
        // 找不到设备名，智能匹配设备类型
        if (tempDevice == null)
        {
            // matchDeviceType works on the normalized lower-case sentence and replaces voiceString
            // with the type words stripped out, which is the text matchRoomName then searches;
            // isAllRoom is true here, so the current room is used when no room is spoken.
            if (matchDeviceType(voiceString))
            {
                result = matchRoomName(this.voiceString,
                        tempDevice == null ? true : false);
            }
        }
        // 没有设备类型情况下
        if (result == RECOGNIZE_FAILED && tempDevice == null)
        {
            // Scenes are tried only when no device name matched and the type-and-room path failed.
            result = matchSceneAction(voiceStr);
        }
        if (tempDevice != null && result == RECOGNIZE_FAILED)
        {
            // Resets error bookkeeping before the named device is handled.
            clearErrPacket();

            VoiceCmdData cmdData = new VoiceCmdData(tempDevice,
                    tempDevice.getName());

            // Removes the device name from the sentence so only the action words reach
            // deviceSelector. Example: "open lamp 2" minus "lamp 2" leaves "open ", and a digit in
            // the name can no longer hit a number pattern.
            String action = replaceString(
                    replaceNumber(tempDevice.getName()).toLowerCase(), voiceStr);
            result = deviceSelector(action, cmdData);
            if (result == RECOGNIZE_FAILED)
            {
                // A failed action match records the current errIndex so the caller sees one more
                // error for this sentence.
                errIndexList.add(errIndex);
            }
        }

        return result;
    }

    /**
     * 场景设备匹配
     */
    private int matchSceneAction(String voiceStr)
    {
        int result = 0;
        List<RoomListItem> sceneList = new ArrayList<RoomListItem>();
        String[] scenceSameStr = context.getResources().getStringArray(
                R.array.zq_voice_sence);

        String[] scenceBasicStr = context.getResources().getStringArray(
                R.array.zq_basic_scence);
        String[] scenceInsteadFrom = context.getResources().getStringArray(
                R.array.zq_voice_scence_instead_from);
        String[] scenceInsteadTo = context.getResources().getStringArray(
                R.array.zq_voice_scence_instead_to);

        if (!isChinese)
        {
            voiceStr = voiceStr.toLowerCase();
        }
        int num = -1;
        String basicS = null; // 只是报存匹配到的字段
        // Each zq_voice_sence row is a "~"-separated list of alternatives; the longest contained
        // alternative wins and its row index picks the built-in name from zq_basic_scence.
        // Example: with alternatives "home~back home" and the text "back home now", both match and
        // "back home" is kept.
        for (int i = 0; i < scenceSameStr.length; i++)
        {
            String[] items = scenceSameStr[i].split("~");
            for (int j = 0; j < items.length; j++)
            {
                if (voiceStr.contains(items[j]))
                {
                    if (basicS != null)
                    {
                        if (items[j].length() > basicS.length())
                        {
                            basicS = items[j];
                            num = i;
                        }
                    }
                    else
                    {
                        basicS = items[j];
                        num = i;
                    }
                }
            }
        }

        String sceneName;
        for (SceneModel model : sceneModels)
        {
            sceneName = model.getName().toLowerCase();
            // Each matched scene name is removed from the text once, so a later, shorter scene
            // name inside it is not matched again.
            if (voiceStr.contains(sceneName))
            {
                GLog.v("LZP", "循环中存在改场景");
                sceneList.add(new RoomListItem(model.getName(), true));
                voiceStr = replaceString(sceneName, voiceStr);
            }
        }

        // The synonym result is used only when no user scene name was found; num is the winning
        // row, so zq_basic_scence must have a row for every zq_voice_sence row.
        if (basicS != null && sceneList.size() == 0)
        {
            GLog.v("LZP", "本地场景");
            sceneList.add(new RoomListItem(scenceBasicStr[num], true));
            voiceStr = replaceString(basicS, voiceStr);
        }

        for (RoomListItem item : sceneList)
        {
            List<SceneDevice.DeviceData> deviceList = sceneDevice
                    .getSceneAction(item.roomName);
            // A scene without actions sets result 2 and moves on; a later scene with actions
            // overwrites it with success.
            if (deviceList == null || deviceList.size() == 0)
            {
                result = RECOGNIZEZ_SCENCE_NO_ACTION;
                continue;
            }
            String insteadStr;
            String cmdDataStr;
            for (SceneDevice.DeviceData data : deviceList)
            {
                // Localized room name plus device name, used as the spoken result text for this
                // action.
                String voiceData = repalceRoomNameForDatabase(data
                        .getDeviceModel().getRoom())
                        + data.getDeviceModel().getName();
                String actionStr = data.getActionModel().getName();
                cmdDataStr = data.getSceneActionModel().getData();

                // Action names that equal an R.string field name are shown as that string; any
                // lookup failure falls back to the stored name.
                try
                {
                    Field field = R.string.class.getField(actionStr);
                    insteadStr = context.getString(field.getInt(null));
                }
                catch (Exception e)
                {
                    insteadStr = data.getActionModel().getName();
                }

                // Air-conditioner actions are described from the stored key: 100 means close,
                // above 200 the temperature is key minus 200, otherwise key minus 100. Example:
                // key 226 gives "26°C" and key 125 gives "25°C". A non-numeric key throws
                // NumberFormatException out of parsing.
                if ("KT".equals(data.getDeviceModel()
                        .getDevicetype()))
                {
                    int stemp = Integer.parseInt(data.getSceneActionModel().key);

                    switch (stemp)
                    {
                    case 100:
                        insteadStr = context.getString(R.string.close);
                        break;
                    default:
                        if (stemp > 200)
                        {
                            insteadStr = (stemp - 200) + "°C";
                        }
                        else
                        {
                            insteadStr = (stemp - 100) + "°C";
                        }
                        break;
                    }
                }

                // For non-Chinese text, localized action words are swapped for the forms the
                // deviceAction patterns expect, using the first case-insensitive match in the
                // paired from/to arrays.
                if (!isChinese)
                {
                    for (int i = 0; i < scenceInsteadFrom.length; i++)
                    {
                        if (insteadStr.equalsIgnoreCase(scenceInsteadFrom[i]))
                        {
                            insteadStr = scenceInsteadTo[i];
                            break;
                        }

                    }
                }

                // This text is what deviceSelector matches against the action patterns for this
                // scene action.
                String selectorStr = voiceData + " " + insteadStr;
                // A wall switch's name holds all its gang names joined by "&&", and the scene data
                // is the gang index. Example: name "A&&B&&C" with data "1" becomes "B" with
                // switchNum "1". This edits the DeviceModel returned by the scene in place, and
                // the result text is rebuilt from the narrowed name.
                if (data.getDeviceModel().getDevicetype()
                        .equals("WallSwitch2")
                        || data.getDeviceModel().getDevicetype()
                                .equals("WallSwitch3")
                        || data.getDeviceModel().getDevicetype()
                                .equals("WallSwitch4"))
                {
                    data.getDeviceModel().setName(
                            data.getDeviceModel().getName()
                                    .split("&&")[Integer
                                    .parseInt(cmdDataStr)]);
                    data.getDeviceModel().switchNum = cmdDataStr;
                    voiceData = repalceRoomNameForDatabase(data.getDeviceModel()
                            .getRoom()) + data.getDeviceModel().getName();
                }

                if (data.getDeviceModel().getDevicetype()
                        .equals("SECURITY"))
                {
                    // Security devices are built with device version 0 before their command is
                    // made.
                    data.getDeviceModel().setDeviceversion(0);
                }

                VoiceCmdData cmdData = new VoiceCmdData(data.getDeviceModel(),
                        voiceData);

                // Carries the scene's stored data to the handler; curtainJenerationAction and the
                // RGB scene cases 27 to 34 send it as hex payload.
                cmdData.setCmdData(cmdDataStr);
                int temp = deviceSelector(selectorStr, cmdData);
                // Failures are recorded as errors, but the scene result still becomes success so
                // the other actions are sent.
                if (temp == RECOGNIZE_FAILED)
                {
                    errIndexList.add(errIndex);
                }
                if (temp == RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND)
                {
                    errIndexList.add(errIndex);
                }

                result = RECOGNIZE_SUCCESS;
            }
        }

        return result;
    }

    /**
     * 查找所有包含的房间名
     */
    private int matchRoomName(String str, boolean isAllRoom)
    {
        int result = RECOGNIZE_FAILED;
        String currentRoom = sharedPreferences.getString("currentRoom", "");

        // 数据库中没有房间数据
        if ("".equals(currentRoom))
        {
            return RECOGNIZE_FAILED;
        }
        List<RoomListItem> roomList = new ArrayList<RoomListItem>();
        List<DeviceModel> listDeviceModel = new ArrayList<DeviceModel>();
        String tempStr;
        for (Map<String, String> map : roomMaps)
        {
            // Room names are number-normalized, localized and lower-cased so they compare like the
            // sentence.
            String item = replaceNumber(map.get("room"));
            tempStr = repalceRoomNameForDatabase(item).toLowerCase();
            if (str.contains(tempStr))
            {
                roomList.add(new RoomListItem(map.get("room"), true));
                str = replaceString(tempStr, str);
            }
        }
        if (roomList.size() <= 0 && isAllRoom)
        {
            roomList.add(new RoomListItem(currentRoom, true));
        }
        for (RoomListItem room : roomList)
        {
            List<DeviceModel> list = null;
            boolean noDevice = true;
            for (int sType : deviceTypes)
            {
                list = DeviceManager.getInstance().getDeviceByTypeAtRoom(
                        Constant.deviceTypeStr[sType], room.roomName);
                // Security is not a stored device type here, so one synthetic security device is
                // appended per room; the list returned by DeviceManager must accept additions.
                if (Constant.deviceTypeStr[sType]
                        .equalsIgnoreCase("SECURITY"))
                {
                    DeviceModel securityDevice = new DeviceModel();
                    securityDevice.setName(context.getResources().getString(
                            R.string.smart_security));
                    securityDevice.setDeviceversion(0);
                    securityDevice.setDevicetype("SECURITY");
                    securityDevice.setRoom(room.roomName);
                    list.add(securityDevice);
                }
                for (DeviceModel devce : list)
                {
                    // Every device, even single-name ones, is copied per name with switchNum set
                    // to its position, which switchAction later parses as the gang number.
                    String[] names = devce.getName().split("&&");

                    for (int i = 0; i < names.length; i++)
                    {
                        DeviceModel d = new DeviceModel();
                        d.setName(names[i]);
                        d.setId(devce.getId());
                        d.setSystemid(devce.getSystemid());
                        d.setVisible(devce.getVisible());
                        d.setRcdeviceaddr(devce.getRcdeviceaddr());
                        d.setDeviceversion(devce.getDeviceversion());
                        d.setOrders(devce.getOrders());
                        d.setDevicetype(devce.getDevicetype());
                        d.setRctype(devce.getRctype());
                        d.setRoom(devce.getRoom());
                        d.switchNum = "" + i;
                        listDeviceModel.add(d);

                    }

                    noDevice = false;
                }
            }
            if (!noDevice)
            {
                room.noDevice = false;
            }
        }
        GLog.i(TAG, "匹配到设备:" + listDeviceModel.size());
        for (DeviceModel devce : listDeviceModel)
        {
            String romm = devce.getRoom();
            romm = repalceRoomNameForDatabase(romm);
            VoiceCmdData cmdData;
            // The result text starts with the localized room name and then gets the device name
            // added.
            cmdData = new VoiceCmdData(devce, romm);
            cmdData.addResult(devce.getName());
            int temp = deviceSelector(str, cmdData);

            // A failed device is recorded as an error and skipped without changing result, so one
            // success among several devices is enough.
            if (temp == RECOGNIZE_FAILED)
            {
                errIndexList.add(errIndex);
                continue;
            }
            if (temp == RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND)
            {
                errIndexList.add(errIndex);
            }
            result = RECOGNIZE_SUCCESS;
        }
        // 有房间名，但是该房间没有对应设备
        if (roomList.size() > 0)
        {
            for (RoomListItem item : roomList)
            {
                if (item.noDevice)
                {
                    result = RECOGNIZE_FAILED;
                    errIndex++;
                    errIndexList.add(errIndex);
                }
            }
        }
        return result;
    }

    /**
     * Removes the listed error texts, clears the list and resets the counter; returns false in
     * every case.
     */
    private boolean clearErrPacket()
    {
        boolean result = false;
        for (int seq : errIndexList)
        {
            errResultMap.remove(seq);
        }
        errIndexList.clear();

        errIndex = 0;
        return result;
    }

    /**
     * Room names that contain "guogee_" are resource keys: the R.string field of that exact name
     * gives the localized text, and any lookup failure returns the name unchanged.
     */
    private String repalceRoomNameForDatabase(String roomName)
    {
        String tempStr = roomName;
        if (roomName.contains("guogee_"))
        {
            Field field;
            try
            {
                field = R.string.class.getField(roomName);
                roomName = context.getString(field.getInt(null));
            }
            catch (Exception e)
            {
                roomName = tempStr;
            }
        }
        return roomName;
    }

    /**
     * 统一语音中的数字写法
     */
    private String replaceNumber(String voiceV)
    {
        String str = voiceV;
        String[] strNum = context.getResources().getStringArray(
                R.array.voice_matches_num_array);
        if (str.matches(strNum[0]))
        {
            str = str.replace(numAArray[10], numArray[0]);
        }
        if (str.matches(strNum[1]))
        {
            str = str.replace(numAArray[10], numArray[1]);
        }
        for (int i = 0; i < numAArray.length; i++)
        {
            str = str.replace(numAArray[i], numArray[i]);
        }

        return str;
    }

    /**
     * Rewrites operation synonyms into the open and close words, light synonyms into the first
     * type word, then turns each type word present into device-type indices. Several type words
     * can match in one sentence; each is removed once. The rewritten text is stored in
     * voiceString, and the return value says whether any type word matched.
     */
    private boolean matchDeviceType(String voice)
    {
        boolean result = false;
        String[] deviceStrType = context.getResources().getStringArray(
                R.array.voice_device_type_array);

        String[] insteadStr = context.getResources().getStringArray(
                R.array.voice_device_operation_instead);
        String[] lightInsteadStr = context.getResources().getStringArray(
                R.array.voice_device_light_instead);
        // 动作指令
        for (int i = 0; i < insteadStr.length; i++)
        {
            // The ".*" marks are stripped because these entries are regex patterns and are used
            // here as plain text; row 0 maps to deviceAction[44] (open) and row 1 to
            // deviceAction[45] (close).
            String item = insteadStr[i].replace(".*", "");
            if (voice.contains(item))
            {
                switch (i)
                {
                case 0:
                    voice = voice.replace(item, deviceAction[44]
                            .replace(".*", ""));
                    break;
                case 1:
                    voice = voice.replace(item, deviceAction[45]
                            .replace(".*", ""));
                    break;
                default:
                    break;
                }
            }
        }
        // 灯类别替换
        for (int i = 0; i < lightInsteadStr.length; i++)
        {
            String item = lightInsteadStr[i];
            if (voice.contains(item))
            {
                voice = voice.replace(item, deviceStrType[0]);
            }
        }
        // 设备类型替换
        for (int i = 0; i < deviceStrType.length; i++)
        {
            if (voice.contains(deviceStrType[i].toLowerCase()))
            {
                GLog.d("coco", "devicetype " + i);
                // The position i in voice_device_type_array picks the group of device-type indices
                // added by switchDeviceType.
                switchDeviceType(i);
                voice = replaceString(deviceStrType[i].toLowerCase(), voice);
                result = true;

            }
        }

        this.voiceString = voice;
        return result;
    }

    /**
     * 将语音中匹配到的类型转成设备类型索引，之后按设备类型发送命令
     * 
     * @param type
     */
    private void switchDeviceType(int type)
    {
        switch (type)
        {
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
            deviceTypes.add(44);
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
            deviceTypes.add(14);
            break;
        case 10:
            deviceTypes.add(15);
            break;
        case 11:
            deviceTypes.add(16);
            break;
        case 12:
            GLog.d("coco", " 12");
            deviceTypes.add(22);
            deviceTypes.add(31);
            deviceTypes.add(32);
            deviceTypes.add(33);
            deviceTypes.add(34);
            deviceTypes.add(35);
            break;
        case 13:
            GLog.d("coco", " 13");
            deviceTypes.add(23);
            break;
        case 14:
            deviceTypes.add(40);
            break;
        default:
            break;
        }
    }

    /**
     * Picks the handler and the packet device type from the device-type index. Index 13 and
     * indices 14 to 16 leave the type already held by cmdData, and the curtain and ceiling-lamp
     * handlers build their own packet type. Unknown indices return RECOGNIZE_FAILED.
     */
    private int deviceSelector(String voiceV, VoiceCmdData cmdData)
    {
        int result = RECOGNIZE_FAILED;
        int index = Constant.deviceTypeIndex(cmdData.getDeviceModel()
                .getDevicetype());

        GLog.v("LZP", "index:" + index);

        switch (index)
        {
        case 0:
            cmdData.setDeviceType((byte) 16);
            result = rgbLightAction(voiceV, cmdData);
            break;
        case 1:
        case 11:
        case 12:
        case 25:
            cmdData.setDeviceType((byte) 65);
            result = outletAction(voiceV, cmdData);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 40:
        case 41:
            cmdData.setDeviceType((byte) 32);
            // The index is passed on so irMoteAction can tell TV, box, fan, DVD, air conditioner,
            // projector and IPTV apart against the class constants.
            result = irMoteAction(index, voiceV, cmdData);
            break;
        case 13:
            result = outletAction(voiceV, cmdData);
            break;
        case 14:
        case 15:
        case 16:
            result = switchAction(voiceV, cmdData);
            break;
        case 18:
        case 19:
            cmdData.setDeviceType((byte) 16);
            result = ywLightAction(voiceV, cmdData);
            break;
        case 22:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
            result = curtainJenerationAction(voiceV, cmdData, "CURTAIN_ELEC");
            break;
        case 23:
            cmdData.setDeviceType((byte) 49);
            result = securityDeviceAction(voiceV, cmdData);
            break;
        case 29:
            GLog.v("LZP", "aaaa");
            result = cellingLampAction(voiceV, cmdData, "CELLING_LAMP");
            break;
        case 30:
            GLog.v("LZP", "bbbb");
            result = cellingLampAction(voiceV, cmdData, "SINGLE_CELLING_LAMP");
            break;
        case 37:
            cmdData.setDeviceType((byte) 64);
            result = outletAction(voiceV, cmdData);
            break;
        case 44:
            cmdData.setDeviceType((byte) 64);
            result = outletAction(voiceV, cmdData);
            break;
        default:
            break;

        }

        return result;
    }

    /**
     * Open-type action indices 41 and 44 queue func 0 and close-type 42 and 45 queue func 1; any
     * other index returns 0 (no match).
     */
    private int securityDeviceAction(String voice, VoiceCmdData cmdData)
    {
        int result = 0;
        int index = getIndexAction(deviceAction, voice);

        GLog.v("LZP", "securityDeviceAction index:" + index);

        switch (index)
        {
        case 41:
        case 44:
            insertSecurityActionStr(cmdData, 0);
            result = addCmdList((byte) 0, null, null, null, cmdData);
            break;

        case 42:
        case 45:
            insertSecurityActionStr(cmdData, 1);
            result = addCmdList((byte) 1, null, null, null, cmdData);
            break;
        }
        return result;
    }

    /**
     * Multi-gang switches use two func codes per gang: gang n opens with n*2+1 and closes with
     * n*2+2. Example: switchNum "2" gives 5 for open and 6 for close, and gang 0 gives the same 1
     * and 2 as outletAction.
     */
    private int switchAction(String voiceV, VoiceCmdData cmdData)
    {
        int result = 0;
        int index = getIndexAction(deviceAction, voiceV);
        byte[] handler;
        handler = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel()
                .getRcdeviceaddr());
        int addr = Integer.parseInt(cmdData.getDeviceModel().switchNum);
        switch (index)
        {

        case 44: // "打开"
            insertTheActionStr(cmdData, index);
            result = addCmdList((byte) (addr * 2 + 1),
                    handler, null, null, cmdData);
            break;

        case 45:// "关闭"
            insertTheActionStr(cmdData, index);
            result = addCmdList((byte) (addr * 2 + 2),
                    handler, null, null, cmdData);
            break;
        }
        return result;
    }

    /**
     * Outlet-style devices take func 1 to open and 2 to close; other actions return 0.
     */
    private int outletAction(String voiceV, VoiceCmdData cmdData)
    {
        int result = 0;
        int index = getIndexAction(deviceAction, voiceV);
        byte[] handler;

        handler = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel()
                .getRcdeviceaddr());
        switch (index)
        {
        case 44: // "打开"
            insertTheActionStr(cmdData, index);
            result = addCmdList((byte) 1, handler, null,
                    null, cmdData);
            break;

        case 45:// "关闭"
            insertTheActionStr(cmdData, index);
            result = addCmdList((byte) 2, handler, null,
                    null, cmdData);
            break;
        }
        return result;
    }

    /**
     * Uses the first IR box found in the device's own room. Without one, an error text of room
     * name plus room_no_irmote is stored and the result fails. Index 43 is refused for every type
     * except the fan, and index 0 is refused for the fan, before otherIrAction picks the key.
     */
    private int irMoteAction(int type, String voiceV, VoiceCmdData cmdData)
    {

        int result = RECOGNIZE_FAILED;
        GLog.d("coco", "voiceString " + voiceV);
        int index = getIndexAction(deviceAction, voiceV);

        DeviceModel cmdDevice = getIrmoteAddr(cmdData.getDeviceModel()
                .getRoom());

        GLog.i(TAG, "动作序号:" + index);

        if (cmdDevice == null)
        {
            // 同一个房间没有红外设备
            String romm = cmdData.getDeviceModel().getRoom();
            romm = repalceRoomNameForDatabase(romm);
            String result_str = romm + context.getString(R.string.room_no_irmote);
            errIndex++;
            errResultMap.put(errIndex, result_str);
        }
        else
        {
            switch (type)
            {
            case TV:
            case TVBOX:
            case FAN:
            case DVD:
            case PROJECTOR:
            case IPTV:
                if (type != FAN && index == 43)
                {
                    result = RECOGNIZE_FAILED;
                    break;
                }
                if (type == FAN && index == 0)
                {
                    result = RECOGNIZE_FAILED;
                    break;
                }
                result = otherIrAction(index, cmdDevice, cmdData);
                break;
            case KT:
                result = ktAction(index, cmdDevice, voiceV, cmdData);
                break;
            case CURTAIN:
                result = curtainAction(index, cmdDevice, cmdData);
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * 窗帘红外
     * 
     * @param index
     * @param irBox
     * @param cmdData
     * @return
     */
    private int curtainAction(int index, DeviceModel irBox,
            VoiceCmdData cmdData)
    {
        int result = RECOGNIZE_FAILED;
        GLog.d("coco", "curtain Action " + index);
        switch (index)
        {

        case 38:
            insertTheActionStr(cmdData, index);
            result = addIrmoteDataCmd("101", irBox,
                    cmdData);
            break;

        case 44: // "打开"
            insertTheActionStr(cmdData, index);
            result = addIrmoteDataCmd("100", irBox,
                    cmdData);
            break;
        case 45:// "关闭"
            insertTheActionStr(cmdData, index);
            result = addIrmoteDataCmd("102", irBox,
                    cmdData);
            break;
        }
        return result;
    }

    /**
     * 除了空调之外的红外动作
     * 
     * @param index
     * @param irBox
     * @param cmdData
     * @return
     */
    private int otherIrAction(int index, DeviceModel irBox,
            VoiceCmdData cmdData)
    {
        int result = RECOGNIZE_FAILED;
        switch (index)
        {
        case 0: // "静音"
            insertTheActionStr(cmdData, index);
            String contrlCmd = "101";
            if (cmdData.getDeviceModel().getDevicetype()
                    .equals("IPTV"))
            {
                GLog.v("LZP", "IPTV的静音:tag = 114");
                contrlCmd = "114";
            }
            else if (cmdData.getDeviceModel().getDevicetype()
                    .equals("PROJECTOR"))
            {
                GLog.v("LZP", "PROJECTOR的静音:tag = 117");
                contrlCmd = "117";
            }

            result = addIrmoteDataCmd(contrlCmd, irBox, cmdData);
            break;

        case 43:
            insertTheActionStr(cmdData, index);
            result = addIrmoteDataCmd("101", irBox,
                    cmdData);
            break;

        case 44: // "打开"
        case 45:// "关闭"
            insertTheActionStr(cmdData, index);
            String contrlCmd1 = "100";

            if (cmdData.getDeviceModel().getDevicetype()
                    .equals("PROJECTOR") && index == 45)
            {
                contrlCmd1 = "101";
            }
            result = addIrmoteDataCmd(contrlCmd1, irBox, cmdData);
            break;

        default:
            break;
        }
        return result;
    }

    /**
     * 空调红外动作
     * 
     * @param index
     * @param irBox
     * @param str
     * @param cmdData
     * @return
     */
    private int ktAction(int index, DeviceModel irBox, String str,
            VoiceCmdData cmdData)
    {
        int currentTemp = 200;
        int result = RECOGNIZE_FAILED;
        String[] modeStr = context.getResources().getStringArray(
                R.array.voice_kt_array);
        if (str.contains(modeStr[1]))
        {
            currentTemp -= 100;
        }
        switch (index)
        {
        // 温度为 index + 13
        case 1:
        case 2:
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
            insertTheActionStr(cmdData, index);
            Map<String, String> tempKt = new HashMap<String, String>();
            tempKt.put("temperature", "" + (index + 13));
            tempKt.put("rcdeviceaddr", cmdData.getDeviceModel()
                    .getRcdeviceaddr());
            // The temperature is recorded in the shared ktTemp list before the key lookup, so it
            // is kept even when no learned code exists.
            ktTemp.add(tempKt);
            result = addIrmoteDataCmd(currentTemp + index + 13 + "", irBox,
                    cmdData);
            cmdData.addResult((index + 13) + "");
            cmdData.addResult(modeStr[2]);
            break;
        case 44: // "打开"
            insertTheActionStr(cmdData, index);
            result = addIrmoteDataCmd("101", irBox,
                    cmdData);
            break;

        case 45:// "关闭"

            insertTheActionStr(cmdData, index);
            result = addIrmoteDataCmd("100", irBox,
                    cmdData);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Looks up the IR code and, if one exists, queues a packet to the IR box with the raw form
     * from IRCodeService.GetRaw. A missing code stores result text plus isNoIrmoteData as an error
     * and returns 3. func is reset to 4 first because getIrCmd may set it to 20 for this command
     * only.
     */
    private int addIrmoteDataCmd(String button, DeviceModel irBox,
            VoiceCmdData cmdData)
    {
        int result = RECOGNIZE_FAILED;
        func = 4;
        String contrlCmd = getIrCmd(button, cmdData, irBox);
        if (contrlCmd == null || contrlCmd.length() == 0)
        {
            // 没有遥控学习数据
            String result_str = cmdData.getResult() + isNoIrmoteData;
            errIndex++;
            errResultMap.put(errIndex, result_str);
            result = RECOGNIZEZ_IR_DEVICE_CMD_NOT_FOUND;
        }
        else
        {
            byte[] handler = ConvertUtils.boxAddrStringToByteArray(irBox
                    .getRcdeviceaddr());
            String tag = ConvertUtils.boxAddrByteArrayToString(handler);
            GLog.d("coco", "box addr :" + tag);
            // IRRFMOTE boxes take packet device type 1 and the box's own version instead of the
            // type set by deviceSelector.
            if (irBox.getDevicetype().equals("IRRFMOTE"))
            {
                cmdData.setDeviceType((byte) 1);
                cmdData.setDeviceVersion(irBox.getDeviceversion() + "");
            }
            result = addCmdList(func, handler,
                    new IRCodeService().GetRaw(contrlCmd), null, cmdData);
        }
        return result;
    }

    /**
     * Returns the control code for a key name, or null. Air-conditioner key "101" is first
     * rewritten from the unit's current state: temperature plus 100 in mode 5, plus 200 otherwise
     * (24 degrees in mode 5 gives "124"). A learned key wins unless it records a box type
     * different from this box; otherwise only IRMOTE_V2 boxes get a code from the device's own key
     * table. The key name must be numeric for the air-conditioner check.
     */
    private String getIrCmd(String contrlCmd, VoiceCmdData cmdData,
            DeviceModel irBox)
    {
        if (cmdData.getDeviceModel().getDevicetype()
                .equals("KT"))
        {
            AirDevice airDev = new AirDevice(context, irBox,
                    cmdData.getDeviceModel());
            if (Integer.valueOf(contrlCmd).intValue() == 101)
            {
                int temp = airDev.getAirTemperature();
                int model = airDev.getAirMode();
                // 模式为5时按键+100，否则+200
                if (5 == model)
                {
                    contrlCmd = (temp + 100) + "";
                }
                else
                {
                    contrlCmd = (temp + 200) + "";
                }
                GLog.v("LZP", "key:" + contrlCmd);
            }
        }
        String result = null;
        String devCmd;

        DeviceKeysModel devModel = DeviceKeyManager.getInstance()
                .getAllDeviceKeysByNameDeviceName(contrlCmd,
                        cmdData.getDeviceModel().getName());

        if (devModel != null)
        {
            if (devModel.getIrmoteBoxType() != null)
            {
                // 按键类型和红外类型不一样，不加入控制命令
                if (!irBox.getDevicetype().equals(devModel.getIrmoteBoxType()))
                {
                    result = null;
                }
                else
                {
                    result = devModel.getControlcmd();
                }
            }
            else
            {
                result = devModel.getControlcmd();
            }
        }
        else
        {
            if (irBox.getDevicetype().equals("IRMOTE_V2"))
            {
                IrBaseDevice irdev = null;
                if (cmdData.getDeviceModel().getDevicetype()
                        .equals("KT"))
                {
                    irdev = new AirDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else if (cmdData.getDeviceModel().getDevicetype()
                        .equals("TVBOX"))
                {

                    irdev = new TVBOXDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else if (cmdData.getDeviceModel().getDevicetype()
                        .equals("TV"))
                {

                    irdev = new TVDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else if (cmdData.getDeviceModel().getDevicetype()
                        .equals("DVD"))
                {

                    irdev = new DvdDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else if (cmdData.getDeviceModel().getDevicetype()
                        .equals("FAN"))
                {

                    irdev = new FanDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else if (cmdData.getDeviceModel().getDevicetype()
                        .equals("PROJECTOR"))
                {

                    irdev = new ProjectorDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else if (cmdData.getDeviceModel().getDevicetype()
                        .equals("IPTV"))
                {

                    irdev = new IPTVDevice(context, irBox,
                            cmdData.getDeviceModel());

                }
                else
                {

                    irdev = new IrBaseDevice(context, irBox,
                            cmdData.getDeviceModel());

                }

                // getDbDeviceKeys must run before getDeviceKeysHxwModel is read, since the model
                // is checked right after loading.
                irdev.getDbDeviceKeys();
                if (irdev.getDeviceKeysHxwModel() != null)
                {
                    devCmd = ConvertUtils.bytesToHexString(irdev
                            .explainHxwData(contrlCmd));
                    result = devCmd;
                    // Codes produced by explainHxwData are sent with func 20 instead of the
                    // default 4.
                    func = 20;
                }
                else
                {
                    result = null;
                }

            }
            else
            {
                result = null;
            }

        }
        return result;
    }

    /**
     * Returns the first IR device DeviceManager lists for the room, or null when the room has
     * none.
     */
    private DeviceModel getIrmoteAddr(String roomName)
    {
        List<DeviceModel> deviceModels = DeviceManager.getInstance()
                .getAllIRDeviceByRoom(roomName);
        return deviceModels.size() > 0 ? deviceModels.get(0) : null;
    }

    /**
     * Resolves the action index and the device address, then leaves the packet building to
     * executeRGBLightAction.
     */
    private int rgbLightAction(String voiceV, VoiceCmdData cmdData)
    {
        int index = getIndexAction(deviceAction, voiceV);
        byte[] handler = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel()
                .getRcdeviceaddr());
        return executeRGBLightAction(index, handler, cmdData);
    }

    /**
     * Same as rgbLightAction but for yellow/white lights through executeYWLightAction.
     */
    private int ywLightAction(String voiceV, VoiceCmdData cmdData)
    {
        int index = getIndexAction(deviceAction, voiceV);
        byte[] handler = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel()
                .getRcdeviceaddr());
        return executeYWLightAction(index, handler, cmdData);
    }

    /**
     * Sends curtain commands with the payload stored by a scene, or with hex "0" for open and "64"
     * for close when none is stored; any other action fails. The address string may list several
     * addresses split by "&", and each gets its own VoiceCmdData, sequence number and func 2
     * packet.
     */
    private int curtainJenerationAction(String voiceV, VoiceCmdData cmdData,
            String action)
    {

        String data;
        String addrs = cmdData.getDeviceModel().getRcdeviceaddr();
        byte deviceVer = (byte) cmdData.getDeviceModel().getDeviceversion();
        byte type = ConvertUtils.deviceTypeToByte(action);
        int index = getIndexAction(deviceAction, voiceV);
        data = cmdData.getCmdData();

        if (data == null || data.length() < 1)
        {
            switch (index)
            {
            case 44: // "打开"
                insertTheActionStr(cmdData, index);
                data = "0";
                break;

            case 45:// "关闭"
                insertTheActionStr(cmdData, index);
                data = "64";
                break;
            default:
                return RECOGNIZE_FAILED;

            }
        }

        // 地址可能有多个，用 & 分隔
        String[] add = addrs.split("&");

        for (int i = 0; i < add.length; i++)
        {
            int seq = networkService.getSeq(seqH);
            GLog.v("LZP", add[i] + " seq:" + seq);
            VoiceCmdData datacmd = new VoiceCmdData(cmdData.getDeviceModel(),
                    cmdData.getResult());

            Packet pkt = new Packet(type, deviceVer,
                    (byte) 2, seq,
                    ConvertUtils.boxAddrStringToByteArray(add[i]),
                    ConvertUtils.hexStringToBytes(data), null);
            // The original cmdData ends with the last address's seq, but only the per-address
            // copies go into listCmdData.
            cmdData.setSeq(seq);
            datacmd.setUDPDataPacket(pkt);
            synchronized (listCmdData)
            {
                listCmdData.add(datacmd);
            }
        }
        return RECOGNIZE_SUCCESS;
    }

    /**
     * Ceiling lamps use type byte 0x50 for CELLING_LAMP and 0x4d for SINGLE_CELLING_LAMP; open
     * sends 0x25 or 0x26 and close 0x29 or 0x22 to addCellingLampActionCMD. Actions other than
     * open and close fail.
     */
    private int cellingLampAction(String voiceV, VoiceCmdData cmdData,
            String action)
    {
        int result = RECOGNIZE_SUCCESS;
        byte type = 0;
        if (action.equals("CELLING_LAMP"))
        {
            type = (byte) 0x50;
        }
        else if (action.equals("SINGLE_CELLING_LAMP"))
        {
            type = (byte) 0x4d;
        }

        byte defType = type;
        int index = getIndexAction(deviceAction, voiceV);

        String handler;
        handler = cmdData.getDeviceModel().getRcdeviceaddr();

        GLog.v("LZP", "index:" + index + " Add:"
                + cmdData.getDeviceModel().getRcdeviceaddr());

        switch (index)
        {

        case 44: // "打开"
            insertTheActionStr(cmdData, index);
            if (defType == (byte) 0x50)
            {
                addCellingLampActionCMD(cmdData, handler, (byte) 0x25, defType);
            }
            else if (defType == (byte) 0x4d)
            {
                addCellingLampActionCMD(cmdData, handler, (byte) 0x26, defType);
            }

            break;

        case 45:// "关闭"
            insertTheActionStr(cmdData, index);
            if (defType == (byte) 0x50)
            {
                addCellingLampActionCMD(cmdData, handler, (byte) 0x29, defType);
            }
            else if (defType == (byte) 0x4d)
            {
                addCellingLampActionCMD(cmdData, handler, (byte) 0x22, defType);
            }
            break;
        default:
            result = RECOGNIZE_FAILED;
            break;
        }
        return result;
    }

    /**
     * Builds an 8-byte frame: 0x53, the lamp type, the command, two zero bytes, the first two
     * address bytes and a checksum. Example: 0x53 + 0x50 + 0x25 + 0 + 0 + 0x01 + 0x02 = 203,
     * stored as byte 0xCB. It is sent as packet type 0, version 1, func 0xC0 with a zero 8-byte
     * handler, so the address string must yield at least two bytes.
     */
    private boolean addCellingLampActionCMD(VoiceCmdData cmdData, String handler,
            byte data, byte dType)
    {

        byte[] sendData = new byte[8];

        sendData[0] = (byte) 0x53;
        sendData[1] = dType;
        sendData[2] = data;
        sendData[3] = (byte) 0x00;
        sendData[4] = (byte) 0x00;
        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(handler);
        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
        sendData[5] = addTemp[0];
        sendData[6] = addTemp[1];
        // 末字节为前七个字节之和
        sendData[7] = (byte) (sendData[0] + sendData[1] + sendData[2]
                + sendData[3] + sendData[4] + sendData[5] + sendData[6]);

        int seq = networkService.getSeq(seqH);
        Packet pkt = new Packet((byte) 0,
                (byte) 1, (byte) -64,
                seq, new byte[8], sendData, null);

        cmdData.setSeq(seq);
        cmdData.setUDPDataPacket(pkt);
        synchronized (listCmdData)
        {
            listCmdData.add(cmdData);
        }
        return true;
    }

    /**
     * Handles RGB light actions and returns success for every listed index. Colour cases write
     * 16-bit channel values as high/low byte pairs in order red, green, blue, white, so 1 then 255
     * means 511. Off is func 2, on func 1, scene colours func 3 with stored hex data, and indices
     * 36 and 37 send func 4 with payload {1}.
     */
    private int executeRGBLightAction(int index, byte[] handler,
            VoiceCmdData cmdData)
    {
        byte[] otherData;
        int result = RECOGNIZE_SUCCESS;
        String[] action = context.getResources().getStringArray(
                R.array.voice_rgbligt_ation_array);
        switch (index)
        {
        case 16:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[0] = 1;
            otherData[1] = (byte) 255;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 17:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[2] = 1;
            otherData[3] = (byte) 255;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 18:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[4] = 1;
            otherData[5] = (byte) 255;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 19:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[6] = 1;
            otherData[7] = (byte) 255;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;

        // Mixed colours are single 8-bit values in the low bytes: here red 255 and green 216, with
        // blue and white 0.
        case 20:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[1] = (byte) 255;
            otherData[3] = (byte) 216;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 21:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[1] = (byte) 139;
            otherData[5] = (byte) 255;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 22:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[1] = (byte) 255;
            otherData[3] = (byte) 72;
            otherData[5] = (byte) 253;
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;

        case 23:
        case 45:// "关闭"
            // Off reports the phrase at index 1 instead of the action's own index.
            insertTheActionStr(cmdData, 1);
            addCmdList((byte) 2, handler, null,
                    null, cmdData);
            break;

        // Colour change and brightness actions send func -1 as a status query and record the
        // wanted action; secondaryAction finishes them when the reply comes back.
        case 24:// "变换色彩"
        case 35:
            cmdData.setSecondaryAction(index);
            addCmdList((byte) -1, handler,
                    null, null, cmdData);
            cmdData.addResult(deviceAction[26]);
            break;
        case 25:
        case 26:
        case 39:
        case 40:

            cmdData.setSecondaryAction(index);
            addCmdList((byte) -1, handler,
                    null, null, cmdData);
            if (index == 25)
            {
                cmdData.addResult(action[0]);
            }
            else if (index == 26)
            {
                cmdData.addResult(action[1]);
            }
            else if (index == 39)
            {
                cmdData.addResult(action[3]);
            }
            else
            {
                cmdData.addResult(action[4]);
            }
            break;
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
            insertTheActionStr(cmdData, index);
            addCmdList((byte) 3, handler,
                    ConvertUtils.hexStringToBytes(cmdData.getCmdData()), null,
                    cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 44:// "打开"
            insertTheActionStr(cmdData, index);
            addCmdList((byte) 1, handler, null, null,
                    cmdData);
            break;

        case 36:
        case 37:
            insertTheActionStr(cmdData, index);
            addCmdList((byte) 4, handler,
                    new byte[] { 1 }, null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;

        default:
            result = RECOGNIZE_FAILED;
            break;
        }

        return result;
    }

    /**
     * Adds the spoken phrase for an action index, using the last phrase for indices past the
     * array's end. Example: index 44 with a 10-entry array adds the entry at position 9.
     */
    private void insertTheActionStr(VoiceCmdData cmdData, int index)
    {
        if (index > speekArray.length - 1)
        {
            cmdData.addResult(speekArray[speekArray.length - 1]);
        }
        else
        {
            cmdData.addResult(speekArray[index]);
        }
    }
    
    /**
     * securityDeviceAction passes 0 for open-type and 1 for close-type actions.
     */
    private void insertSecurityActionStr(VoiceCmdData cmdData, int index)
    {
        if (index > securityArray.length - 1)
        {
            cmdData.addResult(securityArray[speekArray.length - 1]);
        }
        else
        {
            cmdData.addResult(securityArray[index]);
        }
    }

    /**
     * Adjusts a yellow/white light's brightness from its status reply. Status byte 2 ends with
     * false and sends nothing. Yellow comes from bytes 6-7 and white from 8-9; both are scaled so
     * the brighter one is 1 and brightness is that channel's share of full. Example: yellow at 40%
     * and white at 20% gives brightness 40 with ratios 1 and 0.5; brighter adds 10 to 50, which
     * snaps to 100, while dimmer gives 30, which snaps to 5. The result is held between 5 and 100
     * and sent at once.
     */
    private boolean ywLightSecondaryAction(int action, byte[] data,
            VoiceCmdData cmdData)
    {
        boolean result = true;
        int status = data[0];
        if (status == 2)
        {
            result = false;

            GLog.d("sky", "ywLightSecondaryAction  close");
        }
        else
        {
            int yellow = ((data[6] & 0xff) * 256 + (data[7] & 0xff));
            int white = ((data[8] & 0xff) * 256 + (data[9] & 0xff));
            GLog.d("sky", "return Data:yellow " + yellow + "white " + white);
            float yellowPerc = (float) yellow / (float) YWLightDevice.yellowfixfull;
            float whitePerc = (float) white / (float) YWLightDevice.whitefixfull;
            float brightPerc = yellowPerc > whitePerc ? yellowPerc : whitePerc;// 最大值
            yellowPerc = yellowPerc / brightPerc;// 放大到1
            whitePerc = whitePerc / brightPerc;
            int seekPosition = Math.round((100 * brightPerc));
            if (action == 26)
            {
                seekPosition = seekPosition + 10;
                if (seekPosition >= 30)
                {
                    seekPosition = 100;
                }
                else if (seekPosition > 5)
                {
                    seekPosition = 30;
                }
            }
            else if (action == 25)
            {
                seekPosition = seekPosition - 10;
                if (seekPosition > 30)
                {
                    seekPosition = 30;
                }
                else if (seekPosition > 5)
                {
                    seekPosition = 5;
                }
            }
            else if (action == 39)
            {
                seekPosition = 5;
            }
            else if (action == 40)
            { // 全亮
                seekPosition = 100;
            }
            if (seekPosition > 100)
            {
                seekPosition = 100;
            }
            if (seekPosition < 5)
            {
                seekPosition = 5;
            }

            brightPerc = seekPosition / (float) 100L;// 计算得出target led亮度比例
            yellow = Math.round(YWLightDevice.yellowfixfull * brightPerc
                    * yellowPerc);
            white = Math.round(YWLightDevice.whitefixfull * brightPerc
                    * whitePerc);

            // Values are split into high and low bytes at positions 4-5 (yellow) and 6-7 (white),
            // the layout executeYWLightAction uses.
            byte yellowHigh = (byte) (yellow >> 8 & 0xff);
            byte yellowLow = (byte) (yellow & 0xff);
            byte whiteHigh = (byte) (white >> 8 & 0xff);
            byte whiteLow = (byte) (white & 0xff);

            byte[] otherData = new byte[8];
            otherData[4] = yellowHigh;
            otherData[5] = yellowLow;
            otherData[6] = whiteHigh;
            otherData[7] = whiteLow;

            byte[] handler = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel()
                    .getRcdeviceaddr());
            addCmdList((byte) 3, handler,
                    otherData, null, cmdData);
            // Sent here directly, because parsing has already finished by the time the status
            // reply arrives.
            networkService.sendPkt(cmdData.getUDPDataPacket(),
                    cmdData.getDeviceModel().getModelMap());
            voiceQueueCmd.add(cmdData);
        }

        return result;
    }

    /**
     * Picks a random yellow/white split that sums to yellowfixfull and a random brightness from 0
     * to 0.99, then sends it at once; a status byte of 2 returns false and sends nothing.
     */
    private boolean ywLightSecondaryChangeColor(byte[] data, VoiceCmdData cmdData)
    {
        boolean result = true;
        if (data[0] == 2)
        {
            result = false;
        }
        else
        {
            int yellow = (new Random().nextInt(YWLightDevice.yellowfixfull));
            int white = YWLightDevice.yellowfixfull - yellow;
            float brightPerc = (new Random().nextInt(100)) / (float) 100;// 随机亮度

            yellow = Math.round(yellow * brightPerc);
            white = Math.round(white * brightPerc);

            byte yellowHigh = (byte) (yellow >> 8 & 0xff);
            byte yellowLow = (byte) (yellow & 0xff);
            byte whiteHigh = (byte) (white >> 8 & 0xff);
            byte whiteLow = (byte) (white & 0xff);

            byte[] otherData = new byte[8];
            otherData[4] = yellowHigh;
            otherData[5] = yellowLow;
            otherData[6] = whiteHigh;
            otherData[7] = whiteLow;

            byte[] handler = ConvertUtils.boxAddrStringToByteArray(cmdData.getDeviceModel()
                    .getRcdeviceaddr());
            addCmdList((byte) 3, handler, otherData, null,
                    cmdData);

            networkService.sendPkt(cmdData.getUDPDataPacket(),
                    cmdData.getDeviceModel().getModelMap());
            voiceQueueCmd.add(cmdData);
        }

        return result;
    }

    /**
     * Handles yellow/white light actions: 19 sets bytes 6-7 to 0x01FF and 20 sets bytes 4-5,
     * brightness actions queue a func -1 status query, 44 sends func 1 and 23 or 45 send func 2.
     * Other indices fail.
     */
    private int executeYWLightAction(int index, byte[] handler,
            VoiceCmdData cmdData)
    {
        byte[] otherData;
        int result = RECOGNIZE_SUCCESS;
        String[] action = context.getResources().getStringArray(
                R.array.voice_rgbligt_ation_array);
        switch (index)
        {
        case 19:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[6] = 1;
            otherData[7] = (byte) 255;
            addCmdList((byte) 3, handler,
                    otherData, null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;
        case 20:
            insertTheActionStr(cmdData, index);
            otherData = new byte[8];
            otherData[4] = 1;
            otherData[5] = (byte) 255;
            addCmdList((byte) 3, handler,
                    otherData, null, cmdData);
            cmdData.addResult(deviceAction[index]);
            break;

        case 25:
        case 26:
        case 39:
        case 40:
            GLog.d("sky", "tiao liang and an ");
            cmdData.setSecondaryAction(index);
            addCmdList((byte) -1, handler,
                    null, null, cmdData);
            if (index == 25)
            {
                cmdData.addResult(action[0]);
            }
            else if (index == 26)
            {
                cmdData.addResult(action[1]);
            }
            else if (index == 39)
            {
                cmdData.addResult(action[3]);
            }
            else
            {
                cmdData.addResult(action[4]);
            }
            break;

        case 44:// "打开"
            GLog.d("sky", "ywlight open");
            insertTheActionStr(cmdData, index);
            addCmdList((byte) 1, handler, null, null,
                    cmdData);
            break;
        case 23:
        case 45:// "关闭"
            GLog.d("sky", "ywlight close");
            insertTheActionStr(cmdData, 1);
            addCmdList((byte) 2, handler, null, null,
                    cmdData);
            break;
        default:
            result = RECOGNIZE_FAILED;
            break;
        }

        return result;
    }

    /**
     * Picks a random RGB colour but keeps the light's current brightness. Brightness is white over
     * whitefixfull when white is on, otherwise the largest RGB channel over redfixfull. Each new
     * channel is 50 to 509, and all three are lowered or raised by the difference between new and
     * old peaks. Example: with white off, an old peak of 300 and a new random peak of 400 lower
     * every channel by 100. Bytes 6-7 (white) stay 0.
     */
    private boolean rgbLightSecondaryChangeColor(byte[] data, VoiceCmdData cmdData)
    {
        byte[] otherData;
        boolean result = true;
        int key = data[0];
        // Reply channels are read from bytes 2 to 9 as 16-bit high/low pairs; byte 0 is the on/off
        // status.
        short currentLightRedVal = (short) ((data[2] << 8 & 0xFF00)
                + (data[3] & 0xFF));
        short currentLightGreenVal = (short) ((data[4] << 8 & 0xFF00)
                + (data[5] & 0xFF));
        short currentLightBlueVal = (short) ((data[6] << 8 & 0xFF00)
                + (data[7] & 0xFF));
        short currentLightWhiteVal = (short) ((data[8] << 8 & 0xFF00)
                + (data[9] & 0xFF));
        if (key == 2)
        {
            result = false;
        }
        else
        {
            float percNumUse;
            if (currentLightWhiteVal > 0)
            {
                percNumUse = (float) currentLightWhiteVal
                        / (float) RGBLightDevice.whitefixfull;
            }
            else
            {
                short maxNum = currentLightRedVal > currentLightGreenVal ? currentLightRedVal
                        : currentLightGreenVal;
                if (maxNum <= currentLightBlueVal)
                {
                    maxNum = currentLightBlueVal;
                }
                percNumUse = (float) maxNum / (float) RGBLightDevice.redfixfull;
            }

            currentLightRedVal = (short) (new Random().nextInt(460) + 50);
            currentLightGreenVal = (short) (new Random().nextInt(460) + 50);
            currentLightBlueVal = (short) (new Random().nextInt(460) + 50);
            short newMaxNum = currentLightRedVal > currentLightGreenVal ? currentLightRedVal
                    : currentLightGreenVal;
            if (newMaxNum <= currentLightBlueVal)
            {
                newMaxNum = currentLightBlueVal;
            }
            float newPerc = (float) newMaxNum / (float) RGBLightDevice.redfixfull;
            if (newPerc != percNumUse)
            {
                currentLightRedVal = (short) (int) (currentLightRedVal
                        - (newPerc - percNumUse) * RGBLightDevice.redfixfull);
                currentLightGreenVal = (short) (int) (currentLightGreenVal
                        - (newPerc - percNumUse) * RGBLightDevice.redfixfull);
                currentLightBlueVal = (short) (int) (currentLightBlueVal
                        - (newPerc - percNumUse) * RGBLightDevice.redfixfull);
            }
            otherData = new byte[8];
            otherData[0] = (byte) (currentLightRedVal >> 8 & 0xff);
            otherData[1] = (byte) (currentLightRedVal & 0xff);
            otherData[2] = (byte) (currentLightGreenVal >> 8 & 0xff);
            otherData[3] = (byte) (currentLightGreenVal & 0xff);
            otherData[4] = (byte) (currentLightBlueVal >> 8 & 0xff);
            otherData[5] = (byte) (currentLightBlueVal & 0xff);
            byte[] handler = ConvertUtils
                    .boxAddrStringToByteArray(cmdData.getDeviceModel()
                            .getRcdeviceaddr());
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            networkService.sendPkt(cmdData.getUDPDataPacket(),
                    cmdData.getDeviceModel().getModelMap());
            voiceQueueCmd.add(cmdData);
        }
        return result;
    }

    /**
     * Brightens or dims an RGB light from its status reply, keeping the colour ratios. The
     * brightness percent snaps like the yellow/white version but with steps 50 and 15: from 40,
     * brighter gives 50, which becomes 100, and dimmer gives 30, which becomes 15. The result is
     * held between 15 and 100. When white is on only white is rescaled and RGB set to 0; otherwise
     * each channel is full scale times percent times its ratio to the peak, clamped to its full
     * value.
     */
    private boolean rgbLightSecondaryAction(int index, byte[] data,
            VoiceCmdData cmdData)
    {
        boolean result = true;
        short maxNumber = 0;
        int key = data[0];
        short currentLightRedVal = (short) ((data[2] << 8 & 0xFF00)
                + (data[3] & 0xFF));
        short currentLightGreenVal = (short) ((data[4] << 8 & 0xFF00)
                + (data[5] & 0xFF));
        short currentLightBlueVal = (short) ((data[6] << 8 & 0xFF00)
                + (data[7] & 0xFF));
        short currentLightWhiteVal = (short) ((data[8] << 8 & 0xFF00)
                + (data[9] & 0xFF));
        if (key == 2)
        {
            result = false;
        }
        else
        {
            float percNumUse;
            if (currentLightWhiteVal > 0)
            {
                percNumUse = (float) currentLightWhiteVal
                        / (float) RGBLightDevice.whitefixfull;
            }
            else
            {
                maxNumber = currentLightRedVal > currentLightGreenVal ? currentLightRedVal
                        : currentLightGreenVal;
                if (maxNumber <= currentLightBlueVal)
                {
                    maxNumber = currentLightBlueVal;
                }
                percNumUse = (float) maxNumber / (float) RGBLightDevice.redfixfull;
            }
            int seekPosition = Math.round(100.0F * percNumUse);
            if (index == 26)
            {
                seekPosition += 10;
                if (seekPosition >= 50)
                {
                    seekPosition = 100;
                }
                else if (seekPosition > 15)
                {
                    seekPosition = 50;
                }
            }
            else if (index == 25)
            {
                seekPosition -= 10;
                if (seekPosition > 50)
                {
                    seekPosition = 50;
                }
                else if (seekPosition > 15)
                {
                    seekPosition = 15;
                }
            }
            else if (index == 39)
            {
                seekPosition = 15;
            }
            else if (index == 40)
            { // 全亮
                seekPosition = 100;
            }
            if (seekPosition > 100)
            {
                seekPosition = 100;
            }
            if (seekPosition < 15)
            {
                seekPosition = 15;
            }
            percNumUse = (float) seekPosition / (float) 100;
            float redPerc = (float) currentLightRedVal
                    / maxNumber;
            float greenPerc = (float) currentLightGreenVal
                    / maxNumber;
            float bluePerc = (float) currentLightBlueVal
                    / maxNumber;
            int redNum = Math
                    .round(RGBLightDevice.redfixfull * percNumUse);
            redNum = Math.round(redNum * redPerc);
            if (redNum < 0)
            {
                redNum = 0;
            }
            if (redNum > RGBLightDevice.redfixfull)
            {
                redNum = RGBLightDevice.redfixfull;
            }
            int greenNum = Math
                    .round(RGBLightDevice.greenfixfull * percNumUse);
            greenNum = Math.round(greenNum * greenPerc);
            if (greenNum < 0)
            {
                greenNum = 0;
            }
            if (greenNum > RGBLightDevice.greenfixfull)
            {
                greenNum = RGBLightDevice.greenfixfull;
            }
            int blueNum = Math
                    .round(RGBLightDevice.bluefixfull * percNumUse);
            blueNum = Math.round(blueNum * bluePerc);
            if (blueNum < 0)
            {
                blueNum = 0;
            }
            if (blueNum > RGBLightDevice.bluefixfull)
            {
                blueNum = RGBLightDevice.bluefixfull;
            }
            if (currentLightWhiteVal > 0)
            {
                currentLightWhiteVal = (short) Math.round(
                        RGBLightDevice.whitefixfull * percNumUse);
                currentLightRedVal = 0;
                currentLightGreenVal = 0;
                currentLightBlueVal = 0;
            }
            else
            {
                currentLightWhiteVal = 0;
                currentLightRedVal = (short) redNum;
                currentLightGreenVal = (short) greenNum;
                currentLightBlueVal = (short) blueNum;
            }
            byte[] otherData = new byte[8];
            otherData[0] = (byte) (currentLightRedVal >> 8 & 0xff);
            otherData[1] = (byte) (currentLightRedVal & 0xff);
            otherData[2] = (byte) (currentLightGreenVal >> 8 & 0xff);
            otherData[3] = (byte) (currentLightGreenVal & 0xff);
            otherData[4] = (byte) (currentLightBlueVal >> 8 & 0xff);
            otherData[5] = (byte) (currentLightBlueVal & 0xff);
            otherData[6] = (byte) (currentLightWhiteVal >> 8 & 0xff);
            otherData[7] = (byte) (currentLightWhiteVal & 0xff);
            byte[] handler = ConvertUtils
                    .boxAddrStringToByteArray(cmdData.getDeviceModel()
                            .getRcdeviceaddr());
            addCmdList((byte) 3, handler, otherData,
                    null, cmdData);
            networkService.sendPkt(cmdData.getUDPDataPacket(),
                    cmdData.getDeviceModel().getModelMap());
            voiceQueueCmd.add(cmdData);
        }
        return result;
    }

    /**
     * 添加命令到发送队列
     */
    private int addCmdList(byte func, byte[] handler, byte[] extData,
            byte[] extData2, VoiceCmdData cmdData)
    {
        int seq = networkService.getSeq(seqH);
        GLog.v("LZP", "seq:" + seq);
        Packet pkt = new Packet(cmdData.getDeviceType(),
                cmdData.getDeviceVersion(), func, seq, handler, extData, extData2);
        cmdData.setSeq(seq);
        cmdData.setUDPDataPacket(pkt);
        synchronized (listCmdData)
        {
            listCmdData.add(cmdData);

        }
        return RECOGNIZE_SUCCESS;
    }

    /**
     * 获取命令索引
     * 
     * @param list
     * @param voice
     * @return
     */
    private int getIndexAction(String[] list, String voice)
    {
        int index = -1;
        String str = voice;
        if (!isChinese)
        {
            str = voice.toLowerCase();
        }
        if (str.matches(".*" + keyName + ".*"))
        {
            str = str.replace(keyName, "");
        }
        GLog.d("coco", "str " + str);

        for (int i = list.length - 1; i >= 0; i--)
        {
            GLog.d("coco", "src[" + i + "] " + list[i]);
            if (str.matches(list[i]))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Removes only the first occurrence of container. Example: removing "lamp" from "open lamp
     * lamp" gives "open  lamp"; text without it is returned unchanged.
     */
    private String replaceString(String container, String containee)
    {
        int index = 0;
        index = containee.indexOf(container);
        String retStr = containee;
        if (index > -1)
        {
            retStr = retStr.substring(0, index)
                    + retStr.substring(index + container.length());
        }
        return retStr;
    }

    /**
     * Completes a colour-change or brightness command once the light's status reply arrives,
     * choosing the yellow/white or RGB variant by whether the device type contains "YWLIGHT". When
     * the light reports off, the result text becomes room name plus device name plus action[2].
     * The pending action is reset to -1 so the same reply is not handled twice.
     */
    public boolean secondaryAction(VoiceCmdData cmdData, Packet dataPacket)
    {
        boolean result = false;
        String[] action = context.getResources().getStringArray(
                R.array.voice_rgbligt_ation_array);
        int seAction = cmdData.getSecondaryAction();
        switch (seAction)
        {
        case 24:// "变换色彩"
        case 35:
            if (cmdData.getDeviceModel().getDevicetype().contains("YWLIGHT"))
            {
                result = ywLightSecondaryChangeColor(dataPacket.getData(), cmdData);
            }
            else
            {
                result = rgbLightSecondaryChangeColor(dataPacket.getData(), cmdData);
            }
            if (!result)
            {
                cmdData.setResult(repalceRoomNameForDatabase(cmdData.getDeviceModel()
                        .getRoom()) + cmdData.getDeviceModel().getName()
                        + action[2]);
            }
            break;
        case 25:
        case 26:
        case 39:
        case 40:
            if (cmdData.getDeviceModel().getDevicetype().contains("YWLIGHT"))
            {
                result = ywLightSecondaryAction(seAction, dataPacket.getData(),
                        cmdData);
            }
            else
            {
                result = rgbLightSecondaryAction(seAction, dataPacket.getData(),
                        cmdData);
            }
            if (!result)
            {
                cmdData.setResult(repalceRoomNameForDatabase(cmdData.getDeviceModel()
                        .getRoom()) + cmdData.getDeviceModel().getName()
                        + action[2]);
            }
            break;
        default:
            result = false;
            break;
        }
        cmdData.setSecondaryAction(-1);
        return result;
    }

    /**
     * Returns the live map, so later parsing calls change what the caller holds.
     */
    public Map<Integer, String> getErrMap()
    {
        return errResultMap;
    }

    /**
     * Returns the live list of error keys for the latest sentence; it is cleared by the next
     * parsing.
     */
    public List<Integer> gerErrList()
    {
        return errIndexList;
    }

    /**
     * Also sets the static flag on VoiceCmdData, which affects every VoiceCmdData, not only this
     * instance's.
     */
    public void setIsChinese(boolean isChinese)
    {
        this.isChinese = isChinese;
        VoiceCmdData.isChinese = isChinese;
    }
}
