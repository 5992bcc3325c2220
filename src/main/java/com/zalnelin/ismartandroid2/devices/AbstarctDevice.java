/*
 * Base for controllable devices: it holds a device's identity and addressing fields and sends
 * command and status-query packets through the NetworkServiceConnector. Each packet is built from
 * deviceType, deviceVersion, a sequence number drawn for seqH and the MAC, and is sent together
 * with deviceModel's model map, so deviceModel must be set before any send. startStatus runs a
 * daemon Timer that polls status, skipping a poll if another packet went out within 5 s.
 * stopStatus and cancleTimer tear the timer down.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备抽象出的基类，包含了通用属性
 */
public class AbstarctDevice {

	protected DeviceModel deviceModel;

	protected byte deviceType;

	/**
	 * Key given to the network service for drawing sequence numbers, clearing queued packets of
	 * this type and unregistering callbacks.
	 */
	protected byte seqH;

	protected byte[] deviceMac;

	protected int deviceVersion;

	/**
	 * 设备类型
	 */
	protected String deviceTypeName;
	protected NetworkServiceConnector netService;

	private TimerTask task = null;
	/**
	 * Time of the last send in milliseconds from System.currentTimeMillis; zero means nothing has
	 * been sent yet.
	 */
	protected long perPacketSendedSeconds = 0;
	private Timer timer;
	
	protected int id;      //设备在我们数据库中的序号
	protected String rctype; //设备在我们协议中的rcType
	protected String systemid; //此设备属于某HMU下的某分系统
	protected String belongRoom; //此设备属于某楼层某房间
	protected int visible; //是否可见
	protected int order; //设备序号
	protected String deviceMacString; //String形式，以免反复转换
	protected String deviceName; //设备名字

	/**
	 * 设备传感器数据,此处属性是协议传输收到后编码解析成对象后，赋于此属性（数据库属性）
	 */
	protected byte[] data;
	
	
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public AbstarctDevice(Context context) {
		netService = NetworkServiceConnector.getInstance(context);
	}
	
	public void sendCMD(byte cmd,byte[] data,boolean isResend){
		Packet pkt = new Packet(deviceType,(byte)getDeviceVersion(), cmd,netService.getSeq(seqH), getDeviceMac(),
				data,null);
		pkt.setIsResend(isResend);
		pkt.setIsClearSameTypePacket(true);
		// Stamping the send time makes the polling task hold off its next status query for 5000
		// ms.
		perPacketSendedSeconds = System.currentTimeMillis();
		netService.sendPkt(pkt, deviceModel.getModelMap());
	}

	/**
	 * Sends one status query (command byte -1, no payload) only when a MAC is set; it leaves
	 * perPacketSendedSeconds alone, so the poller may query again soon after.
	 */
	public void getStatus() {
		if (getDeviceMac() != null) {
			// 状态查询命令
			Packet pkt = new Packet(deviceType,(byte)getDeviceVersion(),(byte) -1,
					netService.getSeq(seqH), getDeviceMac(), null,null);
			netService.sendPkt(pkt, deviceModel.getModelMap());
		}
	}
	/**
	 * 
	 * <p>
	 * 创建状态查询的TimerTask
	 * </p>
	 * 
	 */
	protected TimerTask createTimeTask() {
		TimerTask tempTask = new TimerTask() {

			@Override
			public void run() {

				// 查询设备的状态

				if (getDeviceMac() == null)
					return;

				// Example: after a command at t=1000 ms, a tick at 3000 ms is skipped and one at
				// 6500 ms sends.
				if (perPacketSendedSeconds == 0
						|| (System.currentTimeMillis() - perPacketSendedSeconds) > 5000) {
					perPacketSendedSeconds = System.currentTimeMillis();
					
					int seq = netService.getSeq(seqH);
					GLog.v("LZP", "seq:"+seq+" seqH:"+seqH);
					Packet pkt = new Packet(deviceType,(byte) getDeviceVersion(),
							(byte) -1, seq, getDeviceMac(),
							null,null);
					netService.sendPkt(pkt, deviceModel.getModelMap());
				}

			}

		};
		return tempTask;

	}


	/**
	 * 
	 * <p>
	 * 停止状态查询
	 * </p>
	 * 
	 */
	public void stopStatus() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Also drops queued packets for this seqH, while the callback stays registered, unlike in
		// cancleTimer.
		netService.clearSameTypePacket(seqH);
	}

	/**
	 * 
	 * <p>
	 * 启动定时查询数据
	 * </p>
	 * 
	 */
	public void startStatus() {
		GLog.v("LZP", "startStatus:"+getDeviceVersion());
		// The timer is a daemon and is made lazily; a cancelled java.util.Timer cannot be
		// scheduled again, which is why both stop methods null it.
		if (timer == null)
			timer = new Timer(true);

		// The task null check keeps repeated calls from starting a second poller; the first query
		// fires after 100 ms, then every 8300 ms.
		if(timer!=null && task==null){
			task = createTimeTask();
			timer.schedule(task, 100,8300);
		}
		
		
	}

	public void cancleTimer(){
		if (task != null) {
			task.cancel();
			task = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Unregisters the seqH callback, where stopStatus clears queued packets instead.
		netService.unregisterCallback(seqH);
	}
	
	

	public byte getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public byte getSeqH() {
		return seqH;
	}

	public void setSeqH(byte seq) {
		this.seqH = seq;
	}
	
	public byte[] getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(byte[] deviceMac) {
		this.deviceMac = deviceMac;
	}

	public int getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(int deviceVersion) {
		this.deviceVersion = deviceVersion;
	}	
	
	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRctype() {
		return rctype;
	}

	public void setRctype(String rctype) {
		this.rctype = rctype;
	}

	public String getSystemid() {
		return systemid;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}

	public String getBelongRoom() {
		return belongRoom;
	}

	public void setBelongRoom(String belongRoom) {
		this.belongRoom = belongRoom;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDeviceMacString() {
		return deviceMacString;
	}

	public void setDeviceMacString(String deviceMacString) {
		this.deviceMacString = deviceMacString;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	

}
