/*
 * Wraps a native UDP socket. sendPacket passes a packet's native pointer straight to the native
 * sender, and onReceiveData forwards each incoming packet to CallbackManager on a pooled thread.
 * SendTask scans mPacketQueue, which is keyed by seq. It applies backoff and retry limits, reports
 * failures with func 0, and hands one due packet per run to PktSender.
 */
package com.zalnelin.ismartandroid2.controlService;

import android.util.SparseArray;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public class UDPManager {

	private final int SendPktInterval = 150;
	/**
	 * Sends allowed before giving up: 5 for LAN packets, 10 for packets marked remote.
	 */
	private final int mLocalSendPktTimes = 5;
    private final int mRemoteSendPktTimes = 10;
    private final String TAG = "UDPManager";
    private Timer mSendTimer;
    private ExecutorService mSendService;
    private ExecutorService mRecvFilterService = Executors.newCachedThreadPool();

	private volatile Map<Integer, Packet> mPacketQueue;
	private SparseArray<Packet[]> mSubPktMap;
	private static volatile UDPManager mInstance ;



    private CallbackManager mCallbackManager = CallbackManager.getInstance();
    private String mLocalIP;

    public static UDPManager getInstance() {
        if (mInstance == null) {
            synchronized (UDPManager.class)
            {
                if (mInstance == null) {
                	mInstance = new UDPManager();
                }
            }
        }

        return mInstance;
    }

    static{
        // Loaded when the class initializes, before the constructor's native calls.
        System.loadLibrary("iSmartAndroid2");
    }

	private UDPManager() {
        initUDPSocket(0);
        mLocalIP = getLocalSocketIP();
    }
    
    /**
     * Skips mPacketQueue, so SendTask applies no resend, timeout or failure callback to these
     * packets.
     */
    public void sendPacket(Packet pkt) {
        // 直接发送，不进入重发队列
        sendData(pkt.getcPtr());
}


    /**
     * If the new packet asks for it, queued packets with the same high seq byte and destination
     * MAC are evicted when their func matches or they are in learning state. Otherwise only an
     * entry with the identical seq is replaced.
     */
    private void addPacket(Packet pkt) {
        int seq = pkt.getSeq();
        int seqH = pkt.getSeq()>>8;
        for (Iterator<Map.Entry<Integer , Packet>> it = mPacketQueue.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Packet> entry = it.next();
            Packet obj = entry.getValue();
            if (obj.getSeq()>>8 == seqH && pkt.getIsClearSameTypePacket()
                    && ConvertUtils.boxAddrByteArrayToString(obj.getDstMac()).equals(ConvertUtils.boxAddrByteArrayToString(pkt.getDstMac()))
                    && (obj.getFunc() == pkt.getFunc() || obj.getIsLearningState())) {
                GLog.d("", "删除旧数据包，seq：" + obj.getSeq());
                it.remove();
            } else {
                if (obj.getSeq() == seq) {
                    it.remove();
                }
            }
        }
        GLog.d("", "数据包入列，seq：" + pkt.getSeq());
        mPacketQueue.put(pkt.getSeq(), pkt);
    }

    public void clearSameTypePacket(int seqH) {
        // Only the low 8 bits reach the native delete, e.g. 0x0305 becomes 5.
        seqH = seqH&0xFF;
        deletePacketBySeqH(seqH);
    }

	class SendTask extends TimerTask {

		@Override
		public void run() {
			for (Iterator<Map.Entry<Integer , Packet>> it = mPacketQueue.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<Integer, Packet> entry = it.next();
				Packet pkt = entry.getValue();

				long currentTime = System.currentTimeMillis();

				if (pkt.isRomete()) {}

                int resendSeed;
				// Backoff is min(resendTimes, 3) × 300 ms since the last send, e.g. 0 sends at
				// once, 2 waits 600 ms, 7 waits 900 ms.
				if(pkt.getResendTimes()>3) {
					resendSeed =3;
				}else {
					resendSeed = pkt.getResendTimes();
				}
				if (currentTime - pkt.getLastSendTime() < resendSeed*300) {
					continue;
				}

				// A packet not flagged for resend gets one send; when it next comes due it is
				// dropped and reported as failed.
				if (pkt.getResendTimes()>=1 && pkt.getIsResend() == false) {
					it.remove();
					pkt.setFunc((byte)0);
					GLog.d("la", "不需重发的数据包，第二次丢弃：" + pkt.getSeq());
					mCallbackManager.callback(pkt);
					continue;
				}
				

				int SendPktTimes = mLocalSendPktTimes;
				if (pkt.isRomete()) {
					SendPktTimes = mRemoteSendPktTimes;
				}
				
				if ((pkt.getResendTimes() >=SendPktTimes) && pkt.getIsLearningState() == false) {
					it.remove();
					pkt.setFunc((byte)0);
					GLog.d("xgw", "重发次数达到最大值：" + pkt.getSeq());
					mCallbackManager.callback(pkt);
					continue;
				}
                
				//红外学习超时
                if( (pkt.getResendTimes() >=SendPktTimes) && pkt.getIsLearningState() == true) {
                    // A learning packet at the limit is kept: a separate func-0 packet with the
                    // same seq notifies the caller, and the counter is reset so learning
                    // continues.
                    Packet p = new Packet(true);
                    p.setSeq(pkt.getSeq());
                    p.setFunc((byte)0);
                    
					mCallbackManager.callback(p);
					GLog.d("xgw", "红外学习不超时：" + pkt.getSeq());
					pkt.resetResendTimes();
                }


				// Learning packets are resent at most every 5 s.
				if (pkt.getIsLearningState() == false || currentTime - pkt.getLastSendTime() >= 5*1000) {
					GLog.d("la", "数据包：" + pkt.getSeq() + "第" + pkt.getResendTimes() + "次重发");
					// The time 30 s ahead stops the backoff check from choosing this packet again
					// before PktSender stamps the real send time.
					pkt.setLastSendTime(System.currentTimeMillis()+30*1000);
					mSendService.execute(new PktSender(pkt.getSeq()));
					// The break limits each timer run to one dispatch.
					break;
				}
			}

		}
	}

	/**
	 * Looks the packet up by seq when it runs, so a packet removed from the queue in the meantime
	 * is skipped.
	 */
	class PktSender implements Runnable {
		private int mSeq;
		private Packet mPkt;

		PktSender(int seq) {
			mSeq = seq;
		}

		public void run() {
			mPkt = mPacketQueue.get(mSeq);
			if (mPkt == null) {
				GLog.d("", "数据包已经被删除 ---> seq:" + mSeq);
				return;
			}
			try {
				Thread.sleep(mPkt.getDelay());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			GLog.d("", "发送数据包："+mPkt.getSeq()+"目标ip:"+ mPkt.getDestIp() +",端口:"+ mPkt.getDestPort());
			mPkt.setLastSendTime(System.currentTimeMillis());
			mPkt.increaseResendTimes();

			try {
				sendData(mPkt.getcPtr());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ReceiveFilter implements Runnable {
		private Packet mPkt;

		ReceiveFilter(Packet pkt) {
			mPkt = pkt;
		}

		public void run() {
			mCallbackManager.callback(mPkt);
		}

		/**
		 * Collects sub-frames per seq, with frameNum counting from 1, and returns null until every
		 * frame is present. It then joins the data in frame order onto the last received frame,
		 * e.g. frames of 10, 10 and 4 bytes give 24 bytes.
		 */
		private Packet assemblePacket(Packet pkt) {
			int frameCnt = pkt.getFrameCnt();
            int frameNum = pkt.getFrameNum();
            int seq = pkt.getSeq();
			if (frameCnt > 1) {
				GLog.d("", "收到一个子包！！" + "num:" + frameNum);
				Packet[] list = mSubPktMap.get(seq);
				if (list == null || list.length != frameCnt) {
					list = new Packet[frameCnt];
					mSubPktMap.put(seq, list);
				}
				list[frameNum-1] = pkt;

				int dataLen = 0;
				int i = 0;
				for (i = 0; i < frameCnt; i++) {
					if (list[i] == null) {
						pkt = null;
						return pkt;
					}
					dataLen += list[i].getData().length;
				}

				byte[] newData = new byte[dataLen];
				int index = 0;
				for (i = 0; i < frameCnt; i++) {
					Packet p = list[i];
					System.arraycopy(p.getData(), 0, newData, index, p.getData().length);
					index += p.getData().length;
				}
				pkt.setData(newData);
			}
			return pkt;
		}
	}

	native private void freeSocket();
	native private void initUDPSocket(int port);
	native private void sendData(long data);
	native private void deletePacketBySeqH(int seqH);
    native private String getLocalSocketIP();

	public void onReceiveData(long ptr) {
		GLog.i(TAG, "onReceiveData");
        // The cached pool lets this method return before CallbackManager handles the packet.
        mRecvFilterService.execute(new ReceiveFilter(new Packet(ptr,true)));
    }

	@Override
	protected void finalize() throws Throwable {
		GLog.i(TAG, "freeSocket.");
        freeSocket();
    }
}
