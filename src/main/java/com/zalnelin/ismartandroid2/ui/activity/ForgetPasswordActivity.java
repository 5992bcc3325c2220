/*
 * Runs the forgot-password form: live checks on the address field enable the send-code button, and
 * OK is enabled only when the address is valid and a code has been typed. Sending a code calls
 * RemoteUserService.SendVerifyCode with the purpose "resetpassword", the app name and the locale
 * country, then shows the outcome in the TipDialog activity. OK calls matchVerifyCode, and a
 * positive server answer opens ResetPasswordActivity with the code and address and closes this
 * screen. Both request paths share progressDialog, which onClick shows before the call and the
 * callbacks dismiss.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.TipDialog;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener  {
	
	private iSmartApplication isapp;
	private ImageButton back;
	private TextView registerTag;
	private ImageView emailCheck;
	
	private EditText verifycode;
	private EditText register_email;
	private Button sendverifycode;
	private Button ok;
	private ProgressDialog progressDialog;
	
	/**
	 * email and code record whether each field currently passes its check; checkOkBtn reads both.
	 */
	private boolean email = false;
	private boolean code = false;
	
	//true 中文  false 英文
	private boolean isChinese=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		isapp=(iSmartApplication) getApplicationContext();
		if("CN".equals(iSmartApplication.AppVersion)){
			isChinese = false;
		}else{
			isChinese = false;
		}
		initView();
	}
	
	private void initView() {

		back = (ImageButton) findViewById(R.id.backBtn);
		
		registerTag = (TextView) findViewById(R.id.register_tag);
		emailCheck = (ImageView) findViewById(R.id.emailCheck);
		register_email = (EditText) findViewById(R.id.register_email);
		verifycode = (EditText) findViewById(R.id.verifycode);
		ok = (Button) findViewById(R.id.ok);
		sendverifycode = (Button) findViewById(R.id.sendverifycode);
		if(isChinese){
			registerTag.setText("手机号");
			register_email.setHint("请输入注册手机号码");
		}
		back.setOnClickListener(this);
		emailCheck.setOnClickListener(this);
		register_email.addTextChangedListener(new TextWatcherListener(register_email.getId()));
		verifycode.addTextChangedListener(new TextWatcherListener(verifycode.getId()));
		ok.setOnClickListener(this);
		// Both buttons start disabled and greyed; the text watcher enables them once the input is
		// valid.
		ok.setClickable(false);
		ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		sendverifycode.setClickable(false);
		sendverifycode.setOnClickListener(this);
		// This is repeated after setOnClickListener because setting a click listener makes the
		// view clickable again; without it the button would accept taps before a valid address is
		// entered.
		sendverifycode.setClickable(false);
	}

	private void checkOkBtn() {
		if (email && code) {
			ok.setClickable(true);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			ok.setClickable(false);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.emailCheck:
			register_email.setText("");
			register_email.requestFocus();
			emailCheck.setVisibility(View.GONE);
			break;
		case R.id.sendverifycode:
			// The dialog is indeterminate and not cancelable, so the user can't close it; each
			// request callback dismisses it.
			progressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.is_requesting_data), getResources()
					.getString(R.string.please_wait), true, false);
			sendVerifyCode();
			break;
			
		case R.id.ok:
			progressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.is_requesting_data), getResources()
					.getString(R.string.please_wait), true, false);
			matchVerifyCode();
			break;
			
		}
	}
	
	public void matchVerifyCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the focused view's window token, so some view must hold
		// focus when this runs.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		RemoteUserService.matchVerifyCode(verifycode.getText().toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// Only status 200 with "result" true moves on; a false result, any other status,
				// bad JSON and a network failure all show the same code-error toast.
				if (statusCode == 200) {
					try {
						JSONObject json = new JSONObject(content);
						boolean mark = json.getBoolean("result");
						if (mark) {
							// ResetPasswordActivity gets the code and address under "VerifyCode"
							// and "UserEmail"; finishing here keeps Back from returning to this
							// form.
							Bundle bundle = new Bundle();
							bundle.putString("VerifyCode", verifycode.getText().toString());
							bundle.putString("UserEmail", register_email.getText().toString());
							Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							ForgetPasswordActivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.verification_code_error), Toast.LENGTH_LONG).show();
						}
						
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.verification_code_error), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.verification_code_error), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.verification_code_error), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void sendVerifyCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The country code of the current locale, such as "US", is sent along with the request.
		String lan = getResources().getConfiguration().locale.getCountry();
		RemoteUserService.SendVerifyCode(register_email.getText().toString(), "resetpassword", 
						getResources().getString(R.string.app_name), lan, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				GLog.v("LZP", "content:" + content + " error:" + error.toString());
				progressDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_failed));
				Intent intent = new Intent(ForgetPasswordActivity.this, TipDialog.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, DelDialog.RESULTCODE);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				GLog.v("LZP", "statusCode:" + statusCode + " content:" + content.toString());
				progressDialog.dismiss();
				Bundle bundle = new Bundle();
				if(statusCode == 200) {
					try {
						JSONObject json = new JSONObject(content);
						if(json.getBoolean("result")) {
							if(isChinese){
								bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_tophone_successful));
							}else{
								bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_successful));
							}
						}else {
							// errno is mapped by ConvertUtils.getMessageByErrCode to a string
							// resource id, which is then resolved to text.
							int messageCode = ConvertUtils.getMessageByErrCode(json.getInt("errno"));
							String message = getResources().getString(messageCode);
							bundle.putString("TipMessage", message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_failed));
					}
				} else{
					bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_failed));
				}
				// Every success path, like the failure path, ends by starting the TipDialog
				// activity with the chosen message.
				Intent intent = new Intent(ForgetPasswordActivity.this, TipDialog.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, DelDialog.RESULTCODE);
			}
		});
	}
	
	/**
	 * One watcher class serves both fields; the view id passed in picks which field's rules run on
	 * each change.
	 */
	private class TextWatcherListener implements TextWatcher {
		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (id) {
			case R.id.register_email:
				emailCheck.setVisibility(View.VISIBLE);

				if(!(isChinese) && register_email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+") && 
					register_email.getText().length() > 0){
					emailCheck.setClickable(false);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					email = true;
					sendverifycode.setClickable(true);
				}else if((isChinese) && Constant.isMobileNO(register_email.getText().toString()) && 
						 register_email.getText().length() > 0){
					emailCheck.setClickable(false);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					email = true;
					sendverifycode.setClickable(true);
				}else{
					// On invalid input the error icon becomes clickable, and tapping it clears the
					// field through the emailCheck case in onClick.
					emailCheck.setClickable(true);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					email = false;
					sendverifycode.setClickable(false);
				}
				break;
			case R.id.verifycode:
				String codestr = verifycode.getText().toString();
				// Any non-empty text counts as a code; no format check is applied before it is
				// sent.
				if (!"".equals(codestr) && codestr.length() > 0) {
					code = true;
				} else {
					code = false;
				}
				break;
			}
			
			// This runs after a change to either field, so OK follows both flags together.
			checkOkBtn();
		}

	}
	
	/**
	 * Results from TipDialog need no handling here; only the parent behavior runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
