/*
 * Shows the shop's start page in a WebView that never leaves it. Every link the page tries to
 * follow is passed to BrowserActivity in the extra named webview, and a load error opens
 * ErrorActivity. The login name and password come in as fragment arguments and are copied into
 * UtilData's static fields before the page loads. A progress bar stays visible until loading
 * reaches 100.
 */
package com.melbelia.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melbelia.browser.util.MResource;

/**
 * The shop tab: the shop's start page; its links open in BrowserActivity, a failed load opens ErrorActivity.
 */
public class MelbeLiaShopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MResource mResource = new MResource(getActivity());
		// Names are resolved through MResource rather than R. A name that does not exist gives id
		// 0 and fails only at runtime.
		View root = inflater.inflate(mResource.getLayout("lexiangshop"), container, false);
		// The fragment has to be created with arguments. A missing key stores null in UtilData.
		UtilData.LOGIN_NAME = getArguments().getString("shop_loginName");
		UtilData.LOGIN_PWD = getArguments().getString("shop_loginPwd");
		final ProgressBar progressBar = (ProgressBar) root.findViewById(mResource.getId("proBar"));
		WebView webView = (WebView) root.findViewById(mResource.getId("webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and shows again for any lower value, so it reappears on
				// each new load.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("webview", url);
				startActivity(intent);
				// Returning true stops the WebView from following the link itself, so it stays on
				// the start page.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failed load is stopped before ErrorActivity is started over this screen.
				view.stopLoading();
				startActivity(new Intent(getActivity(), ErrorActivity.class));
			}
		});
		webView.loadUrl(UtilData.SHOP_LINK);
		return root;
	}
}
