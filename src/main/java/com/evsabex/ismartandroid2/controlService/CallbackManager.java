/*
 * Routes reply packets to AIDL callbacks keyed by a one-byte sequence head, held in a single
 * shared instance. A caller takes a free head from getSeqHead and registers its callback under it.
 * callback later looks that callback up from the high byte of a packet's sequence number.
 */
package com.evsabex.ismartandroid2.controlService;

import android.util.SparseArray;

import com.evsabex.ismartandroid2.aidl.ICallback;
import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.utils.GLog;

public class CallbackManager {
	
	private  volatile SparseArray<ICallback> mCallback= new SparseArray<ICallback>(); //保存callback，以seq高字节为键
    private  SeqRandomGeneration seqRandomGeneration = new SeqRandomGeneration();
    private static volatile CallbackManager mInstance = new CallbackManager();

    private CallbackManager(){}

    public synchronized byte  getSeqHead(){
    	byte seqsed;
    	// Draws random heads until one has no registered callback, so the returned head is free at
    	// the time of the call.
    	while(true){
    	    seqsed = seqRandomGeneration.getSeqH();
    	    int i = seqsed & 0xFF;
    		if(mCallback.get(i)==null) {break;}
    	}
    	return seqsed;    	
    }
    
    public synchronized int getSeq(byte seqH){
    	return seqRandomGeneration.getSeq(seqH);
    }
    
    static CallbackManager getInstance(){
    	return mInstance;
    }
    
    
    public synchronized void registerCallback(int seq,ICallback cb){
    	seq = seq&0x00ff;
    	mCallback.put(seq, cb);
    	GLog.d("", "添加回调函数"+seq);
    }

    public synchronized void unregisterCallback(int seq){
    	int key=seq&0x00ff;
       	mCallback.remove(key);
       	GLog.d("", "删除回调函数："+key);
    }

    public void callback(Packet pkt){
    	int seq = pkt.getSeq();
        // The high byte selects the callback: sequence 0x1A05 gives key 0x1A, which is 26.
        int seqH = (seq>>8)&0x00ff;
    	ICallback cb;
    	// Only the lookup holds the lock; the callback itself runs outside it.
    	synchronized (this) { cb = mCallback.get(seqH); }
        if (cb == null){
    		GLog.d("", "没找到回调函数！！"+"seq:"+seq+",seqH:"+seqH);
    		return;
    	}
        try {
        	if ( pkt.getFunc() == 0 ){
        		GLog.d("", "回调失败函数 seq:"+seq);
        		pkt.setSrcMac(pkt.getDstMac());
        		cb.callbackFail( pkt );
        	}
        	else{
        		GLog.d("", "回调成功函数 seq:"+seq);
        		cb.callbackSuccess( pkt );
        	}
        }
        catch(Exception e){
    		e.printStackTrace();
    	}
    }

}
