/*
 * Runs as a dialog-styled screen that shows a title, a message and up to two buttons, all supplied
 * as intent extras, and finishes on any button or back press. onCreate reads the extras, then
 * init() binds the views and hides each button that has no text. The confirm button may set a
 * result and then takes at most one follow-up action chosen by flags: start an app update
 * download, open the power-control calculator with the passed device, or open the alarm history.
 * The shared "CONFIG" preferences carry the download state between this screen and
 * ISmartDownloadManager.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.helper.NetworkHelper;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.ISmartDownloadManager;
import com.zalnelin.ismartandroid2.ui.activity.PowerControlCaculatorActivity;
import com.zalnelin.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.zalnelin.ismartandroid2.utils.GLog;

public class CustomDialog extends Activity {
	public static String EXTRA_IS_EXIT = "isExit";
	public static int RESULTCODE = 1;
	protected static boolean isExit;
	private Button btnOK = null;
	private Button btnCancle = null;
	private TextView tipText = null;
	private LinearLayout fliptiptext;
	
	/**
	 * Empty by default; becomes null when a bundle exists but lacks replaceTip.
	 */
	private String title = "";
	private String sureText = "";
	private String cancleText = "";
	private View line;
	private TextView headTitleView;
	private String headTitle;
	private boolean isUpdateVersion = false ;
	private boolean isNeedIntentPowerControl = false;
	private boolean isNeedIntentAlermHistory = false;
	iSmartApplication isapp ;
	
	private SharedPreferences prefs;
	private View.OnClickListener mEventListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_sure:
				// The result code is only set when a message text is present.
				if (title != null) {
					setResult(RESULTCODE);
					GLog.d("sky", "coming deldialog");
				}
				// Flags are checked in order, so the update flag wins when more than one is set.
				if(isUpdateVersion){
					// A return of 0 from checkNetWork is treated as no connection.
					if (0 == NetworkHelper.checkNetWork(isapp
							.getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								R.string.net_err, Toast.LENGTH_LONG).show();
					} else {
						int status = ISmartDownloadManager
								.queryDownloadStatus(isapp, prefs);
						// Status 1000 shows the enable_download prompt; status 2, checked by a
						// second query if the first differs, does nothing; any other value starts
						// a download and shows a toast.
						if (1000 == status) {
							Toast.makeText(getApplicationContext(),
									R.string.enable_download,
									Toast.LENGTH_LONG).show();
						} else if (2 == status
								|| 2 == ISmartDownloadManager
										.queryDownloadStatus(isapp, prefs)) {
							// already downloading, nothing to do
						} else {
							ISmartDownloadManager.downloadManager(isapp, prefs);
							Toast.makeText(getApplicationContext(),
									R.string.downloading, Toast.LENGTH_LONG)
									.show();
						}
					}
				}else if(isNeedIntentPowerControl){
					Intent intent = new Intent(CustomDialog.this,
							PowerControlCaculatorActivity.class);
					Bundle bundDevice = new Bundle();
					// Copies the caller's deviceinfo extra into a fresh bundle, so this path needs
					// the launching intent to carry extras.
					bundDevice.putSerializable("deviceinfo", getIntent().getExtras().getSerializable("deviceinfo"));
					intent.putExtras(bundDevice);
					startActivity(intent);
				}else if(isNeedIntentAlermHistory){
					Intent  intent= new Intent(CustomDialog.this,SecurityAlermHistoryActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_dialog);
		isapp = (iSmartApplication) getApplication();
        prefs = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("replaceTip");
			sureText = bundle.getString("sureText");
			cancleText = bundle.getString("cancleText");
			headTitle = bundle.getString("headTitle");
			isUpdateVersion = bundle.getBoolean("isUpdateVersion");
			isNeedIntentPowerControl = bundle.getBoolean("isNeedIntentPowerControl",false);
			isNeedIntentAlermHistory = bundle.getBoolean("isNeedIntentAlermHistory",false);
		}

		init();
		// Refreshes the saved download's status when a downloadId is stored; the returned value is
		// not used here.
		if (prefs.contains("downloadId")) {
			ISmartDownloadManager.queryDownloadStatus(isapp, prefs);
		}
	}

	private void init() {
		btnOK = (Button) findViewById(R.id.btn_sure);
		btnCancle = (Button) findViewById(R.id.btn_cancel);

		btnOK.setOnClickListener(mEventListner);
		btnCancle.setOnClickListener(mEventListner);
		fliptiptext = (LinearLayout) findViewById(R.id.button_view);
		tipText = (TextView) this.findViewById(R.id.tip_text);
		line = (View) findViewById(R.id.line);
		headTitleView = (TextView) this.findViewById(R.id.tip_text_title);
		if (headTitle != null) {
			headTitleView.setText(headTitle);
		}

		if (title != null) {
			tipText.setText(title);
		}

		// The divider between the buttons only shows when both texts are given.
		if (sureText == null || cancleText == null) {
			line.setVisibility(View.GONE);
		}

		if (sureText != null) {
			btnOK.setText(sureText);
		} else {
			btnOK.setVisibility(View.GONE);
		}

		if (cancleText != null) {
			btnCancle.setText(cancleText);
		} else {
			btnCancle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	

}
