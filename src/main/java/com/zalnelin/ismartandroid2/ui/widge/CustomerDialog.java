/*
 * Inflates customer_dialog with the dialog style and sends every way of closing it to one onDialog
 * callback. A button click first dismisses the dialog, then calls onDialogEnsure for btn_sure or
 * onDialogDismiss for any other view. A cancel goes through the cancel listener to
 * onDialogDismiss.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

/**
 * Question dialog with a title, a message and up to two buttons. A null ensure text hides the
 * ensure button. Cancel and Back call onDialogDismiss.
 */
public class CustomerDialog extends Dialog implements View.OnClickListener {

	public interface onDialog {
		void onDialogEnsure();

		void onDialogDismiss();
	}

	/**
	 * Called without a null check by every listener, so the cb passed to the constructor must not
	 * be null.
	 */
	private onDialog callback;

	public CustomerDialog(Context ctx, onDialog cb, String title, String message, String ensureText,
			String cancelText) {
		super(ctx, R.style.dialog);
		callback = cb;
		setContentView(R.layout.customer_dialog);
		((TextView) findViewById(R.id.tip_text_title)).setText(title);
		((TextView) findViewById(R.id.tip_text)).setText(message);
		Button ensure = (Button) findViewById(R.id.btn_sure);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		// Hiding the ensure button also hides the view with id line, so no divider is left next to
		// the lone cancel button.
		if (ensureText == null) {
			ensure.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		} else {
			ensure.setText(ensureText);
		}
		cancel.setText(cancelText);
		ensure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onDialogDismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// dismiss() does not fire the cancel listener, so a button click gives exactly one
		// callback.
		dismiss();
		if (v.getId() == R.id.btn_sure) {
			callback.onDialogEnsure();
		} else {
			callback.onDialogDismiss();
		}
	}
}
