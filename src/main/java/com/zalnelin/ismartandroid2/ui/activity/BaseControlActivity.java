/*
 * Base for screens that send commands through the shared network service and receive results on
 * the main thread. onResume registers at once if the service is already connected; otherwise it
 * binds and waits for onServiceConnected. That method takes a sequence key from the service and
 * registers the binder callback under it. The callback can be invoked off the main thread, so it
 * wraps each Packet in a message to mHandler, which calls the subclass's callbackSuccess or
 * callbackFail. onDestroy unregisters the key and drops pending messages.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IServiceConnectedCallback;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.utils.GLog;

/**
 * 接收控制服务的callbackSuccess, callbackFail回调，并通过mHandler转到主线程处理。
 * <p>
 * 子类实现callbackSuccess, callbackFail方法。
 */

public abstract class BaseControlActivity extends FragmentActivity implements IServiceConnectedCallback
{

    protected static final int CALLBACK_MSG_CONTROL_SUCCESS = 1;
    protected static final int CALLBACK_MSG_CONTROL_FAIL = 2;

    /**
     * Key under which callback is registered; it is fetched again each time onServiceConnected
     * runs, which includes every resume while the service is connected.
     */
    protected byte mSeqH;
    protected NetworkServiceConnector mControlService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        GLog.i("", "BaseControlActivity onCreate");
        super.onCreate(savedInstanceState);
        mControlService = NetworkServiceConnector.getInstance(getApplicationContext());

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mControlService.isConnected()) {
            onServiceConnected();
        } else {
            mControlService.bindService(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mControlService.unregisterCallback(mSeqH);
        if (mHandler != null) {
            // A null token removes every pending message, so no subclass callback runs after
            // destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onServiceConnected()
    {
        mSeqH = mControlService.getSeqH();
        mControlService.registerCallback(mSeqH, callback);
    }

    protected Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            Packet pkt;
            switch (msg.what) {

                case CALLBACK_MSG_CONTROL_SUCCESS:
                    pkt = (Packet) msg.obj;
                    callbackSuccess(pkt);
                    break;
                case CALLBACK_MSG_CONTROL_FAIL:
                    pkt = (Packet) msg.obj;
                    callbackFail(pkt);
                    break;
            }

        }
    };

    protected ICallback callback = new ICallback.Stub()
    {

        @Override
        public void callbackSuccess(Packet pkt) throws RemoteException
        {
            mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_MSG_CONTROL_SUCCESS, pkt));
        }

        @Override
        public void callbackFail(Packet pkt) throws RemoteException
        {
            mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_MSG_CONTROL_FAIL, pkt));

        }
    };

    protected abstract void callbackSuccess(Packet packet);

    protected abstract void callbackFail(Packet packet);
}
