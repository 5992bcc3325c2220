package com.melbelia.browser;

import com.zalnelin.ismartandroid2.utils.PublishHelper;

/**
 * The shop's addresses, the words its links carry (?url=0&type=pay|back) and the last payment.
 */
public class UtilData {
	public static String LOGIN_NAME;
	public static String LOGIN_PWD;
	/** ErrorActivity's result for its "add/decide" button */
	public static final int RESULT_CODE = 100;

	public static final String INDEX_URL = "index.html";
	public static final String SHOP_LINK = PublishHelper.getServer("http://shop.example/") + "shop/" + INDEX_URL;
	public static final String PAY_URL = "pay";
	public static final String BACK_URL = "back";

	public static final String WEIXIN_API = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	public static final String WEIXIN_CLOSE = "https://api.mch.weixin.qq.com/pay/closeorder";
	public static String LAST_PREPAYID;
	public static String LAST_ORDER;
}
