package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

/**
 * First-run welcome page, opened by SplashActivity while CONFIG/FIRST is true. Its button marks
 * the first run done and returns RESULT_OK; Back returns nothing, and the splash closes the app.
 */
public class StartingPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		root.addView(title);
		Button start = new Button(this);
		start.setText(R.string.ok);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		root.addView(start);
		setContentView(root);
	}
}
