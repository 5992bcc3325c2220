/*
 * Connects callers that build Packets to the network layer. sendPkt maps a device's room to its
 * gateway, and sendBuildPkt then uses the gateway's online status to send the packet on the LAN,
 * send it through the remote control server, or report a failure, before handing it to UDPManager.
 * A packet whose gateway status is still unknown waits in packetBufferQueue. The listener
 * registered at construction sends it once that status is known. A failure is reported by setting
 * func to 0 and passing the packet straight to CallbackManager.callback.
 */
package com.zalnelin.ismartandroid2.controlService;

import android.content.Context;

import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 这个代理类作为网络层与模型层的连接
 *
 */
@SuppressWarnings("static-access")
public class NetworkServiceConnector {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully constructed object.
     */
    private static volatile NetworkServiceConnector mInstance;

    //缓冲队列
    public List<Packet> packetBufferQueue = new CopyOnWriteArrayList<Packet>();
    /**
     * Registered with NetworkManager in the constructor; on each gateway status change it flushes
     * buffered packets addressed to that gateway.
     */
    private NetworkManager.OnGatewayStatusChanged listener = new NetworkManager.OnGatewayStatusChanged() {
        @Override
        public void onGatewayStatusChanged(GatewayStatus status,int oldStatus) {

            //循环缓存队列，得到结果 如果之前的网关状态是-1 标识拿包的时候是未知状态加入的缓存队列 发送的时候就用最新的队列
            GLog.v("NetworkServiceConnector", "缓冲队列大小:" + packetBufferQueue.size());

            for (Packet packet : packetBufferQueue) {

                String packetSrcMac = ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac());

                // Matches on the source MAC that sendPkt stamped onto the packet before buffering
                // it.
                if (packetSrcMac.equalsIgnoreCase(status.getMac())) {
                    GLog.v("NetworkServiceConnector", "缓冲队列中找到该网关相关的包 网关状态:" + status.getOnlineStatus());
                    //onlineStatus不为-1的时候 才发送出去
                    if (status.getOnlineStatus() != GateOnlineStatus.UNKNOW) {
                        GLog.v("NetworkServiceConnector", "缓冲队列中找到该网关相关的包  ===发送 并清除缓冲队列中的该包");
                        // sendBuildPkt still turns an offline gateway into a failure callback, so
                        // leaving the buffer does not guarantee a send.
                        sendBuildPkt(packet, status);
                        // Removing inside the for-each works because the copy-on-write iterator
                        // walks a snapshot; packets whose gateway is still unknown stay for the
                        // next change.
                        packetBufferQueue.remove(packet);
                    }

                }
            }
        }
    };

    /**
     * Field initializers and the instance block run first, so mCallbackManager, mUDPManager and an
     * empty mCallback exist here, while mNetworkManager is still null and the setup branch runs.
     */
    private NetworkServiceConnector(Context context) {

        //当前不存在网络管理类
		if (mNetworkManager == null) {
			// getInstance is static, so calling it through the still-null field works; without the
			// listener registration below, buffered packets would never be sent.
			mNetworkManager = mNetworkManager.getInstance(context.getApplicationContext());
			mNetworkManager.startListeningNetwork();
			mNetworkManager.RefreshGateOnlineStatus();
			mNetworkManager.registerGateStatusChangedListner(listener);
		}


        // mCallback is still empty here, so this call notifies nobody.
        connectService();
    }

    /**
     * Each pending callback fires once and the list is then cleared, so a later bindService
     * notifies only its own callback.
     */
    private void connectService() {
        GLog.d("", "connect service");
        for (IServiceConnectedCallback cb : mCallback) {
            if (cb != null) {
                cb.onServiceConnected();
            }
        }
        mCallback.clear();
    }

	public static NetworkServiceConnector getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetworkServiceConnector.class) {
                if (mInstance == null) {
                    mInstance = new NetworkServiceConnector(context);
                }
            }
        }
        return mInstance;
    }

	public boolean isConnected() {
        return true;
    }



	private List<IServiceConnectedCallback> mCallback = new ArrayList<IServiceConnectedCallback>();

	/**
	 * The callback runs synchronously inside this call, on the caller's thread.
	 */
	public void bindService(IServiceConnectedCallback callback) {
        mCallback.add(callback);
		connectService();
	}

	private NetworkManager mNetworkManager;
    private CallbackManager mCallbackManager;
    private UDPManager mUDPManager;

    {
         // Runs before the constructor body; getInstance is static, so the calls work through the
         // null fields.
         mCallbackManager = mCallbackManager.getInstance();
         mUDPManager = mUDPManager.getInstance();
    }

    public void registerCallback(int seq, ICallback cb) {
        mCallbackManager.registerCallback(seq, cb);
    }

    /**
     * Besides dropping the reply callback, asks UDPManager to delete queued native packets;
     * UDPManager keeps only the low 8 bits, e.g. 0x0305 becomes 5.
     */
    public void unregisterCallback(int seq) {
        mCallbackManager.unregisterCallback(seq);
        mUDPManager.clearSameTypePacket(seq);
    }

    public void clearSameTypePacket(int seq) {
        mUDPManager.clearSameTypePacket(seq);
    }

    public byte getSeqH() {
        return mCallbackManager.getSeqHead();
    }

    /**
     * Combines a high byte from getSeqH with CallbackManager's running low byte into one sequence
     * number.
     */
    public int getSeq(int seqH) {
        return mCallbackManager.getSeq((byte) seqH);
    }

    public GatewayStatus getGatewayStatus(String mac ) {
        return mNetworkManager.findGatewary(mac);
    }

    /**
     * Returns NetworkManager's own list, not a copy, so caller changes alter it directly.
     */
    public List<GatewayStatus> getGatewayList() {
        return mNetworkManager.BoxesOnlineStatus;
    }

    /**
     * Duplicates are detected through GatewayStatus.equals via contains.
     */
    public void addGateway(GatewayStatus gw) {
        if (!mNetworkManager.BoxesOnlineStatus.contains(gw)) {
            mNetworkManager.BoxesOnlineStatus.add(gw);
        }
    }

    public void reloadGateway() {
        mNetworkManager.reloadGatewayList();
    }




    /**
     * Negative seq values are ignored with no callback. With a device map, its "room" entry
     * selects the gateway; without one the packet is broadcast, with voice control centers going
     * to their own port.
     */
    public void sendPkt(Packet pkt, Map<String, String> device) {
        if(pkt.getSeq()>=0)
        {
            if (device != null) {
                String roomName = device.get("room");
                List<RoomModel> list = RoomManager.getInstance().getAllRoomByName(roomName);

                // No room with that name means no gateway to route to; func 0 marks the reply as a
                // failure.
                if (list.size() < 1) {
                    pkt.setFunc((byte) 0);
                    mCallbackManager.callback(pkt);
                }

                else {
                    // When several rooms share the name, only the first one's box ID is used.
                    String gwMac = list.get(0).getBoxID();
                    GatewayStatus gw = mNetworkManager.findGatewary(gwMac);

                    //这里要做出判断 网关为-1的时候 要加入缓冲队列 并作为listener的内部类 来监听callback结果后再决定是否要发送到缓冲队列中 并删除整个缓冲队列
                    if(gw==null||gw.getOnlineStatus()!=GateOnlineStatus.UNKNOW) {

                        // A null gateway also goes here, and sendBuildPkt turns it into a failure
                        // callback.
                        sendBuildPkt(pkt,gw);
                    } else {
                        GLog.v("NetworkServiceConnector", "该包网关状态未知，加入缓冲队列等待 seq:"+pkt.getSeq() +" gMac:" +gw.getMac());
                        // The gateway MAC is stored as source MAC so the status listener can match
                        // this packet later.
                        pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
                        packetBufferQueue.add(pkt);
                        return;
                    }
                }
    		} else {
                // 无设备信息时广播发送
                pkt.setDestIp(Constant.BROADCAST_IP);
                if (pkt.getDeviceType() == DeviceDefines.DEVICE_VOICE_CONTROL_CENTER) {
                    pkt.setDestPort(Constant.BORADCAST_VOICE_BOX_PORT);
                } else {
                    pkt.setDestPort(Constant.BROADCAST_DEST_PORT);
                }
                mUDPManager.sendPacket(pkt);
            }
        }
	}

    /**
     * A packet already marked remote needs a non-offline gateway with a control server address and
     * is sent to that server. A local packet fails on a missing or offline gateway. It is rerouted
     * through the control server and marked remote when the gateway status is REMOTE, and
     * otherwise goes to the gateway's LAN IP and port.
     */
    private void sendBuildPkt(Packet pkt,GatewayStatus gw) {


        if (pkt.isRomete()) {
            //	基本为0 在线第一次搜到
            if (gw == null || gw.getOnlineStatus() == GateOnlineStatus.OFFLINE||gw.getControlSrvIpaddr()==null) {
                pkt.setFunc((byte) 0);
                mCallbackManager.callback(pkt);
                return;
            }
            GLog.v("NetworkServiceConnector", "gw.getControlSrvIpaddr():" + gw.getControlSrvIpaddr());
            pkt.setDestIp(gw.getControlSrvIpaddr());
            pkt.setDestPort(gw.getControlSrvPort());
            pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
        } else {
            //	基本为0 在线第一次搜到
            if (gw == null || gw.getOnlineStatus() == GateOnlineStatus.OFFLINE) {
                pkt.setFunc((byte) 0);
                mCallbackManager.callback(pkt);
                return;
            }

            if (gw.getOnlineStatus() == GateOnlineStatus.REMOTE) { // 网关不在局域网
                if (gw.getControlSrvIpaddr() == null) {
                    pkt.setFunc((byte) 0);
                    mCallbackManager.callback(pkt);
                    return;
                }
                pkt.setDestIp(gw.getControlSrvIpaddr());
                pkt.setDestPort(gw.getControlSrvPort());
                pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
                pkt.setRemote(true);
            } else {
                pkt.setDestIp(gw.getLocalIP());
                pkt.setDestPort(gw.getLocalPort());
            }
        }

        mUDPManager.sendPacket(pkt);
    }
}
