// Stands in for the WeChat SDK (com.tencent.mm.sdk), a billing service: see WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;

	public int getType() {
		return 5;
	}
}
