/*
 * Runs a sign-up screen that checks four fields as the user types, registers the account remotely,
 * then logs in with the same credentials. Each field's TextWatcherListener checks its text, swaps
 * the field's ok or error icon and sets or clears one bit in flag. checkRegisterBtn enables the
 * register button only when all four bits are set. Pressing register shows a blocking progress
 * dialog and calls registerAndlogin, whose success opens CustomDialog for a result.
 * onActivityResult then calls login, which stores the user on the application, clears local table
 * data and finishes with result code 200.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.iSmartUser;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageView emailCheck, loginNameCheck, pwdCheck, pwdAgainCheck;
	private EditText emailEditText, loginNameEdit, pwdEdit, pwdAgainEdit;
	private Button registerBtn;
	/**
	 * Bit mask of valid fields: 1 login name, 2 password, 4 confirmation matches, 8 email. Each
	 * watcher sets its bit with |= and clears it with &= of the other three bits, so 15 means all
	 * four are valid.
	 */
	private byte flag = 0;// 判断输入信息是否正确
	private iSmartApplication isapp;
	/**
	 * Stays null when the starting intent has no extras, and is passed as it stands to
	 * RegisterUser.
	 */
	private String cellPhone;// 手机号码
	private ProgressDialog progressDialog;
	private SharedPreferences loginPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// Registration writes the new login name and password into this CONFIG file before logging
		// in.
		loginPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cellPhone = bundle.getString("MobileNo");// 获取传过来的电话号码
		}
		isapp = (iSmartApplication) getApplication();
		initView();
	}

	/**
	 * Binds the views and makes each check icon, plus the back and register buttons, report to
	 * onClick. Each edit field gets its own watcher, keyed by the field's view id.
	 */
	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		emailCheck = (ImageView) findViewById(R.id.emailCheck);
		loginNameCheck = (ImageView) findViewById(R.id.loginNameCheck);
		pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
		pwdAgainCheck = (ImageView) findViewById(R.id.pwdAgainCheck);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		emailCheck.setOnClickListener(this);
		loginNameCheck.setOnClickListener(this);
		pwdCheck.setOnClickListener(this);
		pwdAgainCheck.setOnClickListener(this);
		back.setOnClickListener(this);
		registerBtn.setOnClickListener(this);

		// Must come after setOnClickListener, which makes a view clickable again; the button stays
		// disabled until checkRegisterBtn sees flag reach 15.
		registerBtn.setClickable(false);
		registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);

		emailEditText = (EditText) findViewById(R.id.emailEditText);
		loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		pwdAgainEdit = (EditText) findViewById(R.id.pwdAgainEdit);

		emailEditText.addTextChangedListener(new TextWatcherListener(
				emailEditText.getId()));
		loginNameEdit.addTextChangedListener(new TextWatcherListener(
				loginNameEdit.getId()));
		pwdEdit.addTextChangedListener(new TextWatcherListener(pwdEdit.getId()));
		pwdAgainEdit.addTextChangedListener(new TextWatcherListener(
				pwdAgainEdit.getId()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.registerBtn:
			// Indeterminate and not cancelable; it stays up through registration and is dismissed
			// by whichever callback ends the flow, which is login's callback when registration
			// succeeds.
			progressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.is_requesting_data), getResources()
					.getString(R.string.please_wait), true, false);
			registerAndlogin();
			break;
		// Check icons are clickable only while they show the error image. Clearing the field fires
		// its watcher, which shows the icon again and clears the field's flag bit, so hiding the
		// icon must come after setText.
		case R.id.emailCheck:
			emailEditText.setText("");
			emailEditText.requestFocus();
			emailCheck.setVisibility(View.GONE);
			break;
		case R.id.pwdCheck:
			pwdEdit.setText("");
			pwdEdit.requestFocus();
			pwdCheck.setVisibility(View.GONE);
			break;
		case R.id.pwdAgainCheck:
			pwdAgainEdit.setText("");
			pwdAgainEdit.requestFocus();
			pwdAgainCheck.setVisibility(View.GONE);
			break;
		case R.id.loginNameCheck:
			loginNameEdit.setText("");
			loginNameEdit.requestFocus();
			loginNameCheck.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * One instance per edit field; id picks which field's rule runs, and only onTextChanged does
	 * any work.
	 */
	private class TextWatcherListener implements TextWatcher {
		private int id;

		public TextWatcherListener(int _id) {
			id = _id;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (id) {
			case R.id.emailEditText:
				emailCheck.setVisibility(View.VISIBLE);
				if ((!emailEditText
						.getText()
						.toString()
						.matches(
								"[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))
						&& (!emailEditText
								.getText()
								.toString()
								.matches(
										"[a-zA-Z0-9._-]+@[a-z0-9]+\\.+[a-z]+\\.+[a-z]+"))
						|| emailEditText.getText().length() <= 0) {
					emailCheck.setClickable(true);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					// Keeps bits 1, 2 and 4 and clears the email bit 8.
					flag &= 7;
				} else {
					emailCheck.setClickable(false);
					emailCheck
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 8;
				}
				break;
			case R.id.loginNameEdit:
				loginNameCheck.setVisibility(View.VISIBLE);
				// The accepted range is 4 to 20 as counted by ConvertUtils.StringLength, with no
				// spaces; a count of 3 or 21 is rejected.
				int length = ConvertUtils
						.StringLength(loginNameEdit.getText().toString());
				GLog.v("DBG", "length:" + length);
				if (length <= 3 || length >= 21
						|| loginNameEdit.getText().toString().contains(" ")) {
					loginNameCheck.setClickable(true);
					loginNameCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					// 14 clears only the login name bit 1.
					flag &= 14;
				} else {
					loginNameCheck.setClickable(false);
					loginNameCheck
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 1;
				}
				break;
			case R.id.pwdEdit:
				pwdCheck.setVisibility(View.VISIBLE);
				// The password must be 6 to 18 characters with no spaces, so a length of 5 or 19
				// fails.
				if ((pwdEdit.getText().toString().length() <= 5 || pwdEdit
						.getText().toString().length() >= 19)
						|| pwdEdit.getText().toString().contains(" ")) {
					pwdCheck.setClickable(true);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					flag &= 13;
				} else {
					pwdCheck.setClickable(false);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 2;
				}
				// Re-checks the confirmation whenever the password changes, but only once the
				// confirmation has text. An untouched confirmation field therefore keeps its icon
				// hidden and bit 4 unset.
				if (pwdAgainEdit.getText().toString().length() > 0) {
					pwdAgainCheck.setVisibility(View.VISIBLE);
					if (pwdAgainEdit.getText().toString()
							.equals(pwdEdit.getText().toString())) {
						pwdAgainCheck.setClickable(false);
						pwdAgainCheck
								.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						flag |= 4;
					} else {
						pwdAgainCheck.setClickable(true);
						pwdAgainCheck
								.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						flag &= 11;
					}
				}
				break;
			case R.id.pwdAgainEdit:
				pwdAgainCheck.setVisibility(View.VISIBLE);
				// Matching alone is not enough: a password of 19 or more characters fails here
				// too, so an over-long matching pair cannot set bit 4.
				if ((pwdAgainEdit.getText().toString().equals(pwdEdit.getText()
						.toString()))
						&& (pwdEdit.getText().toString().length() < 19)) {
					pwdAgainCheck.setClickable(false);
					pwdAgainCheck
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 4;
				} else {
					pwdAgainCheck.setClickable(true);
					pwdAgainCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					flag &= 11;
				}

				break;
			}
			// Runs after every edit in any field, so the button follows the latest combined state.
			checkRegisterBtn();
		}
	}

	private void checkRegisterBtn() {
		if (flag == 15) {
			registerBtn.setClickable(true);
			registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			registerBtn.setClickable(false);
			registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	/**
	 * Hides the keyboard, then sends phone, email, login name and password to RegisterUser. The
	 * response is JSON with a boolean result, an errno when result is false, and value.AllowLogin
	 * when it is true.
	 */
	private void registerAndlogin() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		RemoteUserService.RegisterUser(cellPhone, emailEditText.getText()
				.toString(), loginNameEdit.getText().toString(), pwdEdit
				.getText().toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.register_fail, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int StatusCode, String content) {
				try {
					boolean resultflag = (new JSONObject(content))
							.getBoolean("result");
					GLog.d("TAG", "Login Status onSuccess. content = " + content);
					// The server refused registration, and errno is turned into a message by
					// ConvertUtils.getMessageByErrCode.
					if (!resultflag) {
						progressDialog.dismiss();
						int errorNo = new JSONObject(content).getInt("errno");
						Toast.makeText(getApplicationContext(),
								ConvertUtils.getMessageByErrCode(errorNo),
								Toast.LENGTH_LONG).show();
					} else {
						boolean allowLogin = (new JSONObject(content))
								.getJSONObject("value")
								.getBoolean("AllowLogin");
						// Saves the credentials for later logins and shows CustomDialog with
						// request code 1. The progress dialog is left open so login can dismiss
						// it.
						if (allowLogin) {
							SharedPreferences.Editor editor = loginPreferences.edit();
							editor.putString("login_name", loginNameEdit
									.getText().toString());
							editor.putString("login_password", pwdEdit.getText()
									.toString());
							editor.commit();
							Bundle bundle = new Bundle();
							bundle.putString(
									"replaceTip",
									getResources().getString(
											R.string.register_successful));// 公用文本值
							bundle.putString(
									"cancleText",
									getResources().getString(
											R.string.ok));// 取消按钮值
							Intent intent = new Intent(getApplicationContext(),
									CustomDialog.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
						}else{
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									R.string.register_fail, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					// A missing or mistyped JSON field lands here and is reported as a plain
					// registration failure.
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.register_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the success dialog from registerAndlogin, and the login runs whatever
		// resultCode the dialog returns.
		if (requestCode == 1) {
			login();
		}
	}

	/**
	 * Logs in with the fields' current name and password; on success builds the user from the
	 * response's Email and id plus the typed credentials.
	 */
	private void login() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		RemoteUserService.CheckLogin(loginNameEdit.getText().toString(),
				pwdEdit.getText().toString(), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.login_fail, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int StatusCode, String content) {
						try {
							boolean resultflag = (new JSONObject(content))
									.getBoolean("result");
							// Dismissed as soon as result parses; if result itself fails to parse,
							// the catch block dismisses the dialog instead.
							progressDialog.dismiss();
							if (!resultflag) {
								Toast.makeText(getApplicationContext(),
										R.string.login_err, Toast.LENGTH_LONG).show();
							} else {

								JSONObject returnval = (new JSONObject(content))
										.getJSONObject("value");
								boolean allowLogin = returnval
										.getBoolean("AllowLogin");
								if (allowLogin) {

									iSmartUser iUser = new iSmartUser();
									iUser.setEmail(returnval.getString("Email"));
									iUser.setLoginID(returnval.getString("id"));
									iUser.setPassword(pwdEdit.getText()
											.toString());
									iUser.setUserName(loginNameEdit.getText()
											.toString());

									isapp.setIsmartuser(iUser);
									Toast.makeText(getApplicationContext(),
											R.string.login_successful, Toast.LENGTH_LONG)
											.show();

									// Clears all locally stored table data and flags room
									// fragments as modified, then returns result code 200 to the
									// caller.
									new SysData(RegisterActivity.this).clearAllTableData(true);
									isapp.setRoomFragmentsModify(true);
									Intent intent = new Intent();
									setResult(200, intent);
									finish();
								}else{
									Toast.makeText(getApplicationContext(),
											R.string.login_fail, Toast.LENGTH_LONG).show();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									R.string.login_fail, Toast.LENGTH_LONG).show();
						}
					}

				});
	}
}
