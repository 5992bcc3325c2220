/*
 * Shared base for control fragments: it gets the NetworkServiceConnector singleton in onCreate,
 * binds to the service on resume, and once connected registers one ICallback under a sequence
 * number mSeqH. Device results arrive on that callback, are posted to a Handler and dispatched to
 * the subclass's callbackSuccess or callbackFail. onDestroy unregisters the callback and drops
 * pending messages.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IServiceConnectedCallback;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;

/**
 * 获取某一设备的Service连接器，来发送数据
 *
 */
public abstract class BaseControlFragment extends Fragment implements
        IServiceConnectedCallback {
    private static final int CALLBACK_MSG_CONTROL_SUCCESS = 1;
    private static final int CALLBACK_MSG_CONTROL_FAIL = 2;
    protected NetworkServiceConnector mControlService;
    /**
     * Zero means no callback is registered; onServiceConnected sets it and onDestroy clears it.
     */
    protected byte mSeqH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mControlService = NetworkServiceConnector
                .getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the connector is already connected it registers directly instead of binding again.
        if (mControlService.isConnected()) {
            onServiceConnected();
        } else {
            mControlService.bindService(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mControlService.unregisterCallback(mSeqH);
        // Resetting to zero lets a later onServiceConnected register afresh.
        mSeqH = 0;
        // 清除所有回调
        if(mHandler!=null){
            // Removing queued messages stops subclass callbacks from running after the fragment is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onServiceConnected() {
        // The guard keeps repeated resumes from obtaining and registering a new sequence number
        // each time.
        if (mSeqH == 0) {
            mSeqH = mControlService.getSeqH();
            mControlService.registerCallback(mSeqH, callback);
        }
    }

    /**
     * 如果对方设备执行成功，会回调此方法。
     */
    protected abstract void callbackSuccess(Packet dataPacket);

    /**
     * 如果对方设备执行失败，会回调此方法。
     */
    protected abstract void callbackFail(Packet dataPacket);

    /**
     * Created without an explicit Looper, so it runs messages on the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CALLBACK_MSG_CONTROL_SUCCESS:
                    Packet pkt = (Packet) msg.obj;
                    callbackSuccess(pkt);
                    break;
                case CALLBACK_MSG_CONTROL_FAIL:
                    Packet pkt1 = (Packet) msg.obj;
                    callbackFail(pkt1);
                    break;
            }
        }
    };

    /**
     * Binder calls may arrive on a binder thread, so each method only posts the packet to
     * mHandler.
     */
    private ICallback callback = new ICallback.Stub() {

        @Override
        public void callbackSuccess(Packet dataPacket) throws RemoteException {
            mHandler.sendMessage(mHandler.obtainMessage(
                    CALLBACK_MSG_CONTROL_SUCCESS, dataPacket));
        }

        @Override
        public void callbackFail(Packet dataPacket) throws RemoteException {
            mHandler.sendMessage(mHandler.obtainMessage(
                    CALLBACK_MSG_CONTROL_FAIL, dataPacket));
        }
    };
}
