/*
 * Delivers reply packets to callbacks stored under the high byte of a sequence number, all through
 * one lazily created shared instance. A caller takes an unused head byte from getSeqHead and
 * registers its callback under it. Later, callback reads bits 8–15 of the packet's seq to find
 * that callback. It calls callbackFail when func is zero and callbackSuccess otherwise. The map is
 * guarded by this object's monitor, the dispatch runs outside the lock, and any exception a
 * callback throws is printed and swallowed.
 */
package com.zalnelin.ismartandroid2.controlService;

import android.util.SparseArray;

import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.utils.GLog;

public class CallbackManager {
	
	private static volatile CallbackManager mInstance = null;
	private SparseArray<ICallback> mCallback = new SparseArray<ICallback>();
	private SeqRandomGeneration seqRandomGeneration;
	private CallbackManager() {
		seqRandomGeneration = new SeqRandomGeneration();
	}

	public synchronized byte getSeqHead() {	
		byte seqH;
		do {// 判断seqH是否被占用
			seqH = seqRandomGeneration.getSeqH();
		} while (mCallback.get(seqH&0xff) != null);
		
		return seqH;
	}
	
	public int getSeq(byte seqH) {
		return seqRandomGeneration.getSeq(seqH);
	}

	static CallbackManager getInstance() {
		if (mInstance == null) {
			synchronized (CallbackManager.class) {
				if (mInstance == null) {
					mInstance = new CallbackManager();
				}
			}
		}
		
		return mInstance;
	}
	
	public synchronized void registerCallback(int seq, ICallback cb) {
		seq &= 0xff;
		mCallback.put(seq, cb);
		GLog.d("", "添加" + "回调函数" + seq);
	}
	
	public synchronized void unregisterCallback(int seq) {
		seq &= 0xff; // 取低8位
		mCallback.remove(seq);
		GLog.d("", "删除回调函数：" + seq);
	}
	
	public void callback(Packet pkt) {
		int seq = pkt.getSeq();
		// Example: seq 0x1A05 gives seqH 0x1A, the same key registerCallback stores after masking
		// with 0xff.
		int seqH = (seq >> 8) & 0xff;
		ICallback cb;
		synchronized (this) { cb = mCallback.get(seqH); }
		if (cb == null) {
			GLog.d("", "没找到回调函数！！seq:" + seq + ",seqH:" + seqH);
			return;
		}
		
		try {
			if (pkt.getFunc() == 0) {
				GLog.d("", "回调失败函数 seq:" + seq);
				pkt.setSrcMac(pkt.getDstMac());
				cb.callbackFail(pkt);	
				
			} else {
				GLog.d("", "回调成功函数 seq:" + seq);
				cb.callbackSuccess(pkt);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
