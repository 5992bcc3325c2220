/*
 * Gathers a voice recognition result together with the command context for one target device: the
 * device model, its version and type bytes, a command string, an outgoing Packet, side and success
 * flags, and a secondary action. Recognized fragments are appended to a buffer, followed by a
 * space unless the shared isChinese flag is set. getResult returns the joined text.
 */
package com.zalnelin.ismartandroid2.adapter;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

/**
 * 语音控制
 */
public class VoiceCmdData {
    private Packet dataPacket;
    private StringBuffer result = new StringBuffer(); //语音识别的结果
    private DeviceModel deviceModel; //设备信息
    private String cmdData; //设备控制命令
    private byte device_version;
    private byte device_type;
    private boolean isLeft = false;
    private boolean isOk = false;
    /**
     * -1 means no secondary action has been set.
     */
    private int secondaryAction = -1;

    /**
     * Static, so every instance shares it; it is read at each append, so it must be set before the
     * constructor or addResult runs.
     */
    public static boolean isChinese = false;

    public VoiceCmdData(DeviceModel toDevice, String result) {
        this.deviceModel = toDevice;
        // The version is narrowed to a byte, so 300 becomes 44.
        device_version = (byte) deviceModel.getDeviceversion();
        device_type = ConvertUtils.deviceTypeToByte(deviceModel.getDevicetype());
        this.result.append(result);

        if (!isChinese)
            this.result.append(" ");
    }

    /**
     * Leaves deviceModel null and the version and type at 0, and appends no trailing space,
     * whatever isChinese says.
     */
    public VoiceCmdData(String result) {
        this.result.append(result);
    }


    public void setCmdData(String cmd) {
        cmdData = cmd;
    }

    public String getCmdData() {
        return cmdData;
    }

    public byte getDeviceVersion() {
        return device_version;
    }

    public void setDeviceVersion(String version) {
        // Parses decimal text and keeps only the low byte; text that is not a number throws
        // NumberFormatException.
        device_version = (byte) Integer.parseInt(version);
    }

    public void setUDPDataPacket(Packet packet) {
        dataPacket = packet;
    }

    public Packet getUDPDataPacket() {
        return dataPacket;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * 添加识别的结果
     */
    public void addResult(String str) {
        // Fragments join with spaces for non-Chinese text: "turn" then "on" gives "turn on ".
        result.append(str);

        if (!isChinese)
            result.append(" ");
    }

    public void setResult(String str) {
        // Replaces the whole buffer without adding the trailing space that addResult appends.
        this.result = new StringBuffer(str);
    }

    /**
     * 返回识别结果
     */
    public String getResult() {
        // String.replace is literal, not a regular expression, so only the exact two characters
        // ".*" are removed: "light.* on " becomes "light on ". The trailing space is kept.
        return result.toString().replace(".*", "");
    }

    public void setDeviceType(byte type) {
        device_type = type;
    }

    public byte getDeviceType() {
        return device_type;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public boolean getIsLeft() {
        return isLeft;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;

    }

    public boolean getIsOk() {
        return isOk;
    }

    public void setSecondaryAction(int action) {
        secondaryAction = action;
    }

    public int getSecondaryAction() {
        return secondaryAction;
    }

}
