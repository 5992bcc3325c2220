package com.zalnelin.ismartandroid2.ui.widge;

import android.os.Bundle;

/**
 * The confirmation dialog of CustomDialog, with the same extras and RESULTCODE. The extra
 * "finishNow" confirms at once without showing the question.
 */
public class DelDialog extends CustomDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("finishNow", false)) {
			setResult(RESULTCODE);
			finish();
		}
	}
}
