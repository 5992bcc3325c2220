/*
 * Tracks whether each bound gateway is reachable and publishes changes to the rest of the app. A
 * daemon timer calls the refresh every 10 seconds. On Wi‑Fi, the refresh broadcasts a UDP query
 * for each gateway that has rooms. Otherwise it asks each gateway's control server, learning
 * unknown server addresses through an HTTP lookup. Replies and timeouts come back through the
 * ICallback methods and pass through UpdateBoxBinddingStatus. Each real change sends the gateway
 * status-change broadcast and notifies registered listeners. Status codes: -1 not yet known, 0
 * offline, 1 reachable on the LAN, 2 reachable through the remote server.
 */
package com.evsabex.ismartandroid2.controlService;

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

import com.evsabex.ismartandroid2.aidl.GatewayStatus;
import com.evsabex.ismartandroid2.aidl.ICallback;
import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.GatewayManager;
import com.evsabex.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.model.BoxModel;
import com.evsabex.ismartandroid2.model.RoomModel;
import com.evsabex.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.evsabex.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;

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
	 * Created eagerly when the class loads. All field initializers, including mContext, run before
	 * the constructor body, so the constructor can already use the context.
	 */
	private static volatile NetworkManager instance = new NetworkManager();

	/**
	 * Cached Wi‑Fi address bytes; a first byte of 0 means the cache is empty and getWifiIP reads
	 * it again.
	 */
	private byte[] iIp = new byte[4];
	private String sIp;
	/**
	 * Shared by the timer thread, the network callbacks and the public lookups. Copy-on-write
	 * iteration walks a snapshot, so a reload during a loop cannot throw
	 * ConcurrentModificationException.
	 */
	public List<GatewayStatus> BoxesOnlineStatus = new CopyOnWriteArrayList<GatewayStatus>();
	
	/**
	 * High sequence byte that tags the current local broadcast round; mRemoteSeqH tags remote
	 * queries. callbackSuccess and callbackFail route replies by comparing against these two
	 * bytes.
	 */
	byte mSeqH;
	byte mRemoteSeqH;
	
	TimerTask qureyGWTask = new TimerTask() {
		public void run() {
			RefreshGateOnlineStatus();
		}
	};
	
	/**
	 * Receives the HTTP lookup of control servers for gateways whose server address was unknown.
	 */
	private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onFailure(Throwable error, String content) {
			GLog.e("TAG", "GetRemoteBoxOnlineStatus failed............. ");
		}
		
		@Override
		public void onSuccess(int status,String content) {

			try {  
				
				// A reply whose result is false is only logged. Otherwise each "value" entry's
				// control server is stored, with the port fixed at 4002, and queried at once over
				// UDP. A JSONException aborts the rest of the array.
				JSONObject root = new JSONObject(content);
				boolean resultflag = root.getBoolean("result");
				GLog.e("NetworkManager", "http receive :" + content);
				if (resultflag == false) {
					GLog.d("GetRemoteBoxOnlineStatus", "onSuccess. resultflag = false");
				} else {
					JSONArray jsonArr = (new JSONObject(content))
							.getJSONArray("value");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject returnval = jsonArr.getJSONObject(i);
						returnval.getBoolean("online");
						String lastOnlineIP = returnval.getString("lastOnlineIP");
						GLog.d("GetRemoteBoxOnlineStatus", "lastOnlineIP = " + lastOnlineIP);
						

						
						String ControlServerIP = returnval.getString("controlServerIP");
						int ControlServerPort = 4002;

						String gateaddr = returnval.getString("mac");
						{
							// The address must be stored first so that later refresh rounds query
							// the server directly instead of repeating the HTTP lookup.
							updateControlServerIP(gateaddr, ControlServerIP, ControlServerPort);
							getGatewayRemoteStatus(gateaddr, ControlServerIP, ControlServerPort);
						}

					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		
		}
	};

	/**
	 * Only CONNECTIVITY_ACTION is acted on, although startListeningNetwork also subscribes to the
	 * two Wi‑Fi actions.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                GLog.d("xgw", "---network status change.");
                // Clearing the cache makes getNetworkType query ConnectivityManager afresh. The
                // Wi‑Fi address caches are reset below for the same reason.
                netType = null;
                netType = getNetworkType();
    			sIp = null;
    			iIp[0] = 0;
                // Every gateway is marked offline and a new round starts at once. Statuses then
                // rise again only as replies arrive.
                for(int i=0;i<BoxesOnlineStatus.size();i++){
                	BoxesOnlineStatus.get(i).setOnlineStatus(0);
                }
                Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);
                RefreshGateOnlineStatus();
                return;
            }
        }
	};
	
	/**
	 * Returns the cached array while its first byte is non-zero. If Wi‑Fi is off, the same
	 * empty-marked array comes back.
	 */
	public byte[] getWifiIP() {

		if (iIp[0] != 0)
			return iIp;
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() == true) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int iIP = wifiInfo.getIpAddress();
			iIp = ConvertUtils.intToIp(iIP);

		}
		return iIp;
	}
	
	/**
	 * Stays null while Wi‑Fi is disabled, and is then re-read on each call.
	 */
	public String getWifiStringIP() {

		if (sIp != null)
			return sIp;
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() == true) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int iIP = wifiInfo.getIpAddress();
			sIp = ConvertUtils.intToStringIp(iIP);

		}
		return sIp;
	}
	private NetworkManager() {
		LoadBindedBoxes();
		mGwTimer = new Timer(true);
		// Delay 0 and period 10000 ms: the first refresh runs immediately, then every 10 seconds
		// on the timer's daemon thread.
		mGwTimer.schedule(qureyGWTask, 0, 10000);
		
	}

	/**
	 * originalStatus is the status before the change, or -1 for a freshly loaded gateway.
	 */
	public interface OnGatewayStatusChanged {
		public void onGatewayStatusChanged(GatewayStatus gateway, int originalStatus);
	}
	
	private List<OnGatewayStatusChanged> listenerList = new ArrayList<NetworkManager.OnGatewayStatusChanged>();
	public void registerGateStatusChangedListner(OnGatewayStatusChanged listener) {
		listenerList.add(listener);
	}
	
	public void unregisterGateStatusChangedListner(OnGatewayStatusChanged listener) {
		listenerList.remove(listener);
	}

	public static NetworkManager getInstance(Context context) {
		
		return instance;
	}

	/**
	 * Must be called after construction; until then, network changes do not reset the caches or
	 * statuses.
	 */
	public void startListeningNetwork() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(receiver, filter);
	}
	public enum NetworkType { NoNetwork, WifiConnected, MobileConnected};
	private NetworkType netType;
	private Context mContext = iSmartApplication.getApp();
	private Timer mGwTimer;
	public NetworkType getNetworkType() {
		// netType is assigned only by the connectivity receiver. Before the first broadcast, each
		// call recomputes it.
		if(netType != null) return netType;
		
		NetworkType result = NetworkType.NoNetwork;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = null;
		NetworkInfo winfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(winfo != null)
			wifi = winfo.getState();
		NetworkInfo.State mobile = null;
		NetworkInfo minfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(minfo != null)
			mobile = minfo.getState();
		// Wi‑Fi takes precedence: when both are connected, the result is WifiConnected.
		if (wifi != null
				&& wifi == NetworkInfo.State.CONNECTED) {
			result = NetworkType.WifiConnected;
		} else if (mobile != null && NetworkInfo.State.CONNECTED == mobile) {
			result = NetworkType.MobileConnected;
		}
		return result;
	}
	/**
	 * Returns false without sending anything when there is no network; otherwise it starts one
	 * query round.
	 */
	private boolean RefreshGateOnlineStatus() {

		
		NetworkType nt = getNetworkType();
		if (nt == NetworkType.NoNetwork) {
			return false;
		}

		sentAckToBox();

		return true;
	}

	/**
	 * Each round takes a fresh sequence head and drops the callback of the previous head. Late
	 * replies to an older round then no longer match mSeqH.
	 */
	private void sentAckToBox() {
		NetworkType t = getNetworkType();
		
		if (mSeqH != 0) {
			CallbackManager.getInstance().unregisterCallback(mSeqH);
		}
		mSeqH = CallbackManager.getInstance().getSeqHead();
		CallbackManager.getInstance().registerCallback(mSeqH, this);

		if (t == NetworkType.WifiConnected) {
			byte[] mac;
			for (GatewayStatus gw : BoxesOnlineStatus) {

				List<RoomModel> roomList = RoomManager.getInstance().getAllRoomByGMAC(gw.getMac());
				// A gateway with no room bound to its MAC is skipped, so its status is not
				// refreshed by a local round.
				if(roomList.size() ==0){
					GLog.d("NetworkManager","\u7f51\u5173\u6ca1\u6709\u7ed1\u5b9a\u623f\u95f4\uff0c\u8df3\u8fc7\u3002");
					continue;
				}
				mac = ConvertUtils.boxAddrStringToByteArray(gw.getMac());
				Packet pkt = new Packet((byte) 0, (byte) 0, (byte) 0xff,
						CallbackManager.getInstance().getSeq(mSeqH), mac, null,
						null);
				// Sent as a LAN broadcast on port 3000, with the gateway MAC identifying which box
				// should answer.
				pkt.setDestIp("255.255.255.255");
				pkt.setDestPort(3000);
				UDPManager.getInstance().sendPacket(pkt);
				GLog.d("NetworkManager","\u67e5\u627e\u7f51\u5173  addr :" + gw.getMac());
			}
		
		}else{
			// On mobile data, every gateway is queried through the remote path instead.
			GLog.d("NetworkManager", "\u975eWIFI\u8fde\u63a5\uff0c\u67e5\u8be2\u8fdc\u7a0b");
			GetRemoteBoxOnlineStatus(BoxesOnlineStatus);
		}
		return;
		
	}

	/**
	 * Compares the package of the top running task with this app's package; an empty task list
	 * yields false.
	 */
	private boolean isTopActivity() {

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			String s1 = mContext.getApplicationInfo().packageName;
			String s2 = tasksInfo.get(0).topActivity.getPackageName();
			if (s1.equals(s2))
				return true;
		}
		return false;

	}

	/**
	 * Rebuilds the list with every gateway at status -1. Listeners added before this call are told
	 * about each entry; during construction the listener list is still empty.
	 */
	private void LoadBindedBoxes() {

		List<BoxModel> boxes = GatewayManager.getInstance().getAllGateway();
		BoxesOnlineStatus.clear();
		
		for(BoxModel boxModel : boxes){
			GatewayStatus status = new GatewayStatus(boxModel.getBoxId(), boxModel.getName(), -1);
			BoxesOnlineStatus.add(status);
			for(OnGatewayStatusChanged listener : listenerList) {
				listener.onGatewayStatusChanged(status, -1);
			}
		}
		
	}


	
	/**
	 * Reloads the gateways, announces the reset and starts a query round right away rather than
	 * waiting for the timer.
	 */
	public void reloadGatewayList() {
		LoadBindedBoxes();
		Intent it = new Intent("com.guogee.gateway.statuschange");
		mContext.sendBroadcast(it);
		RefreshGateOnlineStatus();
	}
	
	
	// /////////////// remote
	private void GetRemoteBoxOnlineStatus(List<GatewayStatus> queryGatewayStatus) {
		
		NetworkType t = getNetworkType();
		if(t == NetworkType.NoNetwork)return ;
		GLog.d("NetworkManager", "GetRemoteBoxOnlineStatus");
		// Fixed head 0xff, so callbackFail recognises remote timeouts by a high byte of 255.
		mRemoteSeqH = (byte)0xff;
		CallbackManager.getInstance().registerCallback(mRemoteSeqH, this);
		String ip;
		int port;
		List<String> queryGateway = new ArrayList<String>();
		for(GatewayStatus gs : queryGatewayStatus){
			ip = gs.getControlSrvIpaddr();
			port = gs.getControlSrvPort();
			// A gateway with no known control server is collected for the HTTP lookup; httpHandler
			// later queries it. Otherwise it is queried directly.
			if(ip==null || "".equals(ip)){
				queryGateway.add(gs.getMac());
			}else{
				getGatewayRemoteStatus(gs.getMac(),ip,port);
			}
		}
		
		// Issued even when the list is empty.
		RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(queryGateway,httpHandler);
	}
	
	/**
	 * Sends the status query carrying data {2,1} to the gateway's control server. The reply's
	 * first data byte decides online (1) or offline in callbackSuccess.
	 */
	private void getGatewayRemoteStatus(String gwMac, String ip ,int port){
		byte[] bMac = ConvertUtils.boxAddrStringToByteArray(gwMac);
		Packet pkt = new Packet((byte) 0, (byte) 0, (byte) 0xff,
				CallbackManager.getInstance().getSeq(mRemoteSeqH), bMac, null,
				new byte[]{2,1});
		pkt.setDestIp(ip);
		pkt.setDestPort(port);
		pkt.setSrcMac(bMac);
		pkt.setRemote(true);
		UDPManager.getInstance().sendPacket(pkt);
	}
	
	/**
	 * Unlike GetRemoteBoxOnlineStatus, asks the HTTP service about every gateway, whether or not
	 * its server is already known.
	 */
	private void getRemoteControlServer(){
		List<String> queryGateway = new ArrayList<String>();
		for(GatewayStatus gs : BoxesOnlineStatus){
			String mac = gs.getMac();
			queryGateway.add(mac);
		}
		RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(queryGateway,httpHandler);
	}
	
	/**
	 * Returns true only when a status actually changed; callers send broadcasts and listener calls
	 * only in that case. The MAC match here is exact and case-sensitive. Example: status 1 with an
	 * incoming 2 returns false and leaves the gateway local.
	 */
	public boolean UpdateBoxBinddingStatus(String gateaddr,int onlineStatus,String controlSrvIpaddr,int controlSrvPort) {
		boolean flag = false;
		for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
			GatewayStatus bs = BoxesOnlineStatus.get(i);
			if (bs.getMac().equals(gateaddr)) {
				if(onlineStatus == bs.getOnlineStatus()){
					return false;
				}
				// a locally online gateway is not downgraded to remote online
				if(bs.getOnlineStatus() == 1 && onlineStatus == 2){
					return flag;
				}
				flag = true;
				bs.setOnlineStatus(onlineStatus);
				String lIp = getWifiStringIP();
				if(controlSrvIpaddr ==null || controlSrvIpaddr.equals("0.0.0.0") || controlSrvIpaddr.equals(lIp)){
					controlSrvIpaddr = "255.255.255.255";
					controlSrvPort = 3000;
					GLog.d("sky", "\u8bbe\u7f6e \u672c\u5730 \u7f51\u5173 \u7684 ip " + controlSrvIpaddr);
				}
				// For status 2 the stored local address is left as it was; only local and offline
				// updates overwrite it.
				if(onlineStatus != 2){
					GLog.d("sky", "\u8bbe\u7f6e \u672c\u5730 \u7f51\u5173 \u7684 ip " + controlSrvIpaddr);
					bs.setLocalIP(controlSrvIpaddr);
					bs.setLocalPort(controlSrvPort);
				}
			}
		}
		return flag;
	}
	
	/**
	 * Stores the server on the first matching gateway only.
	 */
	private void updateControlServerIP(String gateaddr,String ip,int port){
		for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
			GatewayStatus bs = BoxesOnlineStatus.get(i);
			if (bs.getMac().equals(gateaddr)) {
				bs.setControlSrvIpaddr(ip);
				bs.setControlSrvPort(port);
				break;
			}
		}
	}
	/**
	 * Case-insensitive match; returns null when no gateway has this MAC.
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

		// The high byte of the 16-bit sequence identifies the round. mSeqH is masked because the
		// byte is signed: with mSeqH = (byte)0x85 = -123, the mask gives 133, which equals 0x8501
		// >> 8.
		int seqH = dataPacket.getSeq() >> 8;

		// reply to the local broadcast query; anything else is a remote status reply
		if (seqH == (mSeqH & 0xff)) {

			// The gateway's address is read from the packet's destination IP and port.
			byte[] src_mac = dataPacket.getSrcMac();
			String gateipaddr = dataPacket.getDestIp();
			int gateport = dataPacket.getDestPort();
			byte[] dst_mac = dataPacket.getDstMac();

			String gateaddrstr = ConvertUtils
					.boxAddrByteArrayToString(src_mac);
			String destMac = ConvertUtils.boxAddrByteArrayToString(dst_mac);
			// A reply whose source and destination MACs differ is passed to callbackFail, and
			// processing then continues below.
			if(!destMac.equals(gateaddrstr)) {
				callbackFail(dataPacket);
			}

			GLog.d("xgw","\u6536\u5230\u7f51\u5173\u6570\u636e\u5305 \u5305\u5185\u6e90\u5730\u5740 :" + gateipaddr+ "\u7aef\u53e3" + gateport);
			
			GatewayStatus gw = findGatewary(gateaddrstr);
			if(gw!=null){
				int oldStauts = gw.getOnlineStatus();
				// A local reply sets status 1 and records the address it came from.
				if (UpdateBoxBinddingStatus(gateaddrstr, 1, gateipaddr, gateport)) {
					Intent it = new Intent("com.guogee.gateway.statuschange");
					mContext.sendBroadcast(it);
					for(OnGatewayStatusChanged listener : listenerList) {
						listener.onGatewayStatusChanged(gw, oldStauts);
					}
				}
				return;
			}
		} else {
			// Remote reply: a first data byte of 1 means status 2, any other value means 0. A null
			// control address here resolves to the broadcast target, as in
			// UpdateBoxBinddingStatus.
			byte result = dataPacket.getData()[0];
			
			String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac());
			GatewayStatus gw = findGatewary(gateaddrstr);
			int oldStauts = -1;
			if(gw!=null){
				oldStauts = gw.getOnlineStatus();
			}
			
			if (result == 1) {
				if (UpdateBoxBinddingStatus(gateaddrstr, 2, null, 0)) {
					Intent it = new Intent("com.guogee.gateway.statuschange");
					mContext.sendBroadcast(it);
					for(OnGatewayStatusChanged listener : listenerList) {
						listener.onGatewayStatusChanged(gw, oldStauts);
					}
					
				}

				GLog.d("", gateaddrstr + " \u8fdc\u7a0b\u5728\u7ebf\u3002");
			} else {
				if (UpdateBoxBinddingStatus(gateaddrstr, 0, null, 0)) {
					Intent it = new Intent("com.guogee.gateway.statuschange");
					mContext.sendBroadcast(it);
					for(OnGatewayStatusChanged listener : listenerList) {
						listener.onGatewayStatusChanged(gw, oldStauts);
					}
				}
				GLog.d("", gateaddrstr + " \u8fdc\u7a0b\u4e0d\u5728\u7ebf\u3002");

			}
			
		}

	}
	

	@Override
	public void callbackFail(Packet dataPacket) {
		
		// A timeout finds its gateway by destination MAC, since no gateway replied.
		int seqH = dataPacket.getSeq() >> 8;
		GLog.d("NetworkManager", "\u67e5\u8be2\u672c\u5730\u76d2\u5b50\u5931\u8d25seq:" + mSeqH + ",back:" + seqH + ",seq:" + dataPacket.getSeq());
		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getDstMac());
		GatewayStatus gw = findGatewary(mac);
		int oldStauts = -1;
		if(gw!=null){
			oldStauts = gw.getOnlineStatus();
		}
		
		// A local timeout downgrades only a gateway that was locally online. It then retries that
		// gateway remotely. An unknown MAC leads to an HTTP lookup with an empty list.
		if (seqH == (mSeqH & 0xff)) {
			if (gw!=null && gw.getOnlineStatus() == 1
					&& UpdateBoxBinddingStatus(mac, 0, null, 0)) {
				Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);
				for(OnGatewayStatusChanged listener : listenerList) {
					listener.onGatewayStatusChanged(gw, oldStauts);
				}
			}
			GLog.d("NetworkManager", "\u67e5\u8be2\u672c\u5730\u76d2\u5b50\u5931\u8d25\u5f00\u59cb\u67e5\u8be2\u8fdc\u7a0b");
			List<GatewayStatus> list = new ArrayList<GatewayStatus>();
			if(gw!=null)
				list.add(gw);
			GetRemoteBoxOnlineStatus(list);
		} else if(seqH == (mRemoteSeqH & 0xff)) {
			GLog.d("NetworkManager", "\u67e5\u8be2\u8fdc\u7a0b\u5931\u8d25");
			if (gw!=null && gw.getOnlineStatus() == 2
					&& UpdateBoxBinddingStatus(mac, 0, null, 0)) {
				Intent it = new Intent("com.guogee.gateway.statuschange");
				mContext.sendBroadcast(it);
				for(OnGatewayStatusChanged listener : listenerList) {
					listener.onGatewayStatusChanged(gw, oldStauts);
				}
			}
		}

	}

	/**
	 * Returns no binder; this object is passed to CallbackManager directly.
	 */
	@Override
	public IBinder asBinder() {
		return null;
	}


}
