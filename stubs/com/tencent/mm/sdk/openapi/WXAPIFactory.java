// Stands in for the WeChat SDK (com.tencent.mm.sdk), a billing service. Nothing is paid here: WeChat
// counts as not installed and no request is sent. handleIntent hands on a pay result carried by the
// intent as WeChat does (extras _wxapi_command_type 5, _wxapi_baseresp_errcode, default -2 cancelled,
// and _wxapi_payresp_prepayid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra("_wxapi_command_type", 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
				resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
