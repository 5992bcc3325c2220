/*
 * Builds the XML bodies and the signed app request for WeChat Pay. Each body starts from
 * merchant(), a TreeMap holding the app id, the merchant id and a fresh nonce. Callers add their
 * own fields, and toXml then writes all fields in key order and appends an MD5 sign over that same
 * sorted map, so every field must be in the map before toXml runs. genPayReq signs the six fields
 * of the app's PayReq in the same way. decodeXml reads replies back into a map.
 */
package com.melbelia.browser;

import com.melbelia.browser.util.Util;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WeChat pay requests: the unified order, closing an order, the app's pay request, and telling the
 * shop the result. The merchant's ids and key are placeholders.
 */
public class WeiXinGenerate {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
	/**
	 * The key is never written as a field. It is only appended as key= at the end of each string
	 * that is signed.
	 */
	private static final String API_KEY = "YOUR_WECHAT_API_KEY";

	/** The unified order: order number, description, price in fen, and the address told of the result. */
	public static String genProductArgs(String orderId, String desc, int totalFee, String notifyUrl) {
		Map<String, String> p = merchant();
		p.put("body", desc);
		p.put("out_trade_no", orderId);
		// The fee is a whole number of fen, so 12.50 yuan is passed as 1250.
		p.put("total_fee", String.valueOf(totalFee));
		p.put("spbill_create_ip", "127.0.0.1");
		p.put("notify_url", notifyUrl);
		p.put("trade_type", "APP");
		return toXml(p);
	}

	public static String genQueryReq(String orderId) {
		Map<String, String> p = merchant();
		// Carries only the merchant fields and out_trade_no, signed the same way as the unified
		// order.
		p.put("out_trade_no", orderId);
		return toXml(p);
	}

	public static PayReq genPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonce();
		// The timestamp is in seconds, so 1234567 ms becomes 1234.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// These lowercase keys differ from the PayReq field names, for example partnerid and
		// noncestr. Only these six are signed, so any field set on req without being added here
		// stays unsigned.
		Map<String, String> p = new TreeMap<String, String>();
		p.put("appid", req.appId);
		p.put("partnerid", req.partnerId);
		p.put("prepayid", req.prepayId);
		p.put("package", req.packageValue);
		p.put("noncestr", req.nonceStr);
		p.put("timestamp", req.timeStamp);
		req.sign = sign(p);
		return req;
	}

	/** The fields of a reply such as <xml><return_code><![CDATA[SUCCESS]]></return_code>...</xml> */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		// Matches a tag and a closing tag of the same name (\1) whose content is either one CDATA
		// section or plain text without '<'. DOTALL lets CDATA span line breaks. The outer <xml>
		// never matches because its content starts with '<', so only leaf fields are collected. If
		// a name repeats, the last value is kept.
		Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(content);
		while (m.find()) {
			// group(2) is null when the plain-text branch matched. For example,
			// <return_code>FAIL</return_code> from Util.httpPost gives FAIL through group(3).
			xml.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return xml;
	}

	/** Tells the shop how the payment of the last order ended. */
	public static void payCallBack(String prepayId) {
		Map<String, String> p = merchant();
		p.put("prepay_id", prepayId);
		// The order number is read from UtilData.LAST_ORDER, so that field must be set before this
		// call.
		p.put("out_trade_no", UtilData.LAST_ORDER);
		// httpPost blocks until the reply arrives or its timeouts run out, and the reply is
		// discarded here.
		Util.httpPost(UtilData.SHOP_LINK, toXml(p));
	}

	private static Map<String, String> merchant() {
		// A TreeMap keeps keys in ascending order, which both the sign string and the XML rely on.
		Map<String, String> p = new TreeMap<String, String>();
		p.put("appid", APP_ID);
		p.put("mch_id", MCH_ID);
		p.put("nonce_str", nonce());
		return p;
	}

	private static String nonce() {
		// Gives 64 random bits as lowercase hex without leading zeros. The length varies up to 16
		// characters; for example, 255 gives ff.
		return Long.toHexString(new Random().nextLong());
	}

	/** MD5 of the sorted, non-empty fields and the key, in capitals. */
	private static String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			// Null and empty values are left out of the signed string, but toXml still writes
			// them.
			if (e.getValue() != null && e.getValue().length() > 0) {
				// For example, {appid=a, mch_id=m} yields appid=a&mch_id=m&key= followed by the
				// API key.
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(API_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// Each byte becomes two uppercase hex digits, giving 32 characters for the 16-byte
				// MD5.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5 and UTF-8, so this path is not expected to run.
			throw new RuntimeException(e);
		}
	}

	private static String toXml(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		// The sign is appended after the fields and is never put in the map, so it is not part of
		// what it signs.
		return sb.append("<sign>").append(sign(sorted)).append("</sign></xml>").toString();
	}
}
