/*
 * Turns a named scene's stored actions into DeviceData entries and then sends them. getSceneAction
 * reads the scene's action records and drops records whose device is gone. For infrared-controlled
 * types it also resolves the learned key code and the room's infrared box address. sendSceneCmd
 * then sends each ready entry: lamp, curtain and non-infrared packets go out at once, and the
 * security entry goes through a remote HTTP call. Infrared packets are queued and sent on a
 * background thread one at a time, each waiting up to ten seconds for stepForward. iremoteList and
 * latch are shared by sendSceneCmd, that thread and stepForward.
 */
package com.evsabex.ismartandroid2.devices;

import android.content.Context;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.controlService.NetworkServiceConnector;
import com.evsabex.ismartandroid2.manager.ActionManager;
import com.evsabex.ismartandroid2.manager.DeviceKeyManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.model.ActionModel;
import com.evsabex.ismartandroid2.model.DeviceKeysModel;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.model.RoomModel;
import com.evsabex.ismartandroid2.model.SceneActionModel;
import com.evsabex.ismartandroid2.remoteControlService.AsyncHttpResponseHandlerRealize;
import com.evsabex.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.evsabex.ismartandroid2.remoteControlService.RemoteUserService;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SceneDevice{
	/**
	 * Replaced with a new one-count latch after each queued infrared packet is sent; stepForward
	 * counts it down to release the background thread early.
	 */
	public CountDownLatch latch;
	/**
	 * Handed to the response handler of each security request made in sendSceneCmd.
	 */
	private RemoteAsyhandlerCallBack callBack;
	private List<DeviceData> deviceDatas;
	private Context context;
	/**
	 * Cleared and filled by sendSceneCmd, then walked by the background Runnable run.
	 */
	private List<IRemotePacket> iremoteList = new ArrayList<IRemotePacket>();
	private NetworkServiceConnector mNetworkService;

	public SceneDevice(Context context) {
		this.context = context;
		this.deviceDatas = new ArrayList<SceneDevice.DeviceData>();
		mNetworkService = NetworkServiceConnector.getInstance(context);
	}
	
	public void setRemoteAsyhandlerCallBack(RemoteAsyhandlerCallBack callBack){
		this.callBack =callBack;
	}
	
	/**
	 * Clears and refills the same deviceDatas list on every call and returns that instance, so a
	 * list returned earlier changes on the next call. Records whose action is not found are
	 * skipped without being deleted.
	 */
	public List<DeviceData> getSceneAction(String sceneName){
		SceneActionManager sce = SceneActionManager.getInstance();
		List<SceneActionModel> seceneActions = sce.listScenesActionMapsBySenceName(sceneName);
		deviceDatas.clear();
		for (SceneActionModel secenModel:seceneActions) {
			// The stored action id is parsed as an int, so a non-numeric id throws
			// NumberFormatException.
			ActionModel actionModel = ActionManager.getInstance().listActionFromOrder(Integer.valueOf(secenModel.getActionId()));
			if(actionModel!= null){
				DeviceModel deviceModel = null;
				// Action device type 63282 becomes a synthetic SECURITY entry. The scene record's
				// data is stored as its room, and sendSceneCmd later looks up the room's boxID by
				// that value.
				if(Integer.valueOf(actionModel.getDeviceType())==63282){
					deviceModel = new DeviceModel();
					deviceModel.setDevicetype("SECURITY");
					deviceModel.setName(context.getResources().getString(R.string.smart_security));
					deviceModel.setRoom(secenModel.getData());
				}else{
					deviceModel = DeviceManager.getInstance().getDeviceByMac(secenModel.getDevMac());
					// Records for a device that still exists but has no address are deleted too.
					if(deviceModel==null || deviceModel.getRcdeviceaddr()==null){//为空说明设备已经不存在，需删除对应的动作数据
						SceneActionManager.getInstance().deleSceneActionErrorDataById(Integer.valueOf(secenModel.getId()));
						continue;//跳出当前循环，继续下一次循环
					}
				}
				DeviceData data = new DeviceData(deviceModel, actionModel,secenModel);
				String deviceType = data.getDeviceModel().getDevicetype();
				// Only these types take the infrared path: a learned key lookup plus the room's
				// infrared box address.
				if("KT".equals(deviceType) || "DVD".equals(deviceType) || "FAN".equals(deviceType) || "TV".equals(deviceType) || "TVBOX".equals(deviceType) ||
						"IPTV".equals(deviceType) || "PROJECTOR".equals(deviceType) || "CURTAIN".equals(deviceType)){
					data.setIsIrDevcie(true);
					String func = "";
					int cmd = 0;
					if("KT".equals(deviceType)){
						cmd = actionModel.getCmd();
						// For example, scene data "26" turns command 22 into key 26. The key is
						// also written back to secenModel.key.
						if(cmd==22){//选择温度，根据secenModel中data字段值来设置key
							cmd = Integer.parseInt(secenModel.getData());
						}
						GLog.v("LZP", "key:"+cmd);
						secenModel.key = cmd+"";
					}else{
						cmd = actionModel.getCmd();
						// Other types store small commands that are shifted into the 200 range of
						// key names; for example, command 5 becomes key 205.
						if(cmd<100){
							cmd = 200+cmd;
						}
					}
					GLog.v("LZP", "cmd:"+cmd+" "+deviceModel.getName());
					// The key is looked up by the command number as a string together with the
					// device name; its control command becomes the packet data.
					DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName(cmd+"", deviceModel.getName());
					if(modelDeviceKey!=null){
						func = modelDeviceKey.getControlcmd();
					}else{
						func = "";
					}
					
					// An entry with no learned code is marked not-studied, and sendSceneCmd skips
					// it.
					if(func==null||func.equals("")){
						data.setIsNoStudy(true);
					}else{
						secenModel.setData(func);
						
					}
					
					// Only the first infrared box found in the device's room is used, both for the
					// type check and as the send address.
					List<DeviceModel> deviceModels = DeviceManager.getInstance().getAllIRDeviceByRoom(data.getDeviceModel().getRoom());
					if(deviceModels.size()>0){
						//如果已有该按键的红外命令，再查看其红外盒类型是否跟房间内红外盒类型一致，不一致则标记为未学习
						if(modelDeviceKey!=null){
							// A stored box type that differs from the room's box makes the learned
							// code unusable.
							if(modelDeviceKey.getIrmoteBoxType()!=null&&!deviceModels.get(0).getDevicetype().equals(modelDeviceKey.getIrmoteBoxType())){
								data.setIsNoStudy(true);
							}
						}else if(deviceModels.get(0).getDevicetype().equals("IRMOTE_V2")){
							IrBaseDevice irdev =null;
							if(deviceModel.getDevicetype().equals("KT")){
								irdev = new AirDevice(context, deviceModels.get(0),deviceModel);
							}else if(deviceModel.getDevicetype().equals("TVBOX")){
								irdev = new TVBOXDevice(context, deviceModels.get(0),deviceModel);
							}else if(deviceModel.getDevicetype().equals("TV")){
								irdev = new TVDevice(context, deviceModels.get(0),deviceModel);
							}else if(deviceModel.getDevicetype().equals("DVD")){
								irdev = new DvdDevice(context, deviceModels.get(0),deviceModel);
							}else if(deviceModel.getDevicetype().equals("FAN")){
								irdev = new FanDevice(context, deviceModels.get(0),deviceModel);
							}else if(deviceModel.getDevicetype().equals("PROJECTOR")){
								irdev = new ProjectorDevice(context, deviceModels.get(0),deviceModel);
							}else if(deviceModel.getDevicetype().equals("IPTV")){
								irdev = new IPTVDevice(context, deviceModels.get(0),deviceModel);
							}else{
								irdev = new IrBaseDevice(context, deviceModels.get(0),deviceModel);
							}
							irdev.getDbDeviceKeys();
							if(irdev.getDeviceKeysHxwModel()!=null){
								irdev.setTemprature(cmd);
								func = ConvertUtils.bytesToHexString(irdev.explainHxwData(cmd+""));
								data.setIsNoStudy(false);
								secenModel.setData(func);
								data.setIremoteFunc((byte) 0x14);
							}
						}
						data.setIrAddr(deviceModels.get(0).getRcdeviceaddr());	
					}else{
						// A null address makes sendSceneCmd skip this entry. Non-infrared entries
						// keep DeviceData's non-null default address, so they are not skipped.
						data.setIrAddr(null);
					}
					
				}
				
				deviceDatas.add(data);
			}
		}
		return deviceDatas;
	}
	
	
	
	/**
	 * Returns how many entries were sent or queued; not-studied entries and those with a null
	 * address are skipped. Each handled entry gets its sequence number and sendState 1. With
	 * isAleaysRemote true, every packet is marked remote.
	 */
	public int sendSceneCmd(List<DeviceData> deviceDatas, byte seqH,boolean isAleaysRemote){
		byte deviceType;
		byte cmd;
		byte[] data;
		int seq;
		int count = 0;
		String str = "";
		// Never reset inside the loop, so once it becomes 500 every later packet in this call also
		// gets that delay.
		int delay = 0;
		iremoteList.clear();
		for(DeviceData deviceData:deviceDatas){
			if(deviceData.getIsNoStudy())
				continue;
			if(deviceData.getIrAddr()==null)
				continue;
			// Ceiling lamps are addressed through the room's box: type 0, version 1, command 0xC0,
			// with the scene record's hex data as the payload.
			if(deviceData.getDeviceModel().getDevicetype().equals("CELLING_LAMP")||deviceData.getDeviceModel().getDevicetype().equals("SINGLE_CELLING_LAMP")){
				str = deviceData.getSceneActionModel().getData();
				GLog.v("LZP", "deviceType:"+deviceData.getDeviceModel()+" data:"+str);
				seq = mNetworkService.getSeq(seqH);
				// Takes the first room with the device's room name; get(0) throws if no room
				// matches.
				Map<String ,String> map2= ((RoomModel) RoomManager.getInstance().getAllRoomByName(deviceData.getDeviceModel().getRoom()).get(0)).getModelMap();
				byte[] room = new byte[8];
				if(map2!=null)
					room = ConvertUtils.boxAddrStringToByteArray(map2.get("boxID"));
				Packet pkt = new Packet((byte)0,(byte)1,(byte)0xC0,seq,room, ConvertUtils.hexStringToBytes(str),null);
				pkt.setDelay(delay);
				if(isAleaysRemote){
					GLog.v("LZP", "Send isAleaysRemote:"+isAleaysRemote);
					pkt.setRemote(isAleaysRemote);
				}
				mNetworkService.sendPkt(pkt,deviceData.getDeviceModel().getModelMap());
				deviceData.setSeq(seq);
				deviceData.setSendState(1);
				count++;
				continue;
			}else if(deviceData.getDeviceModel().getDevicetype().equals("CURTAIN_OPENCLOSE_DOUBLE")||deviceData.getDeviceModel().getDevicetype().equals("CURTAIN_OPENCLOSE_SINGLE")||
					deviceData.getDeviceModel().getDevicetype().equals("CURTAIN_ROLL_DOUBLE")||deviceData.getDeviceModel().getDevicetype().equals("CURTAIN_ROLL_SINGLE")){
				str = deviceData.getSceneActionModel().getData();
				byte version = (byte) deviceData.getDeviceModel().getDeviceversion();
				deviceType = ConvertUtils.deviceTypeToByte(deviceData.getDeviceModel().getDevicetype());
				GLog.v("LZP", "deviceType:"+deviceData.getDeviceModel().toString()+" data:"+str+" addr:"+deviceData.getDeviceModel().getRcdeviceaddr());
				// The address may hold several addresses joined by "&", and one packet is sent per
				// address. For example, "A&B" sends two packets, and the entry keeps the sequence
				// number of the last one.
				String[] add = deviceData.getDeviceModel().getRcdeviceaddr().split("&");
				for(int i=0;i<add.length;i++){
					seq = mNetworkService.getSeq(seqH);
					// Each packet gets its own copy of the model map; the cast requires
					// getModelMap to return a HashMap.
					HashMap<String,String> map = (HashMap<String, String>) ((HashMap<String, String>) deviceData.getDeviceModel().getModelMap()).clone();
					Packet pkt = new Packet(deviceType, version, (byte) 0x02,seq, ConvertUtils.boxAddrStringToByteArray(add[i]), ConvertUtils.hexStringToBytes(str),null);
					pkt.setDelay(delay);
					if(isAleaysRemote){
						GLog.v("LZP", "Send isAleaysRemote:"+isAleaysRemote);
						pkt.setRemote(isAleaysRemote);
					}
					mNetworkService.sendPkt(pkt,map);
					deviceData.setSeq(seq);
				}		
				
				deviceData.setSendState(1);
				count++;
				continue;
			}else if(deviceData.getDeviceModel().getDevicetype().equals("SECURITY")){
				// Security entries send no packet. An action named "open" passes true to
				// setSecurityDeviceStatus and any other name passes false, using the boxID of the
				// room stored at entry creation.
				seq = mNetworkService.getSeq(seqH);
				Map<String ,String> map= ((RoomModel) RoomManager.getInstance().getAllRoomByName(deviceData.getDeviceModel().getRoom()).get(0)).getModelMap();
				boolean isCanel = false;
				if(deviceData.getActionModel().getName().equals("open"))
					isCanel = true;
				AsyncHttpResponseHandlerRealize mHttpHandler = new AsyncHttpResponseHandlerRealize(seq, callBack,isCanel);
				RemoteUserService.setSecurityDeviceStatus(map.get("boxID"), isCanel,seq+"",mHttpHandler);
				deviceData.setSeq(seq);
				deviceData.setSendState(1);
				count++;
				continue;
			}
			// Generic path: type, command and version come from the models, and the payload is the
			// scene record's hex data.
			deviceType = ConvertUtils.deviceTypeToByte(deviceData.getDeviceModel().getDevicetype());
			cmd = (byte) deviceData.getActionModel().getCmd();
			byte ver = (byte) deviceData.getDeviceModel().getDeviceversion();
			str = deviceData.getDeviceModel().getRcdeviceaddr();
			data = ConvertUtils.hexStringToBytes(deviceData.getSceneActionModel().getData());
			seq = mNetworkService.getSeq(seqH);
			boolean isIRemoteDevice = false;
			// Infrared entries target the box, not the device. The command is 0x14 for generated
			// codes and otherwise derives from rctype. The type is 0x20, or 0x01 with the box's
			// own version when the box is IRRFMOTE.
			if(deviceData.getIsIrDevice()){//为红外设备的话
				isIRemoteDevice = true;
				if(deviceData.getIremoteFunc()==0x14){
					cmd = deviceData.getIremoteFunc();
				}else{
					cmd = ConvertUtils.getIRRFCmdFunc(deviceData.getDeviceModel().getRctype());
				}
				str = deviceData.getIrAddr();
				DeviceModel box;
				deviceType = 0x20;
				// Throws if the box address no longer resolves to a device.
				box = DeviceManager.getInstance().getDeviceByMac(str);
				if(box.getDevicetype().equals("IRRFMOTE")){
					deviceType = 0x01;						
					ver = (byte) box.getDeviceversion();
				}
				//如果上一条命令也为同一房间的IR设备，延时发送命令，使命令不丢失
				if((count-1)>=0){
					if(deviceDatas.get(count-1).getIsIrDevice()){
						if(deviceData.getDeviceModel().getRoom().equals(deviceDatas.get(count-1).getDeviceModel().getRoom()))
							delay = 500;
					}
				}
			}
			Packet dataPacket = new Packet(deviceType, ver, cmd, seq, ConvertUtils.boxAddrStringToByteArray(str), data,null);
			dataPacket.setDelay(delay);			
			GLog.d("", "======发送场景命令");
			if(isAleaysRemote){
				GLog.v("LZP", "Send isAleaysRemote:"+isAleaysRemote);
				dataPacket.setRemote(isAleaysRemote);
			}
			
			// Infrared packets are only queued here and go out later on the background thread;
			// other packets are sent right away.
			if(isIRemoteDevice){
				IRemotePacket iremotePacket = new IRemotePacket();
				iremotePacket.pkt=dataPacket;
				iremotePacket.deviceModel = deviceData.getDeviceModel();
				iremoteList.add(iremotePacket);
				GLog.v("SceneDevice","添加到红外队列...");
			}else{
				GLog.v("SceneDevice","非红外 数据，直接发送...");
				mNetworkService.sendPkt(dataPacket,deviceData.getDeviceModel().getModelMap());
			}
			deviceData.setSeq(seq);
			deviceData.setSendState(1);
			count++;
	  }
		// A new thread starts on every call, even when no infrared packet was queued.
		new Thread(run).start();
		return count;
	}
	
	/**
	 * Sends each queued packet in order and then waits up to 10 seconds or until stepForward. An
	 * exception is logged and the loop moves to the next packet.
	 */
	Runnable run  = new Runnable() {
		public void run() {
			GLog.v("SceneDevice","开始发送红外数据...");
			for(IRemotePacket data:iremoteList){
				try {
					GLog.v("SceneDevice","发送...");
					mNetworkService.sendPkt(data.pkt,data.deviceModel.getModelMap());
					// The latch is created after the send.
					latch = new CountDownLatch(1);
					latch.await(10, TimeUnit.SECONDS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	
	/**
	 * 当收到返回消息时，带动命令往前走
	 */
	public void stepForward(){
		GLog.v("SceneDevice","收到返回数据 发送下一条红外数据...");
		// Null until the first infrared packet has been sent.
		if(latch!=null)
		 latch.countDown();
	}
	
	/**
	 * Holds one scene action with its device, action and scene record, plus the state that
	 * getSceneAction resolves and sendSceneCmd records.
	 */
	public class DeviceData implements Serializable{
		
		private static final long serialVersionUID = 3303959530646596612L;
		private DeviceModel deviceModel;
		private ActionModel actionModel;
		private SceneActionModel sceneActionModel;
		private boolean isNoStudy = false;
		private boolean isIrDevice = false;
		/**
		 * This default is non-null, so entries never given an address still pass sendSceneCmd's
		 * null check.
		 */
		private String irAddr = "00-12-4B-00-02-5E-C8-0E";
		/**
		 * 0 until sendSceneCmd handles the entry, then 1.
		 */
		private int sendState = 0;
		/**
		 * -1 until a packet or request is issued for this entry.
		 */
		private int seq = -1;
		private boolean isOpen = false;
		/**
		 * Only the value 0x14 changes the command in sendSceneCmd; any other value means the
		 * command comes from the device's rctype.
		 */
		private byte iremoteFunc = 0x04;
		
		public DeviceData(DeviceModel deviceModel,ActionModel actionModel,SceneActionModel sceneActionModel){
			this.deviceModel = deviceModel;
			this.actionModel = actionModel;
			this.sceneActionModel = sceneActionModel;
		}
		public byte getIremoteFunc() {
			return iremoteFunc;
		}

		public void setIremoteFunc(byte iremoteFunc) {
			this.iremoteFunc = iremoteFunc;
		}

		/**
		 * 设置发送的包序列号
		 * @param seq
		 */
		public void setSeq(int seq){
			this.seq = seq;
		}
		
		/**
		 * 获取发送的包序列号
		 * @return
		 */
		public int getSeq(){
			return seq;
		}
		
		/**
		 * 设置是否打开
		 * @param isOpen
		 */
		public void setIsOpen(boolean isOpen){
			this.isOpen = isOpen;
		}
		
		/**
		 * 获取是否打开
		 * @return
		 */
		public boolean getIsOpen(){
			return isOpen;
		}
		
		/**
		 * 记录发送状态
		 * @param state
		 */
		public void setSendState(int state){
			this.sendState = state;
		}

		/**
		 * 获取发送状态
		 * @return
		 */
		public int getSendState(){
			return sendState;
		}
		/**
		 * 记录该设备为红外设备
		 * @param isIrDevice
		 */
		public void setIsIrDevcie(boolean isIrDevice){
			this.isIrDevice = isIrDevice;
		}
		
		/**
		 * 获取该设备是否为红外设备
		 * @return
		 */
		public boolean getIsIrDevice(){
			return isIrDevice;
		}
		
		/**
		 * 设置IR地址值
		 * @param irAddr
		 */
		public void setIrAddr(String irAddr){
			this.irAddr = irAddr;
		}
		
		/**
		 * 获取IR地址
		 * @return
		 */
		public String getIrAddr(){
			return irAddr;
		}
		
		public boolean getIsNoStudy(){
			return isNoStudy;
		}
		
		public void setIsNoStudy(boolean isNoStudy){
			this.isNoStudy = isNoStudy;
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
	
	/**
	 * Pairs a queued infrared packet with the device model whose map is passed to sendPkt when the
	 * thread sends it.
	 */
	public class IRemotePacket {
		public Packet pkt;
		public DeviceModel deviceModel;
	}

}
