/*
 * Shows the about screen without a title bar. onCreate sets the layout, and initView makes the
 * back button finish the activity and fills the version text with the version string resource
 * followed by PublishHelper's suffix.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.PublishHelper;

/**
 * 关于我们界面
 *
 */
public class AboutActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);

		initView();
	}

	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		
		TextView versionVeiw = (TextView) findViewById(R.id.version);
		// The suffix is appended directly; no separator is added here.
		versionVeiw.setText(getResources().getString(R.string.version)+PublishHelper.getVersionSuffix());

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}
}
