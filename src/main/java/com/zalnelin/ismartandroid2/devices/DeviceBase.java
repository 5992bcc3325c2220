/*
 * Base for controllable devices. The constructor reads a DeviceModel and resolves the packet type,
 * version and box address. Later calls build Packet objects and send them through the shared
 * NetworkServiceConnector with the model's map. Status polling uses one daemon Timer holding at
 * most one task. startStatus() queries the single address every 3300 ms, and startStatus(byte[][])
 * walks an address list. stopStatus or cancleTimer must clear the task before either startStatus
 * can schedule again.
 */
package com.zalnelin.ismartandroid2.devices;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceBase {

    public final iSmartApplication myapp;

    public NetworkServiceConnector netService;
    public boolean statusLoaded = false;

    /**
     *     deviceType：当前设备的packet type
     */
    public byte deviceType,  seqH;
    public String deviceid;
    private String deviceTypeName;
    /**
     * Left null for IR, 433M and 315M devices; getStatus and single-address polling then send
     * nothing.
     */
    private byte[] moteaddr;
    public int deviceVersion;
    protected DeviceModel deviceModel;
    private Timer timer;
    private TimerTask task = null;

    public DeviceBase(iSmartApplication myapp, byte seqH, DeviceModel info) {
        this.myapp = myapp;
        this.seqH = seqH;
        this.deviceModel = info;
        netService = NetworkServiceConnector.getInstance(myapp);

        setDeviceid(new StringBuilder(String.valueOf(info.getId())).toString());
        // These three remote types get no box address here; a null rctype would throw
        // NullPointerException.
        if (!(info.getRctype().equals("IR")||info.getRctype().equals("433M")||info.getRctype().equals("315M"))) {
            setMoteaddr(ConvertUtils.boxAddrStringToByteArray(info.getRcdeviceaddr()));
        }

        if(info.getRctype().equals("CURTAIN_ELEC")){
            GLog.v("LZP","是电机窗帘"+info.getRcdeviceaddr());
            setMoteaddr(ConvertUtils.boxAddrStringToByteArray(info.getRcdeviceaddr()));
        }

        setDeviceVersion(info.getDeviceversion());
        deviceType = ConvertUtils.deviceTypeToByte(info.getDevicetype());
    }

    public void sendCMD(byte cmd, byte[] data, boolean resend){
        // Unlike getStatus, this sends even when moteaddr is null.
        Packet pkt =  new Packet(deviceType, (byte) getDeviceVersion(), cmd, netService.getSeq(seqH), getMoteaddr(), data, null);
        pkt.setIsResend(resend);
        netService.sendPkt(pkt, deviceModel.getModelMap());
    }

    public void getStatus() {
        if (getMoteaddr() != null) {
            // Query packet: command byte -1 with no payload, addressed to the box.
            Packet pkt =  new Packet(deviceType, (byte) getDeviceVersion(), (byte) -1, netService.getSeq(seqH), getMoteaddr(), null, null);
            netService.sendPkt(pkt, deviceModel.getModelMap());
        }
    }

    public void startStatus(final byte[][] address){
        // The task==null check makes a second call while polling is active do nothing, even with a
        // different address list.
        if(timer==null){
            timer = new Timer(true);
        }
        if(timer!=null&&task==null){
            task = createTimeTask(address);
            // First run after 100 ms, then every 10 s. Timer runs tasks on one thread, so runs
            // never overlap. With 3 addresses a run sleeps 15 s, which pushes later runs back.
            timer.schedule(task, 100, 10000);
        }
    }

    private TimerTask createTimeTask(final byte[][] address){
        final TimerTask task = new TimerTask() {
            // cancel() alone does not stop a run in progress, so this flag ends the address loop
            // before the next address.
            private volatile boolean stopped = false;

            @Override
            public boolean cancel() {
                stopped = true;
                return super.cancel();
            }

            public void run() {
                if (address != null) {
                    for (int i = 0; i < address.length && !stopped; i++) {
                        // Each packet gets its own copy of the model map. The cast throws
                        // ClassCastException unless getModelMap returns a HashMap.
                        Map<String, String> mapInfoTemp = (Map<String, String>) ((HashMap<String, String>) deviceModel.getModelMap()).clone();
                        Packet pkt = new Packet(deviceType, (byte) getDeviceVersion(), (byte) -1, netService.getSeq(seqH), address[i], null, null);
                        netService.sendPkt(pkt, mapInfoTemp);
                        try {
                            // Spaces queries 5 s apart; an interrupt is only logged, and the loop
                            // goes on.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }};
        return task;
    }

    private TimerTask createTimeTask(){
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (getMoteaddr() != null) {
                    Packet pkt =  new Packet(deviceType, (byte) getDeviceVersion(), (byte) -1, netService.getSeq(seqH), getMoteaddr(), null, null);
                    netService.sendPkt(pkt, deviceModel.getModelMap());
                }
            }
        };
        return task;
    }

    /**
     * 停止刷新定时器
     */
    public void stopStatus() {
        // Both fields are nulled so that a later startStatus builds a fresh Timer, because a
        // cancelled Timer cannot schedule again.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }

        /**
         * 停止定时器时，同时把累积的相同的包清除
         */
        netService.clearSameTypePacket(seqH);
    }

    public void startStatus(){
        GLog.v("LZP","startStatus:"+getDeviceVersion());
        if(timer==null){
            timer = new Timer(true);
        }
        if(timer!=null&&task==null){
            task = createTimeTask();
            // First query after 100 ms, then every 3.3 s.
            timer.schedule(task, 100, 3300);
        }
    }

    /**
     * Same teardown as stopStatus, but it unregisters the seqH callback instead of clearing queued
     * packets.
     */
    public void cancleTimer(){
        if (task != null) {
            task.cancel();
            task = null;
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        netService.unregisterCallback(seqH);
    }



    public iSmartApplication getiSmartApplication() {
        return myapp;
    }

    public byte[] getMoteaddr() {
        return moteaddr;
    }

    public void setMoteaddr(byte[] moteaddr) {
        this.moteaddr = moteaddr;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceType) {
        this.deviceTypeName = deviceType;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(int deviceVersion) {
        GLog.v("LZP","deviceVersion:"+deviceVersion);
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceid(){
        return this.deviceid;
    }

    public void setDeviceid(String deviceid){
        this.deviceid = deviceid;
    }

    public byte getDeviceType(){
        return this.deviceType;
    }
}
