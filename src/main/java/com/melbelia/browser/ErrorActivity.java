/*
 * Shows an error screen with three buttons, each of which closes it. Refresh reopens the failed
 * page: the help screen if the launching intent set isFromHelper, otherwise the browser screen
 * with the login name, password and shop link from UtilData as extras. Return only closes the
 * screen. The third button also sets UtilData.RESULT_CODE as the result, so a caller that started
 * this screen for a result can react to it.
 */
package com.melbelia.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melbelia.browser.util.MResource;

public class ErrorActivity extends Activity{
	private Button btnRefresh,btnReturn,btnAddDecide;
	private boolean isFromHelper;
	private MResource mResource;
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mResource=new MResource(this);
		setContentView(mResource.getLayout("lexiangshoperror"));
		btnRefresh=(Button) findViewById(mResource.getId("btnRefresh"));
		btnReturn=(Button) findViewById(mResource.getId("btnReturn"));
		btnAddDecide=(Button) findViewById(mResource.getId("btnAdddecide"));
		// Defaults to false when the extra is missing, so refresh then opens the browser screen.
		isFromHelper=getIntent().getBooleanExtra("isFromHelper", false);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				if(isFromHelper){
					intent.setClassName(ErrorActivity.this, "com.melbelia.browser.HelpActivity");
				}else{
					intent.putExtra("shop_loginName", UtilData.LOGIN_NAME);
					intent.putExtra("shop_loginPwd", UtilData.LOGIN_PWD);
					intent.putExtra("webview", UtilData.SHOP_LINK);
					intent.setClassName(ErrorActivity.this, "com.melbelia.browser.BrowserActivity");
				}
				startActivity(intent);
				// Finishing here keeps the error screen off the back stack under the retried page.
				finish();
			}});
		
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		btnAddDecide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result reaches a caller only if this screen was started for a result.
				ErrorActivity.this.setResult(UtilData.RESULT_CODE);
				finish();
			}});
	}
}
