// Stands in for the WeChat SDK (com.tencent.mm.sdk), a billing service: see WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
