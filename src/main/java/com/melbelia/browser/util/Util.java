package com.melbelia.browser.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	/** -1 when the text is no number. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** POSTs an XML request and returns the reply; a reply with return_code FAIL when the server can't be reached. */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(entity.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			try {
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			return buf.toByteArray();
		} catch (Exception e) {
			return ("<xml><return_code>FAIL</return_code><return_msg>" + e + "</return_msg></xml>").getBytes();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** A new order number for an order whose number is used or closed: the first number and the time. */
	public static String refreshOrder(String orderId) {
		return orderId.split("_")[0] + "_" + System.currentTimeMillis() % 100000000L;
	}
}
