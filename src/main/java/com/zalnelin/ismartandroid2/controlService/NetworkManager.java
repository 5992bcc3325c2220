/*
 * Keeps the online state of every bound gateway up to date and tells the rest of the app when it
 * changes. A daemon timer, and each connectivity change, calls RefreshGateOnlineStatus. That
 * method broadcasts a LAN query over UDP when on Wi-Fi. It also sends remote queries over UDP to
 * gateways with a known control server address, and asks an HTTP service for the rest. Replies and
 * timeouts come back through callbackSuccess and callbackFail, told apart by the high byte of the
 * sequence number. UpdateBoxBinddingStatus then changes the shared BoxesOnlineStatus list, and
 * listeners plus a status-change broadcast are notified.
 */
package com.zalnelin.ismartandroid2.controlService;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager implements ICallback {

	/**
	 * Context from the first getInstance call; used for system services, the receiver and
	 * broadcasts.
	 */
	private Context mContext;
    /**
     * Daemon timer, so it does not keep the process alive on its own.
     */
    private Timer mGwTimer;
	/**
	 * Shared by the timer thread, the receiver and the packet callbacks; CopyOnWriteArrayList lets
	 * them iterate over a snapshot while entries are replaced by LoadBindedBoxes.
	 */
	public List<GatewayStatus> BoxesOnlineStatus = new CopyOnWriteArrayList<GatewayStatus>();

	//单例
	private static volatile NetworkManager instance = null;
	private List<OnGatewayStatusChanged> listenerList;
	/**
	 * Cached dotted Wi-Fi address; null means it must be read again from WifiManager.
	 */
	private String sIp;
	/**
	 * Cached Wi-Fi address bytes; a zero first byte marks the cache as empty, and the receiver
	 * resets it that way.
	 */
	private byte[] iIp = new byte[4];

	/**
	 * Loads the gateway list before scheduling the timer, so the first run (delay 0) already has
	 * gateways to query. No listener exists yet, so LoadBindedBoxes notifies nobody here.
	 */
	private NetworkManager(Context context) {
		this.mContext = context;
		listenerList = new ArrayList<OnGatewayStatusChanged>();
		LoadBindedBoxes();
		mGwTimer = new Timer(true);
		mGwTimer.schedule(qureyGWTask, 0, 10000);
	}
    //定时查询网关在线状态
	TimerTask qureyGWTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread every 10000 ms, not on the main thread.
			RefreshGateOnlineStatus();
		}
	};

	public void registerGateStatusChangedListner(OnGatewayStatusChanged listener) {
		listenerList.add(listener);
	}

	public void unregisterGateStatusChangedListner(OnGatewayStatusChanged listener) {
		listenerList.remove(listener);
	}

	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is kept; later
	 * context arguments are ignored.
	 */
	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NetworkManager.class) {
				if (instance == null) {
					instance = new NetworkManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Must be called for network changes to reset the caches. onReceive only acts on
	 * CONNECTIVITY_ACTION, so the Wi-Fi actions are delivered but have no effect.
	 */
	public void startListeningNetwork() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(receiver, filter);
	}

    //判断程序是否在前台运行
	private boolean isTopActivity() {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (mContext.getApplicationInfo().packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false with no network. Otherwise it starts the LAN query and then the remote query,
	 * and returns true before any reply arrives.
	 */
	public boolean RefreshGateOnlineStatus() {
		NetworkType netType = getNetworkType();
		if (netType == NetworkType.NoNetwork) {
			// 未连接网络
			return false;
		} else {
			sentAckToBox();
			GLog.v("NetworkManager", "查询网关状态!");
			//读取远程盒子的在线状态
			GetRemoteBoxOnlineStatus(BoxesOnlineStatus);
			return true;
		}
	}

	/**
	 * Re-registers this object under a new sequence head on every call. Replies to the previous
	 * round then no longer match mSeqH and fall into the remote branch of callbackSuccess.
	 */
	private void sentAckToBox() {
		// 查找盒子
		NetworkType netType = getNetworkType();

		// 先注销之前的监听
		if (mSeqH != 0) {
			CallbackManager.getInstance().unregisterCallback(mSeqH);
		}

		mSeqH = CallbackManager.getInstance().getSeqHead();
		CallbackManager.getInstance().registerCallback(mSeqH, this);
		for (GatewayStatus gw : BoxesOnlineStatus) {
			List<RoomModel> roomList = RoomManager.getInstance().getAllRoomByGMAC(gw.getMac());
			// Gateways with no room bound are never queried on the LAN, so they keep whatever
			// status they had.
			if (roomList.size() == 0) {
				GLog.d("NetworkManager", "网关没有绑定房间，跳过。");
				continue;
			}

			// On mobile data the callback is still registered, but no LAN packet is sent.
			if (netType == NetworkType.WifiConnected) {
				byte[] mac = ConvertUtils.boxAddrStringToByteArray(gw.getMac());
				Packet pkt = new Packet(DeviceDefines.DEVICE_BOX, (byte) 0, (byte) -1,
						CallbackManager.getInstance().getSeq(mSeqH), mac, null,
						null);
				// The packet goes to the broadcast address with the gateway MAC as destination.
				// Whichever gateway answers has its real IP and port read from the reply in
				// callbackSuccess.
				pkt.setDestIp(Constant.BROADCAST_IP);
				pkt.setDestPort(Constant.BROADCAST_DEST_PORT);

				UDPManager.getInstance().sendPacket(pkt);
				GLog.d("xgw", "查找网关  addr :"+gw.getMac());
			}
		}
	}

	/**
	 * Rebuilds the status list from the stored gateways, each starting as UNKNOW. Control server
	 * addresses learned earlier are lost, so the next refresh routes those gateways to HTTP again.
	 */
	private void LoadBindedBoxes() {

		List<BoxModel> boxes = GatewayManager.getInstance().getAllGateway();

		BoxesOnlineStatus.clear();

		for (BoxModel boxModel : boxes) {
			GatewayStatus status = new GatewayStatus(boxModel.getBoxId(), boxModel.getName(),
					GateOnlineStatus.UNKNOW);
			BoxesOnlineStatus.add(status);
			for (OnGatewayStatusChanged listener : listenerList) {
				listener.onGatewayStatusChanged(status, GateOnlineStatus.UNKNOW);
			}
		}
	}

	/**
	 * Used after gateways are added or removed: it reloads the list, tells receivers the status
	 * changed, then queries at once instead of waiting up to 10 s.
	 */
	public void reloadGatewayList() {
		LoadBindedBoxes();
		Intent it = new Intent("com.guogee.gateway.statuschange");
		mContext.sendBroadcast(it);

		// 再次查询盒子的在线情况
		RefreshGateOnlineStatus();
	}
    
	/**
	 * Sequence head of the current LAN query round; 0 means none is registered yet.
	 */
	byte mSeqH ;
	/**
	 * Splits the gateways in two. Those with a control server address get a direct UDP packet with
	 * data {2, 0x01}; the MACs of the others go to the HTTP service. The HTTP call is made even
	 * when that list is empty.
	 */
	private void GetRemoteBoxOnlineStatus(List<GatewayStatus> queryGatewayStatus) {
		NetworkType netType = getNetworkType();
		if (netType == NetworkType.NoNetwork) {
			return;
		}
		// 先注销之前的监听
		if (mRemoteSeqH != 0) {
			CallbackManager.getInstance().unregisterCallback(mRemoteSeqH);
		}

		GLog.d("NetworkManager", "GetRemoteBoxOnlineStatus");
		// A fixed head of 0xFF marks remote queries, so callbackFail can tell a remote timeout
		// from a LAN one.
		mRemoteSeqH = (byte) 0xFF;
		CallbackManager.getInstance().registerCallback(mRemoteSeqH, this);

        //处理有固定ip的网关
		List<String> queryGateway = new ArrayList<String>();

		for (GatewayStatus gs : queryGatewayStatus) {
			String ip = gs.getControlSrvIpaddr();
			int port = gs.getControlSrvPort();
			// 没有控制服务器地址的网关，交给http接口查询
			if(ip == null || "".equals(ip)){
				queryGateway.add(gs.getMac());
				continue;
			}
			
			byte[] bMac = ConvertUtils.boxAddrStringToByteArray(gs.getMac());

			// 有ip地址，就请求远程了,并注册监听
			Packet pkt = new Packet(DeviceDefines.DEVICE_BOX, (byte) 0, (byte) -1,
					CallbackManager.getInstance().getSeq(mRemoteSeqH), bMac, null,
					new byte[] { 2, 0x01 });
			

			pkt.setDestIp(ip);
			pkt.setDestPort(port);

			pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gs.getMac()));
			// Marks the packet for the remote path and not the LAN broadcast.
			pkt.setRemote(true);
			UDPManager.getInstance().sendPacket(pkt);
		}
		
		// 剩下的放到http接口查询
		
		RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(queryGateway, httpHandler);
	}

	/**
	 * Fills in the control server address per gateway. It does not change online status; that
	 * happens on the next UDP round through callbackSuccess and callbackFail.
	 */
	private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			GLog.e("NetworkManager", "GetRemoteBoxOnlineStatus failed............. ");
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				boolean resultflag = new JSONObject(content).getBoolean("result");
				GLog.e("NetworkManager", "http receive :" + content);
				// A reply with result false is logged and dropped, so no address changes.
				if (!resultflag) {
					GLog.d("GetRemoteBoxOnlineStatus", "onSuccess. resultflag = false");
					return;
				}

				JSONArray jsonArr = new JSONObject(content).getJSONArray("value");

				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject returnval = jsonArr.getJSONObject(i);
					returnval.getBoolean("online");
					final String lastOnlineIP = returnval.getString("lastOnlineIP");
					GLog.d("GetRemoteBoxOnlineStatus", "lastOnlineIP = " + lastOnlineIP);
					String ControlServerIP = returnval.getString("controlServerIP");
					// The port from the HTTP reply is not read; every gateway is given port 4002.
					int ControlServerPort = 4002;
					final String gateaddr = returnval.getString("mac");
					GLog.d("NetworkManager", "mac = " + gateaddr);
					// MACs not in BoxesOnlineStatus are ignored, since the match is
					// case-insensitive against existing entries only.
					updateControlServerIP(gateaddr,ControlServerIP,ControlServerPort);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	byte mRemoteSeqH;

	/**
	 * Sends every gateway MAC to the HTTP service, whether or not it already has an address.
	 */
	private void getRemoteControlServer() {
		List<String > queryGateway = new ArrayList<String>();
		for (GatewayStatus gs : BoxesOnlineStatus) {
			String mac = gs.getMac();
			queryGateway.add(mac);
		}
		RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(queryGateway, httpHandler);
	}

	/**
	 * Returns the cached bytes when the first byte is non-zero. With Wi-Fi disabled it returns the
	 * existing array unchanged, for example all zeros after a reset.
	 */
	public byte[] getWifiIP() {
		if (this.iIp[0] != 0) {
			return iIp;
		}
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int iIP = wifiInfo.getIpAddress(); // 获得IPV4地址
			this.iIp = ConvertUtils.intToIp(iIP);
		}

		return iIp;
	}

	/**
	 * Same caching as getWifiIP, but with null as the empty mark. With Wi-Fi off it may return
	 * null.
	 */
	public String getWifiStringIP() {
		if (this.sIp != null) {
			return sIp;
		}
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int iIP = wifiInfo.getIpAddress(); // 获得IPV4地址

			this.sIp = ConvertUtils.intToStringIp(iIP);
		}
		return sIp;
	}

	public enum NetworkType {
		NoNetwork, WifiConnected, MobileConnected
	}

	/**
	 * gateway already holds the new status when this is called; oldStauts carries the previous
	 * one.
	 */
	public interface OnGatewayStatusChanged {
		public abstract void onGatewayStatusChanged(GatewayStatus gateway, int oldStauts);
	}

	/**
	 * Returns true only when the stored status actually changed. Equal status returns false, and a
	 * LAN gateway is not downgraded to REMOTE. Example: LAN then REMOTE gives false; UNKNOW then
	 * LAN gives true, and the local address is stored.
	 */
	public boolean UpdateBoxBinddingStatus(String gateaddr, int onlineStatus, String controlSrvIpaddr,
			int controlSrvPort) {
		boolean flag = false;
		for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
			GatewayStatus bs = BoxesOnlineStatus.get(i);
			if (bs.getMac().equalsIgnoreCase(gateaddr)) {
				if (onlineStatus == bs.getOnlineStatus()) {
					return false;
				}
				if (bs.getOnlineStatus() == GateOnlineStatus.LAN
						&& onlineStatus == GateOnlineStatus.REMOTE) {
					return flag;
				}
				bs.setOnlineStatus(onlineStatus);

				// 重新计算局域网控制服务器地址
				flag = true;
				String lIp = getWifiStringIP();
				if (controlSrvIpaddr == null || controlSrvIpaddr.equals("0.0.0.0")
						|| controlSrvIpaddr.equals(lIp)) {
					controlSrvIpaddr = Constant.BROADCAST_IP;
					controlSrvPort = Constant.BROADCAST_DEST_PORT;
					GLog.d("sky", "设置 本地 网关 的 ip " + controlSrvIpaddr);
				}
				// Remote and offline calls pass a null address, so only LAN updates should set the
				// local IP and port. OFFLINE still reaches this, storing the broadcast address.
				if (onlineStatus != GateOnlineStatus.REMOTE) {
					GLog.d("sky", "设置 本地 网关 的 ip " + controlSrvIpaddr);
					bs.setLocalIP(controlSrvIpaddr);
					bs.setLocalPort(controlSrvPort);
				}
			}
		}
		return flag;
	}

	/**
	 * Updates every entry with a matching MAC, compared case-insensitively; no match changes
	 * nothing.
	 */
	private void updateControlServerIP(String gateaddr,String ip,int port){
		for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
			GatewayStatus bs = BoxesOnlineStatus.get(i);
			if (bs.getMac().equalsIgnoreCase(gateaddr)) {
				bs.setControlSrvIpaddr(ip);
				bs.setControlSrvPort(port);
			} 
		}
	}
	
	/**
	 * Case-insensitive MAC lookup; null when no gateway matches.
	 */
	public GatewayStatus findGatewary(String mac) {

		for (GatewayStatus box : BoxesOnlineStatus) {
			if (box.getMac().equalsIgnoreCase(mac)) {
				return box;
			}
		}
		return null;
	}

	@Override
	public void callbackSuccess(Packet dataPacket) {

		// 整包序列号的高位
		int seqH = dataPacket.getSeq() >> 8;
		// The high byte of the sequence picks the branch. Example: with mSeqH 0x05, seq 0x0503 >>
		// 8 gives 5, a LAN reply. Any other head, including replies from an older LAN round, is
		// read as a remote reply.
		if (seqH == (mSeqH & 0xFF)) {
			//这里是局域网回调
			byte[] src_mac = dataPacket.getSrcMac();
			String gateipaddr = dataPacket.getDestIp();
			int gateport = dataPacket.getDestPort();

			byte[] dst_mac = dataPacket.getDstMac();
			String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(src_mac);
			String destMac = ConvertUtils.boxAddrByteArrayToString(dst_mac);
			
			// 回包的源地址与查询的网关不一致，按查询失败处理
			if(!destMac.equals(gateaddrstr)){
				// A reply whose source and destination MAC differ is treated as a LAN failure, so
				// it can mark a LAN or UNKNOW gateway offline.
				callbackFail(dataPacket);
				return;
			}
			GLog.d("xgw", "收到网关数据包 包内源地址 :" + gateipaddr + "端口" + gateport + "");
			GatewayStatus gw = findGatewary(gateaddrstr);
			int oldStauts = GateOnlineStatus.UNKNOW;
			if (gw != null) {
				oldStauts = gw.getOnlineStatus();
			}
			// Listeners and the broadcast fire only when the status really changed. A reply from a
			// MAC not in the list changes nothing.
			if (gw != null && UpdateBoxBinddingStatus(gateaddrstr, GateOnlineStatus.LAN, gateipaddr,
					gateport)) {
				Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);
				for (OnGatewayStatusChanged listener : listenerList) {
					listener.onGatewayStatusChanged(gw, oldStauts);
				}
				return;
			}

		} else {

			// Only data[0] is read: 1 means remote online, any other value means offline.
			byte result = dataPacket.getData()[0];

			String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac());

			GatewayStatus gw = findGatewary(gateaddrstr);
			int oldStauts = GateOnlineStatus.UNKNOW;
			if (gw != null) {
				oldStauts = gw.getOnlineStatus();
			}

			// 底层返回ID为1，代表远程在线
			if (result == 1) {
				// gw may be null here; then UpdateBoxBinddingStatus finds no match and returns
				// false, so listeners are not called.
				if (UpdateBoxBinddingStatus(gateaddrstr, GateOnlineStatus.REMOTE, null, 0)) {
					Intent it = new Intent("com.guogee.gateway.statuschange");
					mContext.sendBroadcast(it);
					for (OnGatewayStatusChanged listener : listenerList) {
						listener.onGatewayStatusChanged(gw, oldStauts);
					}
				}
				GLog.d("", gateaddrstr + " 远程在线。");

			} else {
				if (UpdateBoxBinddingStatus(gateaddrstr, GateOnlineStatus.OFFLINE, null, 0)) {
					Intent it = new Intent("com.guogee.gateway.statuschange");
					mContext.sendBroadcast(it);
					for (OnGatewayStatusChanged listener : listenerList) {
						listener.onGatewayStatusChanged(gw, oldStauts);
					}
				}
				GLog.d("", gateaddrstr + " 远程不在线。");
			}
		}

	}

	@Override
	public void callbackFail(Packet dataPacket) {
		int seqH = dataPacket.getSeq() >> 8;
		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getDstMac());
		GatewayStatus gw = findGatewary(mac);
		int oldStauts = GateOnlineStatus.UNKNOW;
		if (gw != null) {
			oldStauts = gw.getOnlineStatus();
		}

		// A LAN timeout only demotes LAN or UNKNOW gateways. A gateway already known as REMOTE is
		// not marked offline just because it missed the broadcast.
		if (seqH == (mSeqH & 0xFF)) {
			GLog.d("NetworkManager", "查询本地盒子失败seq:" + mSeqH + ",back:" + seqH + ",seq:" + dataPacket.getSeq());

			if (gw != null && (gw.getOnlineStatus() == GateOnlineStatus.LAN || gw.getOnlineStatus() == GateOnlineStatus.UNKNOW) && UpdateBoxBinddingStatus(mac, GateOnlineStatus.OFFLINE, null, 0)) {
				Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);

				for (OnGatewayStatusChanged listener : listenerList) {
					listener.onGatewayStatusChanged(gw, oldStauts);
				}

			}
				
		} else if (seqH == (mRemoteSeqH & 0xFF)) {
			// 远程盒子
			GLog.d("NetworkManager", "查询远程盒子失败seq:" + mSeqH + ",back:" + seqH+ ",seq:" + dataPacket.getSeq()); 
			// Likewise, a remote timeout only demotes REMOTE or UNKNOW, so a gateway reachable on
			// the LAN stays LAN.
			if (gw != null && (gw.getOnlineStatus() == GateOnlineStatus.REMOTE || gw.getOnlineStatus() == GateOnlineStatus.UNKNOW)&& UpdateBoxBinddingStatus(mac, GateOnlineStatus.OFFLINE, null, 0)) {
				Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);

				for (OnGatewayStatusChanged listener : listenerList) {
					listener.onGatewayStatusChanged(gw, oldStauts);
				}
			}
			
		}
	}

	/**
	 * On any connectivity change every cache is reset and each gateway goes to UNKNOW with
	 * listeners told, before a new query round starts.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络状态改变，重新查询网关状态
				GLog.d("xgw", "---network status change.");

				// getNetworkType does not store its result, so netType is only filled here. It
				// stays fixed until the next connectivity broadcast.
				netType = null;
				netType = getNetworkType();

				sIp = null;
				// Zeroing the first byte empties the getWifiIP cache without allocating a new
				// array.
				iIp[0] = 0;
				for (int i=0;i<BoxesOnlineStatus.size();i++) {
					int oldStauts = BoxesOnlineStatus.get(i).getOnlineStatus();
					BoxesOnlineStatus.get(i).setOnlineStatus(GateOnlineStatus.UNKNOW);
					for (OnGatewayStatusChanged listener : listenerList) {
						listener.onGatewayStatusChanged(BoxesOnlineStatus.get(i), oldStauts);
					}
				}

				Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);
				RefreshGateOnlineStatus();
			}
		}
	};

	private NetworkType netType;
	
	/**
	 * Uses the cached netType when the receiver has set it. Otherwise it asks ConnectivityManager
	 * each time; Wi-Fi is checked first, so with both connected the result is WifiConnected.
	 */
	public NetworkType getNetworkType() {

		if (netType != null) {
			return netType;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断wifi是否已连接
		NetworkInfo winfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifistate = winfo == null ? null : winfo.getState();
		NetworkInfo minfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobilestate = null;
		if (minfo != null) {
			mobilestate = minfo.getState();
		}

		if (wifistate != null && NetworkInfo.State.CONNECTED == wifistate) {
			return NetworkType.WifiConnected;
		} else if (mobilestate != null && NetworkInfo.State.CONNECTED == mobilestate) {
			return NetworkType.MobileConnected;
		}

		return NetworkType.NoNetwork;
	}

	@Override
	public IBinder asBinder() {

		return null;
	}
}
