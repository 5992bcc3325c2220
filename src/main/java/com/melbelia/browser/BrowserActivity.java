/*
 * Shows one web page inside a WebView and turns specially formed links from that page into phone
 * calls, WeChat or Alipay payments, or closing the screen. The start URL comes from the launching
 * intent. MyWebViewClient intercepts every later navigation and either handles it natively or
 * loads it again through reloadUrl, which records lastUrl. Each page load arms a 10-second timer,
 * and a timeout or load error closes the activity. WeChat payment runs GetPrepayIdTask, then
 * PrepayCallBack, which may close and retry the order through ClosePayTask and payGain. Alipay
 * first checks for an account on a worker thread and continues in a Handler, and all of these
 * steps share the dialog field.
 */
package com.melbelia.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melbelia.browser.util.HttpRequestParser;
import com.melbelia.browser.util.MResource;
import com.melbelia.browser.util.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BrowserActivity extends Activity {
	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout llytError;
	private Button btnRefresh;
	/**
	 * Holds the last URL passed to reloadUrl, or the pay marker. onResume finishes the activity
	 * when it equals PAY_URL, and getModelView derives a view name from it.
	 */
	private String lastUrl;
	private Timer timer;
	/**
	 * Set in onPageFinished and cleared in onPageStarted; the back key is handled only while it is
	 * true.
	 */
	private boolean mIsLoadFinished;

	private boolean mIsLoadResource;
	private String currentUrl;
	/**
	 * Milliseconds a page may take before the watchdog timer in onPageStarted gives up; 10000 ms
	 * is 10 seconds.
	 */
	private long timeout = 10000;

	private LinearLayout llytBrower;
	/**
	 * Single slot for whichever progress or message dialog is showing. Each new dialog overwrites
	 * it, and the async tasks dismiss through it.
	 */
	private ProgressDialog dialog;
	private MResource mResource;
	private IWXAPI msgApi;

	private TimerTask timeTask;

	private boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mResource = new MResource(this);
		// Layouts and view IDs are looked up by resource name through MResource rather than
		// through generated R constants.
		setContentView(mResource.getLayout("lexiangshop"));
		msgApi = WXAPIFactory.createWXAPI(this, null);
		llytBrower = (LinearLayout) findViewById(mResource.getId("llytBrower"));
		webView = (WebView) findViewById(mResource.getId("webview"));
		progressBar = (ProgressBar) findViewById(mResource.getId("proBar"));

		webView.setWebViewClient(new MyWebViewClient());

		llytError = (RelativeLayout) findViewById(mResource.getId("llytError"));
		btnRefresh = (Button) findViewById(mResource.getId("btnRefresh"));
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				llytError.setVisibility(View.GONE);
				llytBrower.setVisibility(View.VISIBLE);
				// The refresh button always goes to the shop link, not to the page that failed.
				reloadUrl(UtilData.SHOP_LINK);
			}
		});

		settingWebView();

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The page stays hidden until loading reaches 100, and only the progress bar is
				// visible in between.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		// The start URL is the "webview" string extra of the launching intent.
		String url = getIntent().getStringExtra("webview");

		reloadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// lastUrl equals PAY_URL only after the pay branch of shouldOverrideUrlLoading has run, so
		// coming back to this screen after a payment link closes it.
		if (!isFirst && lastUrl != null
				&& lastUrl.equalsIgnoreCase(UtilData.PAY_URL)) {
			finish();
		}
		isFirst = false;
	}

	private void settingWebView() {
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Allows 8 MB (8,388,608 bytes) of application cache, stored in the app's cache directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		// These two setters exist from API 16. They stop file: pages from reading other files or
		// other origins, even though file access itself is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.getSettings().setAppCacheEnabled(true);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setBuiltInZoomControls(true);

		websettings.getUserAgentString();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					return true;
				}

				// Query parameters decide the action. A "url" parameter that parses to 0, together
				// with a "type" of PAY_URL or BACK_URL, triggers native handling.
				Map<String, String> parameters = HttpRequestParser
						.URLRequest(url);
				if (parameters != null && parameters.size() > 0) {
					String p_url = parameters.get("url");
					if( p_url != null ){
						int urlType = Util.parseInt(p_url);
						if (urlType == 0) {
							String p_type = parameters.get("type");
	
							if (UtilData.PAY_URL.equalsIgnoreCase(p_type)) {
								lastUrl = UtilData.PAY_URL;
								String p_payType = parameters.get("paytype");
								// paytype defaults to 0 when it fails to parse, which falls to the
								// default case and just loads the link.
								int payType = 0;
								try {
									payType = Util.parseInt(p_payType);
								} catch (Exception e) {
									e.printStackTrace();
								}
								String p_order = parameters.get("orderid");
								String p_price = parameters.get("price");
								// price must be a parseable decimal; Double.parseDouble throws on
								// a missing or malformed value.
								double price = Double.parseDouble(p_price);
								switch (payType) {
								case 1:
									// If WeChat is not installed, a dismissible message is shown
									// and the link is consumed without loading.
									boolean result = msgApi.isWXAppInstalled();
									if (!result) {
										dialog = ProgressDialog
												.show(BrowserActivity.this, mResource
														.getString("melbelia_tip"),
														mResource
																.getString("melbelia_wx_unstalled"));
										dialog.setCanceledOnTouchOutside(true);
										return true;
									}
	
									String p_desc = "weixin";
									IWXAPI msgApi = WXAPIFactory.createWXAPI(
											BrowserActivity.this, null);
									msgApi.registerApp("YOUR_WECHAT_APP_ID");
	
									// WeChat amounts are whole cents: 12.34 becomes
									// Math.round(1234.0) = 1234. Rounding absorbs floating-point
									// results such as 1233.9999.
									int wxprice = (int) Math.round(price * 100);
									GetPrepayIdTask getPrepayId = new GetPrepayIdTask(p_order, p_desc, wxprice);
									getPrepayId.execute();
	
									return true;
								case 2:
									// Order and price are parked in fields because the Alipay
									// account check finishes later, on the Handler.
									ali_orderId = p_order;
									ali_price = price;
									checkAlipayAndThenPay();
									return true;
								default:
									break;
								}
							}else if( UtilData.BACK_URL.equalsIgnoreCase(p_type)){
								// A back link closes the screen only when it also points at the
								// index page; otherwise it is loaded like any other link.
								if (url.toLowerCase().contains(UtilData.INDEX_URL.toLowerCase())) {
									BrowserActivity.this.finish();
									return true;
								}
								
							}
						}
					}
				}
			}

			reloadUrl(url);

			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// These flags reset for each load, and mIsLoadFinished blocks the back key until
			// onPageFinished.
			mIsLoadResource = false;
			mIsLoadFinished = false;
			// Cancels the watchdog of the previous load so that only the latest page is timed.
			if (timeTask != null)
				timeTask.cancel();
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			timeTask = new TimerTask() {
				@Override
				public void run() {
					// Timer runs its task on its own background thread, so the WebView check is
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							timer.cancel();
							timer.purge();
							// If progress is still below 100 when the timer fires, the page did
							// not finish within the timeout, so the activity is closed.
							if (webView.getProgress() < 100) {
								redirectToError();
							}
						}
					});
				}

				@Override
				public boolean cancel() {
					return super.cancel();
				}
			};
			timer.schedule(timeTask, timeout);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mIsLoadFinished = true;
			// Relies on onPageStarted having created the timer before a page can finish.
			timer.cancel();
			timer.purge();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			mIsLoadResource = true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			// Any load error stops the WebView and closes the activity instead of showing
			// llytError.
			view.stopLoading();
			redirectToError();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Only logs each request URL; the default response is returned unchanged.
			Log.d("shouldInterceptRequest", url);
			
			return super.shouldInterceptRequest(view, url);
		}
		
	}

	/**
	 * Hand-off between shouldOverrideUrlLoading and checkAlipayHanle. A second pay link that
	 * arrives before the check completes overwrites both values.
	 */
	private String ali_orderId = null;
	private double ali_price = 0;

	public void checkAlipayAndThenPay() {
		// checkAccountIfExist runs on a new thread, off the UI thread, and the result goes back as
		// a Boolean in msg.obj.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(BrowserActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				Log.v("checkAccountIfExist", isExist + "");
				Message msg = new Message();
				msg.obj = isExist;
				checkAlipayHanle.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and handleMessage runs on the UI thread.
	 */
	Handler checkAlipayHanle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean checkResult = (Boolean) msg.obj;
			if (checkResult) {
				// When an account exists, the price and parked order id go to Fiap.android_pay;
				// otherwise a dismissible message appears.
				Fiap fiap = new Fiap(BrowserActivity.this);
				fiap.android_pay(ali_price, ali_orderId);
			} else {
				dialog = ProgressDialog.show(BrowserActivity.this, mResource
						.getString("melbelia_tip"), mResource
						.getString("melbelia_alip_unstalled"));
				dialog.setCanceledOnTouchOutside(true);
			}
		}
	};

	/**
	 * Used for both timeouts and load errors; it shows a short toast and ends the activity.
	 */
	private void redirectToError() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show();
		finish();
	}

	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {
		private String payOrderId;
		private String productDesc;
		private int productPrice;

		public GetPrepayIdTask(String orderId, String desc, int price) {
			payOrderId = orderId;
			productDesc = desc;
			productPrice = price;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request and shows a waiting dialog, which
			// onPostExecute dismisses.
			dialog = ProgressDialog.show(BrowserActivity.this, mResource
					.getString("melbelia_tip"), mResource
					.getString("melbelia_prepay_waiting"));
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// result must contain return_code. A FAIL here is shown as a failure dialog; any other
			// value goes on to PrepayCallBack.
			if (result.get("return_code").equalsIgnoreCase("FAIL")) {
				dialog = ProgressDialog.show(BrowserActivity.this, mResource
						.getString("melbelia_tip"), mResource
						.getString("melbelia_prepay_failed"));
				dialog.setCanceledOnTouchOutside(true);
			} else {
				Log.v("MicroMsg.SDKSample.WXPayEntryActivity",
						"GetPrepayIdTask onPostExecute payOrderId ===" + payOrderId);
				PrepayCallBack(result, payOrderId, productDesc, productPrice);
			}
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// Clears the stored prepay id and order so that values from an earlier attempt are not
			// kept if this one fails.
			UtilData.LAST_PREPAYID = null;
			UtilData.LAST_ORDER = null;
			String entity = WeiXinGenerate.genProductArgs(payOrderId,
					productDesc, productPrice, UtilData.SHOP_LINK);
			// Posts the generated body with the order id, description, price in cents and
			// SHOP_LINK. The reply bytes are decoded with the platform default charset and parsed
			// into a map.
			byte[] buf = Util.httpPost(UtilData.WEIXIN_API, entity);
			String content = new String(buf);
			return WeiXinGenerate.decodeXml(content);
		}
	}

	TimerTask timeTokenTask;
	Timer tokenTimer;

	private void PrepayCallBack(Map<String, String> result, String orderId,
			String desc, int price) {
		// Only the SUCCESS and FAIL result codes act; any other value does nothing.
		String resultCode = result.get("result_code");
		if (resultCode.equalsIgnoreCase("SUCCESS")) {
			String prepayId = result.get("prepay_id");
			// Stored in UtilData so the values outlive this activity's callbacks.
			UtilData.LAST_PREPAYID = prepayId;
			UtilData.LAST_ORDER = orderId;
			Log.v("MicroMsg.SDKSample.WXPayEntryActivity",
					"PrepayCallBack SUCCESS prepayId ===" + prepayId);
			PayReq req2 = new PayReq();
			req2 = WeiXinGenerate.genPayReq(prepayId);
			msgApi.sendReq(req2);
		} else if (resultCode.equalsIgnoreCase("FAIL")) {
			String errCode = result.get("err_code");
			if (errCode.equalsIgnoreCase("OUT_TRADE_NO_USED")) {
				// The order number was already used, so the old order is closed and a new order id
				// is requested. AsyncTask.execute runs tasks one at a time on API 11 and later, so
				// the close request runs before the retry's request.
				ClosePayTask closePayTask = new ClosePayTask(orderId);
				closePayTask.execute();
				payGain(orderId, desc, price);
			} else if (errCode.equalsIgnoreCase("ORDERCLOSED")) {
				Log.v("MicroMsg.SDKSample.WXPayEntryActivity",
						"ORDERCLOSED ===" + orderId);
				payGain(orderId, desc, price);
			} else if (errCode.equalsIgnoreCase("ORDERPAID")) {
				dialog = ProgressDialog.show(BrowserActivity.this, mResource
						.getString("melbelia_tip"), mResource
						.getString("melbelia_prepay_ORDERPAID"));
				dialog.setCanceledOnTouchOutside(true);
			} else if (errCode.equalsIgnoreCase("SYSTEMERROR")) {
				dialog = ProgressDialog.show(BrowserActivity.this, mResource
						.getString("melbelia_tip"), mResource
						.getString("melbelia_SYSTEMERROR"));
				dialog.setCanceledOnTouchOutside(true);
			} else {
				Log.v("error", errCode);
				dialog = ProgressDialog.show(BrowserActivity.this, mResource
						.getString("melbelia_tip"), mResource
						.getString("melbelia_prepay_failed"));
				dialog.setCanceledOnTouchOutside(true);
			}

		}
	}

	private class ClosePayTask extends AsyncTask<Void, Void, Map<String, String>> {
		private String payOrderId;

		public ClosePayTask(String orderId) {
			payOrderId = orderId;
		}

		/**
		 * The close response is not inspected; it only dismisses whatever dialog the shared field
		 * holds at that moment.
		 */
		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// The close request body is built by genQueryReq from the order id and posted to
			// WEIXIN_CLOSE.
			String entity = WeiXinGenerate.genQueryReq(payOrderId);
			byte[] buf = Util.httpPost(UtilData.WEIXIN_CLOSE, entity);
			String content = new String(buf);
			return WeiXinGenerate.decodeXml(content);
		}

	}

	private void payGain(String orderId, String desc, int price) {
		// Util.refreshOrder derives a new order id from the old one; the description and price
		// carry over unchanged.
		String newPayOrderId = Util.refreshOrder(orderId);
		Log.v("MicroMsg.SDKSample.WXPayEntryActivity", "newPayOrderId ==="
				+ newPayOrderId);
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask(newPayOrderId,
				desc, price);
		getPrepayId.execute();
	}

	private void reloadUrl(String url) {
		// lastUrl is recorded before loading so that onResume and getModelView see the newest
		// target.
		lastUrl = url;
		webView.loadUrl(url);
		currentUrl = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is handed to the page's moveTo script only after a page has finished. Every other
		// key, and back before that point, returns false and is left unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsLoadFinished) {
			webView.loadUrl("javascript:moveTo(\"\",true);");
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Builds "<page>View" from lastUrl: if UrlPageName returns "Cart.html", the result is
	 * "cartView". Returns null when there is no lastUrl or no page.
	 */
	public String getModelView() {
		if (lastUrl != null) {
			String page = HttpRequestParser.UrlPageName(lastUrl);
			if (page != null) {
				page = page.toLowerCase().replace(".html", "");
				return String.format("%sView", page);
			}
		}
		return null;
	}

}
