/*
 * Loads a help page into a WebView, showing a progress bar in its place until loading reaches 100.
 * A timer restarted in each onPageStarted sends the user to ErrorActivity with isFromHelper set if
 * the page is still below 100 after the timeout. A load error sends the user there at once, and
 * ErrorActivity's refresh button then restarts this screen. The timer field is shared by the
 * client callbacks and onDestroy, which cancels it so no timeout fires after the screen is gone.
 */
package com.melbelia.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melbelia.browser.util.HttpRequestParser;
import com.melbelia.browser.util.MResource;
import com.zalnelin.ismartandroid2.utils.PublishHelper;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HelpActivity extends Activity {
	private LinearLayout rootLayout;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * A system property read through getServer can replace this address.
	 */
	private String helperUrl=PublishHelper.getServer("http://203.0.113.20:81/");
	private Timer timer;
	TimerTask timeTask;
	/**
	 * Milliseconds counted from each onPageStarted, so 5 * 1000 gives five seconds per page.
	 */
	private long timeout=5*1000;
	private MResource mResource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mResource=new MResource(this);
		
		setContentView(mResource.getLayout("lexiangshop"));
		
		rootLayout=(LinearLayout)findViewById(mResource.getId("mainLayout"));
		webView=(WebView) findViewById(mResource.getId("webview"));
		progressBar = (ProgressBar) findViewById(mResource.getId("proBar"));
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the progress bar replaces the web view; at 100 they swap back.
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
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setBuiltInZoomControls(true);// 网页支持触控缩小

		webView.loadUrl(helperUrl);
		
	}
	
	/**
	 * Finishing here means going back from the error screen does not return to this stale screen.
	 */
	private void redirectToError(){
		Intent intent=new Intent();
		intent.putExtra("isFromHelper", true);
		intent.setClassName(HelpActivity.this, "com.melbelia.browser.ErrorActivity");
		startActivity(intent);
		finish();
	}
	
	
	@Override
	protected void onResume() {
			super.onResume();	
	}
	@Override
	protected void onDestroy() {
		// Null when no page has started loading yet.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
		rootLayout.removeView(webView);
		webView.destroy();
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url!=null){
				Map<String, String> paramsMap = HttpRequestParser.URLRequest(url);
				if(paramsMap!=null){
					String p_url=paramsMap.get("url");
					String p_type=paramsMap.get("type");
					if(p_url!=null&&p_url.equalsIgnoreCase("0")&&"back".equalsIgnoreCase(p_type)){
						finish();
						return true;
					}
				}
			}
				return false;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// A cancelled Timer cannot schedule again, so the old countdown is cancelled and a
			// fresh Timer is made, leaving one countdown per load.
			if(timer!=null&&timeTask!=null){
				timeTask.cancel();
				timer.cancel();
			}
			timer=new Timer();
			// redirect to the error page if loading has not finished within the timeout
			timeTask=new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the WebView check and the
					// redirect are moved onto the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							timer.cancel();
							timer.purge();
							// If loading reached 100 before the task ran, the timeout does
							// nothing.
							if(webView.getProgress()<100){
								redirectToError();
							}
						}
					});
				}
			};
			timer.schedule(timeTask,  timeout);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stops the pending timeout once the page has finished.
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			// Loading is stopped before the redirect so nothing more arrives for this page.
			view.stopLoading();
			redirectToError();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
