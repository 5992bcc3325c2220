/*
 * Changes the camera's login password through the ResetCameraUserTimeActivity base. onClick checks
 * the three fields and calls userSeeting. The camera's answer arrives later in
 * setSystemParamsResult. On result 0 it stores the new password in CameraManager for this did and
 * finishes with SettingCameraDetialActivity.OTHER and cameraPwd.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.ui.activity.ResetCameraUserTimeActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Changes the camera's login password; on success the stored password follows and the new one goes
 * back to the settings screen (result OTHER, extra "cameraPwd").
 */
public class ResetCameraPasswordActivity extends ResetCameraUserTimeActivity implements View.OnClickListener {

	private String did;
	private String user;
	private int vendor;
	/**
	 * Holds the last password sent until the answer arrives. A second tap before then overwrites
	 * it, and the answer uses the newer value.
	 */
	private String newPwd;
	private EditText oldPwdView, newPwdView, againView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		did = getIntent().getStringExtra("strDID");
		user = getIntent().getStringExtra("username");
		vendor = getIntent().getIntExtra("vendor", 256);
		findViewById(R.id.reset_old_password_view).setVisibility(View.VISIBLE);
		oldPwdView = (EditText) findViewById(R.id.reset_old_password);
		newPwdView = (EditText) findViewById(R.id.reset_password);
		againView = (EditText) findViewById(R.id.reset_pass_again);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
			return;
		}
		String oldPwd = oldPwdView.getText().toString();
		newPwd = newPwdView.getText().toString();
		// This check comes first, so two empty fields show old_password_must_not_same rather than
		// reset_password_failed.
		if (newPwd.equals(oldPwd)) {
			Toast.makeText(this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() == 0 || !newPwd.equals(againView.getText().toString())) {
			Toast.makeText(this, R.string.reset_password_failed, Toast.LENGTH_SHORT).show();
		} else {
			// Arguments go in the order did, user, new password, old password, vendor.
			userSeeting(did, user, newPwd, oldPwd, vendor);
		}
	}

	@Override
	public void setSystemParamsResult(String did, int paramType, final int result) {
		// Responses for other parameters belong to other requests and are ignored.
		if (paramType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP) {
			return;
		}
		runOnUiThread(() -> {
			// Any nonzero result counts as failure, and nothing is stored.
			if (result != 0) {
				Toast.makeText(this, R.string.reset_password_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			// A fresh CameraModel carrying only the login password is passed with this.did, the
			// extra, not the did argument of the callback.
			CameraModel camera = new CameraModel();
			camera.setLoginPwd(newPwd);
			CameraManager.getInstance().updateCameraByCamaraID(camera, this.did);
			Toast.makeText(this, R.string.reset_password_success, Toast.LENGTH_SHORT).show();
			setResult(SettingCameraDetialActivity.OTHER, new Intent().putExtra("cameraPwd", newPwd));
			finish();
		});
	}

	@Override
	public void datetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
	}
}
