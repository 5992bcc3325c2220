/*
 * Asks for a new login password for the camera whose ID arrives in the "strDID" extra and saves it
 * through CameraManager. Confirm validates, writes and finishes with result 1 plus "cameraDid" and
 * "cameraPwd" extras on success, or 2 on a failed write. Cancel returns 2, and the back key
 * returns RESULT_OK with no data, so callers can see three distinct codes.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.model.CameraModel;

public class CameraRestDidPwdActivity extends Activity implements
		View.OnClickListener {

	/**
	 * cameraDid comes only from the intent; text typed into the ID field is never read back.
	 */
	String cameraDid = null, cameraPwd = null;
	EditText cameraDidView;
	EditText cameraPwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_rest_did_pwd);
		cameraDid = this.getIntent().getStringExtra("strDID");

		Button button0 = (Button) this.findViewById(R.id.btn_cancel);
		button0.setOnClickListener(this);

		Button button1 = (Button) this.findViewById(R.id.btn_sure);
		button1.setOnClickListener(this);

		cameraDidView = (EditText) this.findViewById(R.id.add_camera_id);
		cameraDidView.setText(cameraDid);
		cameraPwdView = (EditText) this.findViewById(R.id.add_camera_pwd);

	}

	/**
	 * Reads the password field into cameraPwd as a side effect, so writeIntoDataBase must run
	 * after it; an empty ID or password returns false.
	 */
	private boolean checkInput(){

		boolean isSuccess = false;

		cameraPwd = cameraPwdView.getText().toString();

		if (cameraDid != null && cameraDid.length() != 0 && cameraPwd != null
				&& cameraPwd.length() != 0) {

			isSuccess = true;
		}

		return isSuccess;

	}

	private boolean writeIntoDataBase(){
		
		boolean isSuccess = false;
		
		// The model carries only the password; updateCameraByCamaraID locates the camera by
		// cameraDid and reports whether the update succeeded.
		CameraModel camera = new CameraModel();
		
		camera.setLoginPwd(cameraPwd);
		isSuccess = CameraManager.getInstance().updateCameraByCamaraID(camera, cameraDid);

		
		return isSuccess;
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_cancel:

			this.setResult(2);
			this.finish();
			
			break;

		case R.id.btn_sure:

			// When validation fails nothing is shown and the screen stays open.
			if (checkInput()) {

				boolean isSuccess = writeIntoDataBase();
				
				if (isSuccess) {
					
					Intent intent = new Intent();
					
					intent.putExtra("cameraDid", cameraDid);
					intent.putExtra("cameraPwd", cameraPwd);
					this.setResult(1, intent);					
				}else{
					
					this.setResult(2);
				}

				this.finish();
				

			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			this.setResult(RESULT_OK);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
