/*
 * Receives payment results: onCreate and onNewIntent hand each intent to api.handleIntent, which
 * calls onResp. For a pay response it stores the prepay id and shows a dialog whose message
 * depends on errCode. It then runs callBackTask on a new thread, which passes the prepay id to
 * WeiXinGenerate.payCallBack and posts to payCallBackHanle. On the main thread that handler
 * dismisses the dialog and finishes the activity.
 */
package com.zalnelin.ismartandroid2.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melbelia.browser.WeiXinGenerate;
import com.melbelia.browser.util.MResource;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
    private Dialog dialog;
    private String mPrepayId;
    MResource mResource;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResource=new MResource(this);
		setContentView(mResource.getLayout("lexiangshopwxresult"));
        
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		// Updating the stored intent makes later getIntent calls return this newest one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response type
		if (resp.getType() == 5) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			PayResp payResp=(PayResp) resp;
			mPrepayId=payResp.prepayId;
			Log.v("MicroMsg.SDKSample.WXPayEntryActivity","prepayid:=========="+mPrepayId);
			String mPayOrderCode="";
			// Each branch shows a different message but all start the same callback task, since
			// payCancel only starts it too.
			switch (resp.errCode) {
			case 0:
				builder.setMessage(mResource.getString("melbelia_pay_0"));
				dialog = builder.show();
				 new Thread(callBackTask).start();
				break;
			case -1:
				builder.setMessage(mResource.getString("melbelia_pay_1"));
				dialog = builder.show();
				payCancel(mPayOrderCode);
				break;
			case -2:
				builder.setMessage(mResource.getString("melbelia_pay_2"));
				dialog = builder.show();
				payCancel(mPayOrderCode);
				break;
				
			default:
				builder.setMessage(mResource.getString("melbelia_pay_default"));
				dialog = builder.show();
				payCancel(mPayOrderCode);
				break;
		}
		}
	}

	private void payCancel(String errMsg) {
		new Thread(callBackTask).start();
	}
	/**
	 * Created during field setup on the main thread, so handleMessage runs there. dialog is always
	 * assigned before the callback thread starts, so it is set when dismissed.
	 */
	Handler payCallBackHanle=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			finish();
		}
	};
	
	Runnable callBackTask=new Runnable() {
		@Override
		public void run() {
			
			// Runs on the worker thread, off the main thread.
			WeiXinGenerate.payCallBack(mPrepayId);
			
			// The message carries an empty bundle; it only signals that the callback has returned.
			Message msg=new Message();
			Bundle b=new Bundle();
			msg.setData(b);
			payCallBackHanle.sendMessage(msg);
		}
	};

}
