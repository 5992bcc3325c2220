/*
 * Both request methods form-encode the parameter map and pass it to send, which runs the exchange
 * on a pooled thread and posts the outcome through a main-looper Handler. The one instance owns
 * the cookie store, the pool and the Handler, so cookies stored from any response go with later
 * requests to matching URIs.
 */
package com.zalnelin.ismartandroid2.manager;

import android.os.Handler;
import android.os.Looper;

import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the cloud servers off the calling thread and calls the handler on the main
 * thread: onSuccess for every HTTP answer whatever its status, onFailure when none came. One
 * cookie store serves the whole process, so the login session holds for every request.
 */
public class HttpManager {
	private static HttpManager instance;
	/**
	 * A null store makes CookieManager use its default in-memory store, so cookies last only as
	 * long as the process.
	 */
	private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so concurrent first calls still create one instance, and so one cookie store.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public void SendGetRequest(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		String query = encode(params);
		// An empty map, or one whose values are all null, yields no query, so the URL is used
		// without a trailing "?"; a null map throws here, before any thread starts.
		send(query.length() > 0 ? url + "?" + query : url, null, handler);
	}

	public void SendPostRequest(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		// encode never returns null, even for an empty map, so send always writes a body and the
		// request goes out as a form POST.
		send(url, encode(params), handler);
	}

	// Every entry is sent, so an IdentityHashMap with several "mac" keys gives mac=A&mac=B.
	// Null values are left out.
	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" becomes
				// "a+b%26c".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private void send(final String url, final String body, final AsyncHttpResponseHandler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					URI uri = new URI(url);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Cookies the store holds for this URI come back under a "Cookie" header key
					// and are added before the request is sent.
					for (Map.Entry<String, List<String>> h : cookies.get(uri,
							Collections.<String, List<String>>emptyMap()).entrySet()) {
						for (String v : h.getValue()) {
							conn.addRequestProperty(h.getKey(), v);
						}
					}
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					final int status = conn.getResponseCode();
					// Set-Cookie headers are stored for every status, errors included, before the
					// body is read.
					cookies.put(uri, conn.getHeaderFields());
					// getInputStream throws for 4xx and 5xx, so the error stream is read instead;
					// it can be null, which leaves the content empty.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						try {
							byte[] b = new byte[4096];
							for (int n; (n = in.read(b)) > 0;) {
								buf.write(b, 0, n);
							}
						} finally {
							in.close();
						}
					}
					final String content = buf.toString("UTF-8");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(status, content);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onFailure(e, null);
						}
					});
				}
			}
		});
	}
}
