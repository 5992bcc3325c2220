package com.melbelia.browser.util;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestParser {

	/** The query parameters of a link by name; empty when it has none. */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int i = url.indexOf('?');
		if (i >= 0) {
			for (String kv : url.substring(i + 1).split("[&#]")) {
				String[] p = kv.split("=", 2);
				if (p.length == 2) {
					params.put(p[0], p[1]);
				}
			}
		}
		return params;
	}

	/** The page name of a link, e.g. index.html. */
	public static String UrlPageName(String url) {
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
