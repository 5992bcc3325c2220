/*
 * Shows the signed-in user's name and email, opens the password-reset and package-scan screens,
 * and runs the logout flow. The exit button opens a DelDialog confirmation. Confirming either logs
 * out directly or, when the CONFIG preference "localDataChanged" is true, first opens a second
 * DelDialog offering to upload the local configuration. A successful upload then calls the same
 * logOut routine. The progressDialog field is shared by these steps, and each server callback
 * dismisses it. A successful logout stops push, clears the stored user and password, and restarts
 * the app at SplashActivity.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.iSmartUser;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends Activity implements View.OnClickListener {
	private TextView accountView;
	private TextView emailView;
	private TextView logoutButton;

	private iSmartApplication isapp;
	private iSmartUser user;
	private SharedPreferences loginPreferences;
	private String userName, userPassword;

	/**
	 * Request code for the sync-before-logout dialog, kept apart from DelDialog.RESULTCODE so
	 * onActivityResult can tell the two dialogs apart.
	 */
	private final int COMMIT_CONFIG = 2;

	/**
	 * Set by whichever onActivityResult branch starts a network step and dismissed by the callback
	 * that ends it; logOut's callbacks read its showing state to decide whether to act.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		isapp = (iSmartApplication) this.getApplicationContext();
		// The same CONFIG file is read for "localDataChanged" in onActivityResult and has its
		// "login_password" entry cleared after a successful logout.
		loginPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		setListeners();
		// The user's name and email are dereferenced at once, so this screen needs a logged-in
		// user in the application object.
		user = isapp.getIsmartuser();
		accountView.setText(user.getUserName());
		emailView.setText(user.getEmail());
	}

	private void setListeners() {
		accountView = (TextView) this.findViewById(R.id.account_name);
		emailView = (TextView) this.findViewById(R.id.account_email);

		RelativeLayout passwordView = (RelativeLayout) this
				.findViewById(R.id.password_layout);
		passwordView.setOnClickListener(this);
		
        LinearLayout packageView = (LinearLayout) this.findViewById(R.id.package_layout);
        packageView.setOnClickListener(this);

		logoutButton = (TextView) this.findViewById(R.id.exit_btn);
		logoutButton.setOnClickListener(this);

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.password_layout:
			Bundle bundle = new Bundle();
			bundle.putString("UserEmail", user.getEmail());
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			intent.putExtras(bundle);
			// The same request code as the logout confirmation is used here, so a
			// DelDialog.RESULTCODE result from ResetPasswordActivity is handled in
			// onActivityResult as a confirmed logout.
			startActivityForResult(intent, DelDialog.RESULTCODE);
			break;
        case R.id.package_layout:
            Intent intentPackage = new Intent(this , PackageScanActivity.class);
            startActivity(intentPackage);
            break;
		case R.id.exit_btn:
			exitLogin();
			break;
		}
	}

	private void exitLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.exit_account));
		bundle.putString("sureText", getResources().getString(R.string.ok));
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		// The answer arrives in onActivityResult with requestCode DelDialog.RESULTCODE; only a
		// matching resultCode counts as confirmation.
		startActivityForResult(intent, DelDialog.RESULTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DelDialog.RESULTCODE
				&& resultCode == DelDialog.RESULTCODE)// 登出 确认退出就会进入此
		{
			SharedPreferences spf;
			spf = getSharedPreferences("CONFIG", MODE_PRIVATE);

			GLog.v("LZP",
					"localDataChanged:"
							+ spf.getBoolean("localDataChanged", false));
			// With unsynced local changes, a second dialog is shown instead of logging out, and
			// its answer comes back under COMMIT_CONFIG.
			if (spf.getBoolean("localDataChanged", false))
				SyncData();
			else {
				// 注销，带对话框
				progressDialog = ProgressDialog.show(this, getResources()
						.getString(R.string.logout_ing), getResources()
						.getString(R.string.please_wait), true, false);// 取消和返回操作不同
				// The dialog is indeterminate and not cancelable, and outside touches are ignored
				// as well, so it stays up until a network callback dismisses it.
				progressDialog.setCanceledOnTouchOutside(false);
				GLog.d("sxx", "logout 不同步");
				logOut();
			}
		} else if (requestCode == COMMIT_CONFIG
				&& resultCode == DelDialog.RESULTCODE)// 同步
		{
			// Sync was confirmed: the dialog stays visible through both the upload and the logout
			// that follows it.
			GLog.d("sky", "aync data");
			progressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.logout_ing), getResources().getString(
					R.string.please_wait), true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			syncCloudConfiguration();
			GLog.d("sxx", "logout 同步");
		} else if (requestCode == COMMIT_CONFIG)
		{
			// 注销，带对话框
			progressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.logout_ing), getResources().getString(
					R.string.please_wait), true, false);
			// Reached when the sync dialog returns any other result, such as its cancel text or
			// the back key, so logout goes ahead without uploading.
			progressDialog.setCanceledOnTouchOutside(false);
			GLog.d("sxx", "logout 不同步");
			logOut();
		}
	}

	// 退出账号,请求链接
	private void logOut() {
		// Both callbacks skip all work when the dialog exists but is no longer showing, and
		// otherwise dismiss it before reporting.
		RemoteUserService.LogOut(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// 注销，断网的时候
				GLog.d("sxx", "logout fail");
				if (progressDialog != null && !progressDialog.isShowing()) {
					GLog.d("sxx", "取消 网关");
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.log_out_fail, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				GLog.d("sxx", "logout success " + content);
				if (progressDialog != null && !progressDialog.isShowing()) {
					GLog.d("sxx", "注销   操作被取消 ----成功");
				} else {
					progressDialog.dismiss();
					try {
						// A missing or non-boolean "result" throws, is caught below, and shows the
						// same error toast as result false.
						JSONObject json = new JSONObject(content);
						boolean resultflag = json.getBoolean("result");
						if (!resultflag) {
							Toast.makeText(getApplicationContext(),
									R.string.log_out_err, Toast.LENGTH_LONG).show();
						} else {
							/* 退出登录后，停止个推服务，向服务器发送空的clientId
							 * 注意 停止服务 要在 上传clientId 之前
							 */
							PushManager.getInstance().stopService(
									getApplicationContext());
							TelephonyManager tm = (TelephonyManager) isapp
									.getSystemService(Context.TELEPHONY_SERVICE);
							// An empty client id is registered for this device once push is
							// stopped; both responses are ignored, so logout continues whatever
							// the server answers.
							RemoteUserService.uploadClientId(tm.getDeviceId(),
									"", "Android", new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, String content) {
									
								}
								@Override
								public void onFailure(Throwable error, String content) {
									
								}
							});
							
							GLog.d("sxx", "logout set user null");
							// Clearing the application's user makes syncCloudConfiguration a no-op
							// from now on.
							isapp.setIsmartuser(null);
							userPassword = null;
							SharedPreferences.Editor editor = loginPreferences
									.edit();
							// Putting a null string removes the key in SharedPreferences, so the
							// saved password is gone after commit.
							editor.putString("login_password", userPassword);
							GLog.d("sky", "clear pasword");
							editor.commit();
							logoutButton.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									R.string.log_out_success, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(UserSettingActivity.this,
									SplashActivity.class);
							// CLEAR_TASK with NEW_TASK empties the back stack, so SplashActivity
							// becomes the only activity and back cannot return to this logged-out
							// screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							Intent Intentservice = new Intent(
									UserSettingActivity.this,
									SenceAutoExcuteByLocationService.class);
							// The location-based scene service is started again after logout,
							// before this activity finishes.
							UserSettingActivity.this.startService(Intentservice);
							UserSettingActivity.this.finish();
						}
					} catch (Exception e) {
						GLog.d("sxx", "log out exception" + e.toString());
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								R.string.log_out_err, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	// 同步
	private void SyncData() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.exit_sync_data_to_cloud));
		bundle.putString("sureText", getResources().getString(R.string.sync));
		bundle.putString("cancleText", getResources().getString(
				R.string.exit_sync_data_to_cloud_cancle));
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, COMMIT_CONFIG);
	}

	// 同步
	private void syncCloudConfiguration() {
		// Without a current user nothing is uploaded, and the progress dialog shown by the caller
		// is not dismissed here.
		if (isapp.getIsmartuser() != null) {
			try {
				// This is called from onActivityResult on the UI thread, so runOnUiThread runs
				// GetLocalData immediately rather than posting it.
				runOnUiThread(new GetLocalData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送localdata
	 */
	private class GetLocalData implements Runnable {
		@Override
		public void run() {
			try {
				PackageManager manager = UserSettingActivity.this
						.getPackageManager();
				// The installed versionCode is sent as a string next to the configuration JSON
				// built by SysData.
				PackageInfo info = manager.getPackageInfo(
						UserSettingActivity.this.getPackageName(), 0);
				SysData sysData = new SysData(UserSettingActivity.this);
				RemoteUserService.UploadUserConfiguration(
						sysData.getJSONData(), info.versionCode + "",
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable error,
									String content) {
								// Any transport failure ends the flow with a network-error toast,
								// and the user stays logged in.
								progressDialog.dismiss();
								Toast.makeText(UserSettingActivity.this,
										R.string.net_err, Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(final int statusCode,
									String content) {
								GLog.d("sxx", "syn localdata to cloud sucessful");
								// Only a 200 response with result true continues to logout; every
								// other outcome dismisses the dialog and stops the flow.
								switch (statusCode) {
								case 200:
									try {
										JSONObject json = new JSONObject(
												content);
										boolean resultflag = json
												.getBoolean("result");
										if (resultflag) {
											// The dialog is left showing here on purpose, because
											// logOut's callbacks act only while it is showing and
											// dismiss it themselves.
											logOut();
										} else {
											progressDialog.dismiss();
											Toast.makeText(
													UserSettingActivity.this,
													getResources()
															.getString(
																	R.string.sync_failed_again),
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										progressDialog.dismiss();
										Toast.makeText(UserSettingActivity.this,
												R.string.sync_failed_again,
												Toast.LENGTH_LONG).show();
									}

									break;
								// On 401 the application's user is cleared locally, but no server
								// logout or navigation follows.
								case 401:
									progressDialog.dismiss();
									isapp.setIsmartuser(null);
									break;
								case 403:
									progressDialog.dismiss();
									GLog.d("syncCloudConfiguration", "没有权限 ");
									break;
								default:
									progressDialog.dismiss();
									break;
								}
							}
						});
			} catch (Exception e) {
				// Failures such as PackageManager.NameNotFoundException or SysData errors are only
				// printed, which leaves the progress dialog on screen.
				e.printStackTrace();
			}
		}
	}

}
