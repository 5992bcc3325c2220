// Stands in for the WeChat SDK (com.tencent.mm.sdk), a billing service: see WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
