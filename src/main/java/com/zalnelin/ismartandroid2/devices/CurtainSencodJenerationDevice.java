/*
 * Holds the state of a motorized curtain and sends its commands. unPackageData decodes a status
 * payload into position bytes and five timer blocks that the getters expose. setContext must run
 * before startStatus or sendCurtainElecCMD, because it builds the moreadd address table that both
 * use. startStatus hands that table to DeviceBase's multi-address polling. sendCurtainElecCMD
 * picks one row as the packet's target.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

/**
 * 二代机 窗帘停在指定位置
 */
public class CurtainSencodJenerationDevice extends DeviceBase {

    /**
     * One row per control address, built by setContext; the row index is the number argument of
     * sendCurtainElecCMD. It stays null until setContext runs.
     */
    public byte[][] moreadd;
    private byte location,syncFlag,destLocation;
    private Context context;

    /**
     * Each timer block is refilled in place by unPackageData, so arrays returned by the getters
     * change on the next decoded packet.
     */
    private byte[]timerOne=new byte[8];
    private byte[]timerTwo=new byte[8];
    private byte[]timerThree=new byte[8];
    private byte[]timerFour=new byte[8];
    private byte[]timerFive=new byte[8];

    private DeviceModel deviceModel;

    public CurtainSencodJenerationDevice(iSmartApplication myapp, byte seqH, DeviceModel info) {
        super(myapp, seqH, info);
        this.deviceModel=info;

    }

    public byte getDestLocation() {
        return destLocation;
    }

    public void setDestLocation(byte destLocation) {
        this.destLocation = destLocation;
    }

    public byte getLocation() {
        return location;
    }

    public byte getSyncFlag() {
        return syncFlag;
    }

    public byte[] getTimerOne() {
        return timerOne;
    }

    public byte[] getTimerTwo() {
        return timerTwo;
    }

    public byte[] getTimerThree() {
        return timerThree;
    }

    public byte[] getTimerFour() {
        return timerFour;
    }

    public byte[] getTimerFive() {
        return timerFive;
    }

    /**
     * 解析数据
     * @param data 数据
     */
    public void unPackageData(Packet data) {
        GLog.v("LZP","<<<<<<<<<<<<<<unPackageData");
        // Payload layout: byte 0 location, 1 sync flag, 2 destination location, byte 3 skipped,
        // then five 8-byte timers at offsets 4, 12, 20, 28 and 36. A payload shorter than 44 bytes
        // makes arraycopy throw.
        byte[]dataTemp=data.getData();
        location=dataTemp[0];
        syncFlag=dataTemp[1];
        destLocation=dataTemp[2];
        System.arraycopy(dataTemp,4,timerOne,0,8);
        System.arraycopy(dataTemp,12,timerTwo,0,8);
        System.arraycopy(dataTemp,20,timerThree,0,8);
        System.arraycopy(dataTemp,28,timerFour,0,8);
        System.arraycopy(dataTemp,36,timerFive,0,8);

    }

    public void setContext(Context context){
        this.context =context;
        String addressTemp=deviceModel.getRcdeviceaddr();
        // Every row is sized by the first address's byte length. For "A&B" there are 2 rows. A
        // later address that converts to more bytes makes arraycopy throw, and a shorter one
        // leaves trailing zeros in its row.
        if(addressTemp.contains("&")){
            //多地址控制，地址之间以&分隔，每个地址占一行
            String[]add=addressTemp.split("&");
            byte[]addT= ConvertUtils.boxAddrStringToByteArray(add[0]);
            moreadd=new byte[add.length][addT.length];
            for (int i=0;i<add.length;i++) {
                byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(add[i]);
                System.arraycopy(addTemp,0,moreadd[i],0,addTemp.length);
            }

        }else{
            //单地址控制，只有一行
            moreadd=new byte[1][];
            byte[]add=ConvertUtils.boxAddrStringToByteArray(addressTemp);
            moreadd[0]=new byte[add.length];
            System.arraycopy(add,0,moreadd[0],0,add.length);

        }
    }

    /**
     * 定时刷新窗帘状态
     */
    @Override
    public void startStatus(){
        // If setContext was never called, moreadd is null and the base task's run sends nothing.
        super.startStatus(moreadd);
    }

    public boolean sendCurtainElecCMD(boolean isResend, boolean clearnSamePackage, int number, byte cmd, byte[] byteCmd) {

        try {
            GLog.d("coco", "devicetype " + deviceModel.getDevicetype());
            GLog.d("coco", "cmd " + cmd);
            // A null table or an out-of-range number throws here; the catch below logs it and
            // returns false instead of sending.
            Packet pkt = new Packet(deviceType, (byte) getDeviceVersion(), cmd, netService.getSeq(seqH), moreadd[number], byteCmd, null);
            pkt.setIsClearSameTypePacket(clearnSamePackage);
            pkt.setIsResend(isResend);
            NetworkServiceConnector.getInstance(myapp).sendPkt(pkt, deviceModel.getModelMap());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            GLog.v("LZP", "Exception:" + e.toString());
            return false;
        }
    }
}
