/*
 * Wraps an infrared or RF remote device: it keeps that device's learned button codes, sends
 * learning, exit-learning and control packets, and stores codes that come back from learning or
 * from a cloud code library. Codes are stored under the device's name through DeviceKeyManager and
 * cached in deviceKeys. Packets go through NetworkServiceConnector to the remote box found in the
 * device's room; that address is resolved lazily and kept in irBoxAddress. A learning round sets
 * btnOnLearning and sends a learning packet, and SaveIRData later files the returned bytes under
 * that button. setContext must run before SaveIRData, and deviceKeys must be loaded before any
 * button lookup.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IRCodeService;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.List;

/**
 * Result codes returned by the two irBtnSend overloads. NODEVICE is the starting value and is also
 * returned when a send or learning packet fails.
 */
public class IRDevice extends DeviceBase {
    public final static int CMD = 0;//发送码
    public final static int STUDY = 1;// 学习码
    public final static int NODEVICE = 2;//没有此设备
    public final static int NOTDEVICECODE = 3;//没有此设备的控制码
    
    private Context context;
    /**
     * Name of the button whose learned code SaveIRData will store. It is set by irBtnSendStudy,
     * irBtnSend and delIRDbDeviceKey, and it is never cleared, so repeated saves overwrite the
     * same button.
     */
    private String btnOnLearning;
    /**
     * Cached copy of this device's stored keys. It stays null until getDbDeviceKeys, SaveIRData or
     * delIRDbDeviceKey fills it, and the button lookups iterate it directly.
     */
    private List<DeviceKeysModel> deviceKeys;
    /**
     * Resolved once by the first send and reused afterwards, so a later change of room is not
     * picked up.
     */
    private String irBoxAddress = null;

    /**
     * Type byte for packets to the IR box. It is kept apart from the inherited deviceType that
     * sendCurtainElecCMD uses, though setContext may switch both.
     */
    byte devicetype = DeviceDefines.DEVICE_IRMOTE;

    public IRDevice(iSmartApplication myapp, byte seqH, DeviceModel map) {
        super(myapp, seqH, map);

    }

    /**
     * Besides storing the context, this resolves the room's box address into the base-class mote
     * address, except for electric curtains. If no address is found it returns early, so the
     * box-center switch below is skipped.
     */
    public void setContext(Context context) {
        this.context = context;

        if(!deviceModel.getDevicetype().equals("CURTAIN_ELEC")){
        	
        	// getDeviceAddressFromRoom also sets the device version and replaces deviceModel, so
        	// later reads of deviceModel see the record found by its remote address.
        	String devAddr = getDeviceAddressFromRoom(deviceModel.getRoom());
            if(devAddr == null || devAddr.length() <= 0){
                return;
            }
        	setMoteaddr(ConvertUtils.boxAddrStringToByteArray(devAddr));
        }
        
        List<DeviceModel> deviceModels = DeviceManager.getInstance().getAllIRDeviceByRoom(deviceModel.getRoom());
        if(deviceModels.size() > 0){
	        // Only the first IR device in the room is checked. If it is an IRRFMOTE, both type
	        // fields switch to the box-center type, so later packets address the box center.
	        if(!deviceModel.getDevicetype().equals("CURTAIN_ELEC") && deviceModels.get(0).getDevicetype().equals("IRRFMOTE")){
	            devicetype = DeviceDefines.DEVICE_BOX_CENTER;
	            deviceType = DeviceDefines.DEVICE_BOX_CENTER;
	        }
        }

    }

    /**
     * 获取设备的所有按键
     */
    public void getDbDeviceKeys() {
        // Rebuilds the cache as a new list filled from the manager's result, so later changes to
        // that result do not change deviceKeys.
        String name = getDeviceNameFromId();

        String[] args = new String[1];
        args[0] = name;

        List<DeviceKeysModel> devkeylist = new ArrayList<>();

        List<DeviceKeysModel> dt_data = DeviceKeyManager.getInstance().getAllDeviceKeysByName(getDeviceNameFromId());
        for (DeviceKeysModel deviceKeysModel : dt_data) {
            devkeylist.add(deviceKeysModel);
        }

        deviceKeys = devkeylist;
    }

    /**
     * Deletes the stored code for one button and marks that button as the one being learned. A
     * following SaveIRData then refills it, and the cache is reloaded so lookups no longer find
     * the old code.
     */
    public void delIRDbDeviceKey(String btnName) {
        DeviceKeyManager.getInstance().deleteDeviceKey(btnName, getDeviceNameFromId());

        btnOnLearning = btnName;

        List<DeviceKeysModel> devkeylist = new ArrayList<>();

        List<DeviceKeysModel> dt_data = DeviceKeyManager.getInstance().getAllDeviceKeysByName(getDeviceNameFromId());
        for (DeviceKeysModel deviceKeysModel : dt_data) {
            devkeylist.add(deviceKeysModel);
        }

        deviceKeys = devkeylist;
    }

    /**
     * Stores a learned code as a hex string under btnOnLearning. It returns true only when both
     * the context and btnOnLearning are set; otherwise it only logs. The cache is reloaded after
     * the store.
     */
    public boolean SaveIRData(byte[] data) {
        boolean res = false;
        String irData = ConvertUtils.bytesToHexString(data);
        GLog.d("IRDevice.GetIRData", irData);
        if (context == null) {
            GLog.e("IRDevice.SaveIRData", "Context is not set,please call setContext() when the object is newed.");
        } else {
            if (btnOnLearning == null) {
                GLog.e("IRDevice.GetIRData", "btnOnLearning is null.");
            } else {
                String deviceName = getDeviceNameFromId();
                DeviceKeysModel key = new DeviceKeysModel();
                key.setDeviceName(deviceName);
                key.setName(btnOnLearning);
                key.setControlcmd(irData);

                List<DeviceKeysModel> deviceKeysModelList = new ArrayList<>();
                deviceKeysModelList.add(key);

                DeviceKeyManager.getInstance().addDeivceKeyList(deviceKeysModelList);

                getDbDeviceKeys();
                res = true;
            }
        }

        return res;
    }

    /**
     * Imports a code from a code library. Spaces are stripped first, so "A1 B2" becomes "A1B2".
     * The string is then turned to raw bytes, re-encoded and saved as hex. deviceKeys is not
     * reloaded, so call getDbDeviceKeys before lookups need the new key.
     */
    public void saveIrCodesClouds(String keyName, String irData) {

        //有些码库的码带有空格
        String[] tempString = irData.split(" ");
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < tempString.length; i++) {
            stringBuilder.append(tempString[i]);
        }

        byte[] temp = new IRCodeService().GetRaw(stringBuilder.toString());
        temp = ConvertUtils.encoderIrData(temp);

        String irData1 = ConvertUtils.bytesToHexString(temp);
        String deviceName = getDeviceNameFromId();

        DeviceKeysModel key = new DeviceKeysModel();
        key.setDeviceName(deviceName);
        key.setName(keyName);
        key.setControlcmd(irData1);

        List<DeviceKeysModel> deviceKeysModelList = new ArrayList<>();
        deviceKeysModelList.add(key);
        DeviceKeyManager.getInstance().addDeivceKeyList(deviceKeysModelList);
    }

    /**
     * 删除所有红外码
     */
    public void delAllIrCodes() {
        String deviceName = getDeviceNameFromId();
        String[] args = new String[1];
        args[0] = deviceName;
        DeviceKeyManager.getInstance().deleteDeviceKey(deviceName);
    }

    /**
     * deviceid must parse as an integer, or Integer.valueOf throws. With no matching device it
     * returns "", so key reads and writes then use an empty name.
     */
    private String getDeviceNameFromId() {
        String[] args = new String[1];
        args[0] = deviceid;
        DeviceModel dtOne = DeviceManager.getInstance().getDeviceById(Integer.valueOf(deviceid));
        return dtOne != null ? dtOne.getName() : "";
    }

    /**
     * 学习指定红外码
     *
     * @param btnName
     * @return
     */
    public boolean irBtnSendStudy(String btnName) {
        // Records the button first so that the code the box returns after this learning packet is
        // saved under it.
        btnOnLearning = btnName;
        return sendLearningCMD();
    }

    /**
     * 点击指定红外码
     *
     * @param btnName
     * @return
     */
    public int irBtnSend(String btnName) {
        int res = NODEVICE;//没有此设备
        String tmp = "";
        for (DeviceKeysModel k : deviceKeys) {
            String key = k.getName();
            if (key.equals(btnName)) {
                tmp = k.getControlcmd();
            }
        }

        if ("".equals(tmp)) { //判断自身数据库内是否存在按键指令
            btnOnLearning = btnName; // 没有发现此RC码库内按键的指令，需要发送学习指令对应的RC码
            if (sendLearningCMD()) {
                res = STUDY;//学习码
            }
        } else {
            IRCodeService irCodeService = new IRCodeService();

            byte[] temp = irCodeService.GetRaw(tmp);

            if (sendCMD(temp)) {
                res = CMD;//发送码
            }
        }

        return res;
    }

    /**
     * 点击指定红外码
     *
     * @param btnName
     * @param learningModel true:进入学习模式   false:正常模式
     * @return
     */
    public int irBtnSend(String btnName, boolean learningModel) {
        int res = NODEVICE;//没有此设备
        String tmp = "";
        for (DeviceKeysModel k : deviceKeys) {
            String key = k.getName();
            if (key.equals(btnName)) {
                tmp = k.getControlcmd();
            }
        }

        if (!learningModel) { //判断是否需要进入学习模式
            Glog.V("LZP", "learningModel:" + learningModel + " controlcmd:" + tmp);
            if ("".equals(tmp)) { //判断自身数据库内是否存在按键指令
                res = NOTDEVICECODE;//本地没有此按键的指令，需要先进入学习模式
            } else {
                IRCodeService irCodeService = new IRCodeService();

                byte[] temp = irCodeService.GetRaw(tmp);

                if (sendCMD(temp)) {
                    res = CMD;//发送码
                }
            }
        } else {
            btnOnLearning = btnName; // 学习模式：发送学习指令
            if (sendLearningCMD()) {
                res = STUDY;//学习码
            }
        }
        return res;
    }

    /**
     * 检测是否存在红外控制码
     *
     * @param btnName
     * @return
     */
    public boolean isExistCMD(String btnName) {
        String tmp = null;
        for (DeviceKeysModel k : deviceKeys) {
            String key = k.getName();
            if (key.equals(btnName)) {
                tmp = k.getControlcmd();
            }
        }

        return tmp != null;
    }

    /**
     * 切换场景
     *
     * @param btnName
     * @return
     */
    public boolean irBtnSendFromAction(String btnName, int seq, String deviceName) {
        boolean res = false;
        String[] args = new String[2];
        args[0] = btnName;
        args[1] = deviceName;
        DeviceModel deviceModel = DeviceManager.getInstance().getDeviceByName(deviceName);
        // The named device's room is used to find the box only when irBoxAddress is still
        // unresolved.
        String room = deviceModel.getRoom();
        String tmp = "";
        DeviceKeysModel deviceKeysModel = DeviceKeyManager.getInstance().
                getAllDeviceKeysByNameDeviceName(btnName, deviceName);
        if (deviceKeysModel != null) {
            tmp = deviceKeysModel.getControlcmd();
        }

        if (!"".equals(tmp)) { //判断自身数据库内是否存在按键指令
            IRCodeService irCodeService = new IRCodeService();

            byte[] temp = irCodeService.GetRaw(tmp);

            if (sendCMDByAction(temp, seq, room)) {
                res = true;
            }
        }

        return res;
    }

    /**
     * When several IRMOTE or IRRFMOTE entries share the room, the last one in the list sets both
     * the address and the device version. The result is null when none match.
     */
    private String getDeviceAddressFromRoom(String room) {
        List<DeviceModel> lt = DeviceManager.getInstance().getAllIRDeviceByRoom(room);
        String devaddr = null;
        for (int i = 0; i < lt.size(); i++) {
            if (lt.get(i).getDevicetype().equals("IRMOTE") || lt.get(i).getDevicetype().equals("IRRFMOTE")) {
                devaddr = lt.get(i).getRcdeviceaddr();
                setDeviceVersion(lt.get(i).getDeviceversion());
            }
        }
        // Reassigns the shared deviceModel to the record whose address equals the current model's
        // remote address.
        deviceModel = DeviceManager.getInstance().getDeviceByMac(deviceModel.getRcdeviceaddr());
        return devaddr;
    }

    /**
     * Same as getDeviceAddressFromRoom, but returns "" instead of null when no remote is found.
     */
    private String getDeviceAddressFromRoom2(String room) {
        List<DeviceModel> lt = DeviceManager.getInstance().getAllIRDeviceByRoom(room);
        String devaddr = "";
        for (int i = 0; i < lt.size(); i++) {
            if (lt.get(i).getDevicetype().equals("IRMOTE") || lt.get(i).getDevicetype().equals("IRRFMOTE")) {
                devaddr = lt.get(i).getRcdeviceaddr();
                setDeviceVersion(lt.get(i).getDeviceversion());
            }
        }
        deviceModel = DeviceManager.getInstance().getDeviceByMac(deviceModel.getRcdeviceaddr());
        return devaddr;
    }

    // 发送学习指令
    public boolean sendLearningCMD() {
        if (irBoxAddress == null) {
            irBoxAddress = getDeviceAddressFromRoom(deviceModel.getRoom());
        }

        boolean res = false;
        try {

            GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
            Packet packet = new Packet(
                    devicetype, (byte) getDeviceVersion(), (byte) 1,
                    netService.getSeq(seqH), ConvertUtils.boxAddrStringToByteArray(irBoxAddress), new byte[0], null);
            packet.setIsLearningState(true);

            NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // 发送退出学习指令
    public void exitLearningCMD() {
        if (irBoxAddress == null) {
            irBoxAddress = getDeviceAddressFromRoom(deviceModel.getRoom());
        }

        try {

            GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
            Packet packet = new Packet(
                    devicetype, (byte) getDeviceVersion(), (byte) 3,
                    netService.getSeq(seqH), ConvertUtils.boxAddrStringToByteArray(irBoxAddress), new byte[0], null);
            packet.setIsClearSameTypePacket(true);

            NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送控制指令
    public boolean sendCMD(byte[] cmd) {
        if (irBoxAddress == null) {
            irBoxAddress = getDeviceAddressFromRoom(deviceModel.getRoom());
        }

        boolean res = false;

        if (cmd == null || cmd.length == 0) {
            return res;
        }

        try {
            byte func = ConvertUtils.getIRRFCmdFunc(deviceModel.getRctype());
            GLog.d("coco", "rcType " + deviceModel.getRctype());
            GLog.d("coco", "name " + deviceModel.getName());
            GLog.d("coco", "func " + func);
            // Unlike the learning packets, this one sets neither the learning nor the
            // clear-same-type flag.
            Packet packet = new Packet(
                    devicetype, (byte) getDeviceVersion(), func, netService.getSeq(seqH),
                    ConvertUtils.boxAddrStringToByteArray(irBoxAddress), cmd, null);

            NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 智能吸顶灯特殊点
     *
     * @param cmd
     * @return
     */
    public boolean sendCellingLampCMD(byte[] cmd) {
        boolean res = false;

        if (cmd == null || cmd.length == 0) {
            return res;
        }

        try {
            byte func = ConvertUtils.getIRRFCmdFunc(deviceModel.getRctype());
            GLog.d("coco", "rcType " + deviceModel.getRctype());
            GLog.d("coco", "name " + deviceModel.getName());
            GLog.d("coco", "func " + func);

            Packet packet = new Packet(
                    (byte) 0x00, (byte) 0x01, (byte) 0xc0, netService.getSeq(seqH),
                    new byte[] {0,0,0,0,0,0,0,0}, cmd, null);
            packet.setIsClearSameTypePacket(true);

            NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Builds the same fixed header, flag and payload as sendCellingLampCMD, so both send identical
     * packets.
     */
    public boolean sendCellingLampClearnCMD(byte[] cmd) {
        boolean res = false;

        if (cmd == null || cmd.length == 0) {
            return res;
        }

        try {
            byte func = ConvertUtils.getIRRFCmdFunc(deviceModel.getRctype());
            GLog.d("coco", "rcType " + deviceModel.getRctype());
            GLog.d("coco", "name " + deviceModel.getName());
            GLog.d("coco", "func " + func);

            Packet packet = new Packet(
                    (byte) 0x00, (byte) 0x01, (byte) 0xc0, netService.getSeq(seqH),
                    new byte[] {0,0,0,0,0,0,0,0}, cmd, null);
            packet.setIsClearSameTypePacket(true);

            NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Has no try/catch, so an exception while building or sending reaches irBtnSendFromAction. It
     * returns true once sendPkt returns.
     */
    private boolean sendCMDByAction(byte[] o, int seq, String room) {
        if (irBoxAddress == null) {
            irBoxAddress = getDeviceAddressFromRoom(room);
        }

        boolean res = false;
        if ((o == null) || (o.length == 0)) {
            return false;
        }

        byte func = ConvertUtils.getIRRFCmdFunc(deviceModel.getRctype());
        GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
        GLog.d("coco", "func " + func);
        Packet packet = new Packet(devicetype, (byte) getDeviceVersion(), func, seq,
                ConvertUtils.boxAddrStringToByteArray(irBoxAddress), o, null);
        packet.setIsClearSameTypePacket(true);

        NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());

        res = true;

        return res;
    }

    //电动轨道窗
    public boolean sendCurtainElecCMD(byte cmd, byte[] data) {
        boolean res = false;
        try {
            GLog.d("coco", "devicetype " + deviceModel.getDevicetype());
            GLog.d("coco", "cmd " + cmd);

            Packet packet = new Packet(deviceType, (byte) getDeviceVersion(), cmd, netService.getSeq(seqH), getMoteaddr(), data, null);

            NetworkServiceConnector.getInstance(myapp).sendPkt(packet, deviceModel.getModelMap());

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            GLog.v("LZP", "Exception:" + e.toString());
        }

        return res;
    }

}
